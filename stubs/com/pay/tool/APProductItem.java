/*
 * Stand-in for Tencent Midas (billing), which no registry serves: not the SDK, only the members that
 * this project calls, written from those callers. It takes no payment: every purchase answers unpaid.
 */
package com.pay.tool;

/**
 * A product: its price is in hundredths.
 */
public class APProductItem {
    public String productId;
    public String price;
    public String name;
    public String num;
}
