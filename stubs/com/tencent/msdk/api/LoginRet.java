/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public int flag = -1;
    public int platform;
    public String open_id;
    public String user_id;
    public String pf;
    public String pf_key;
    public Vector<TokenRet> token = new Vector<TokenRet>();

    /**
     * The value of the token of this type, or null when the login has none.
     */
    public String getTokenByType(int type) {
        for (TokenRet tokenRet : token) {
            if (tokenRet.type == type) {
                return tokenRet.value;
            }
        }
        return null;
    }
}
