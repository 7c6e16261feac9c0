/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.api;

public class WakeupRet {
    public int flag;
    public int platform;
    public String media_tag_name;
    public String open_id;
    public String desc;
    public String lang;
    public String country;
    public String messageExt;
}
