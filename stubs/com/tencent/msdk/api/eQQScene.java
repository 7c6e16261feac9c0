/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.api;

public enum eQQScene {
    QQScene_None,
    QQScene_QZone,
    QQScene_Session
}
