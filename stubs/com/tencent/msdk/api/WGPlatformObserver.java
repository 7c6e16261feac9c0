/*
 * Stand-in for Tencent MSDK (sign-in and social), which no registry serves: not the SDK, only the
 * members that this project calls, written from those callers.
 */
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet loginRet);

    void OnShareNotify(ShareRet shareRet);

    void OnWakeupNotify(WakeupRet wakeupRet);

    void OnRelationNotify(RelationRet relationRet);

    void OnLocationNotify(RelationRet relationRet);

    void OnFeedbackNotify(int flag, String desc);

    String OnCrashExtMessageNotify();
}
