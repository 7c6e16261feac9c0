/*
 * Java counterpart of the native game. createNativeInstance hands the activity to native code, and
 * the private methods forward splash, frame-rate, push-key and help-alarm requests to the
 * activity, AlarmService and GCMIntentService. The constructor registers for push messages as soon
 * as an instance is created.
 */
package com.king.candycrushsaga;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.king.core.AlarmService;
import com.king.core.GCMIntentService;

public class PlatformProxy {
	
	private static final String TAG = "FictionFactory:" + PlatformProxy.class.getSimpleName();
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private CandyCrushSagaActivity mActivity = null;
	
	public static final int CMD_LIFE = 0;
	public static final int CMD_COLLAB = 1;
	
	
	private PlatformProxy(CandyCrushSagaActivity activity)
	{
		mActivity = activity;
		GCMIntentService.register(activity, GCM_SENDER_ID);
	}
	
	
	private void removeSplashScreen()
	{
		mActivity.removeSplashScreen();
	}
	
	private void showSplashScreen()
	{
		mActivity.showSplashScreen();
	}
	
	private CandyCrushSagaActivity getMainActivity()
	{
		return mActivity;
	}
	
	private void setTargetFps(int fps)
	{
		mActivity.setTargetFps(fps);
	}
	
	private void scheduleSelfHelp(String url, String message, int type, int seconds)
	{
		if (url == null || url.length() <= 0)
		{
			return;
		}
		
		// The value is kept per type in the "candy" preferences as epoch seconds; the default of
		// -1 means no help was ever scheduled for that type.
		String key = "help" + String.valueOf(type);
		SharedPreferences preferences = mActivity.getSharedPreferences("candy", Activity.MODE_PRIVATE);
		long lastHelp = preferences.getLong(key, -1);
		Log.d(TAG, String.format("%s = %d", key, lastHelp));
		
		// Help was given before
		if (lastHelp >= 0)
		{
			// 24 hours for life help
			long now = System.currentTimeMillis() / 1000;
			Log.d(TAG, String.format("%d minutes since last help", (now - lastHelp) / 60));
			// Life help is blocked for 24 hours counted from the stored alarm time, not from the
			// call that scheduled it. For example, an alarm set for t+3600 blocks further calls
			// until t+3600+86400. Collaboration help, once stored, is never scheduled again, and
			// other types are not limited.
			if (type == CMD_LIFE)
			{
				if ((now - lastHelp) < 60 * 60 * 24)
				{
					// Don't repeat selfhelp
					Log.d(TAG, "Less than 24h since last selfhelp, not scheduling");
					return;
				}
			}
			else if (type == CMD_COLLAB)
			{
				Log.d(TAG, "Collaboration help already happened, not repeating");
				return;
			}
			
		}
		
		Log.d(TAG, String.format("Selfhelp RPC: %s", url));
		Log.d(TAG, String.format("Scheduling self help in %d minutes", seconds / 60));
		long alarmTimeMillis = System.currentTimeMillis() + seconds * 1000L;
		AlarmService.setAlarm(mActivity, type, url, message, alarmTimeMillis);
		preferences.edit().putLong(key, alarmTimeMillis / 1000).commit();
	}
	
	private String getPushKey()
	{
		return GCMIntentService.regId;
	}
	
	private int setHelpReceived(long userId, int type)
	{
		Log.v(TAG, String.format("Got message type %d from user %d, cancelling alarm", type, userId));
		AlarmService.cancelAlarm(mActivity, type);
		
		// The user id is only logged; the alarm for the given type is cancelled and 0 is always
		// returned.
		return 0;
	}
	
	public static native int createNativeInstance(CandyCrushSagaActivity activity);
	
}
