/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value;

    public TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
