/*
 * Stand-in for Tencent Midas (billing), which no registry serves: not the SDK, only the members that
 * this project calls, written from those callers. It takes no payment: every purchase answers unpaid.
 */
package com.pay.network.modle;

import com.pay.http.APBaseHttpAns;
import com.pay.tool.APProductItem;

import java.util.List;

/**
 * The answer to a product list request.
 */
public class APMpAns extends APBaseHttpAns {
    private final List<APProductItem> mProductList;

    public APMpAns(int resultCode, List<APProductItem> productList) {
        super(resultCode);
        mProductList = productList;
    }

    public List<APProductItem> getProductList() {
        return mProductList;
    }
}
