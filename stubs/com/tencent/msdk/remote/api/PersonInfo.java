/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.remote.api;

public class PersonInfo {
    public String openId;
    public String nickName;
}
