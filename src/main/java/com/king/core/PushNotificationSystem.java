/*
 * Passes push-notification arrivals and device registration ids to native code.
 */
package com.king.core;

public class PushNotificationSystem {

    public static native void onNotificationReceived(String notificationTitle, 
        String notificationText, String notificationData);

    public static native void onDeviceIdRegistered(String registrationId);
}
