/*
 * Subclasses the MSDK WeChat entry activity unchanged, placing it under wxapi.
 */
package com.king.tencent.wxapi;

import com.tencent.msdk.weixin.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
