/*
 * Builds an optional game listener named in the application's manifest metadata under
 * custom_game_activity_listener. The name is read, the class is loaded by name, and its
 * constructor taking a GameView is invoked. A missing entry yields null, while lookup or
 * construction failures are rethrown as unchecked exceptions.
 */
package com.king.candycrushsaga;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.king.core.GameActivityListener;
import com.king.core.GameView;

import java.lang.reflect.Constructor;

public class GameActivityListenerFactory {

	private static final String META_DATA_FIELD_NAME = "custom_game_activity_listener";
	
	public static GameActivityListener createListener(Context context, GameView gameView)
	{
		String gameActivityListenerName = getName(context);
		return gameActivityListenerName != null ? constructListener(gameActivityListenerName, gameView) : null;
	}

	private static String getName(Context context) 
	{
		try
		{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String gameActivityListenerName = applicationInfo.metaData.getString(META_DATA_FIELD_NAME);
			return gameActivityListenerName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// The app's own package is looked up here, so this failure is not expected and is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
	
	private static GameActivityListener constructListener(String gameActivityListenerName, GameView gameView)
	{
		try
		{
			Class<?> clazz = Class.forName(gameActivityListenerName);
			
			Constructor<?> constructor = clazz.getDeclaredConstructor(GameView.class);
			GameActivityListener listener = (GameActivityListener) constructor.newInstance(gameView);
			
			return listener;
		}
		catch(Exception e)
		{
			// Any reflection failure, including a class that does not implement
			// GameActivityListener, surfaces as an IllegalArgumentException wrapping the cause.
			throw new IllegalArgumentException(e);
		}
	}
}
