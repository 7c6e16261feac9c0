/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.consts;

/**
 * The platforms; a platform's id is its ordinal.
 */
public enum EPlatform {
    ePlatform_None,
    ePlatform_Weixin,
    ePlatform_QQ
}
