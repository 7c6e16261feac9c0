/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk;

import com.tencent.msdk.consts.EPlatform;

public class WeGame {
    public static final int QQPLATID = EPlatform.ePlatform_QQ.ordinal();
}
