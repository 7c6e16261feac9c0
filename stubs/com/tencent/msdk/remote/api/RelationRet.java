/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.remote.api;

import java.util.Vector;

public class RelationRet {
    public int flag;
    public String desc;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
