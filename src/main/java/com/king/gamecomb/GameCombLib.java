/*
 * Bridges the GameComb SDK to native code. The constructor starts SDK initialisation on the UI
 * thread and registers an activity lifecycle listener. That listener forwards create, resume,
 * pause, destroy and new-intent calls to the SDK, also on the UI thread. Results of the
 * asynchronous calls (initialisation and the exit popup) become event data objects on a static
 * queue, which native code collects by calling pollEvents. getLogos copies the SDK's logo bitmaps
 * into raw pixel arrays for native rendering.
 */
package com.king.gamecomb;

import android.content.Intent;
import android.os.Bundle;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.bw.gamecomb.stub.LogoBitmap;
import com.king.core.GameLib;
import com.king.core.activityhelper.ActivityHelper;
import com.king.gamecomb.eventdata.ExitPopupFinishedEventData;
import com.king.gamecomb.eventdata.SdkInitFinishedEventData;
import com.king.jnihelpers.UsedByNativeCode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCombLib
{
	@SuppressWarnings("unused")
	public static final String TAG = "GameCombLib";

	/**
	 * The queue is static, so every instance and every SDK callback adds to the same one. A
	 * blocking queue lets callbacks add events while pollEvents drains it from another thread.
	 */
	private static BlockingQueue<GameCombEvent> eventQueue = new LinkedBlockingQueue<GameCombEvent>();

	/**
	 * This fixed orientation is passed to the SDK at init.
	 */
	private final int orientation = GameCombSDK.ORIENTATION_PORTRAIT;

	@UsedByNativeCode
	public GameCombLib(final String gameId)
	{
		GameLib.logInfo("FictionFactory", "GameCombLib.GameCombLib gameId: " + gameId);
		ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// init needs the activity, so it runs inside the UI-thread runnable and not on the
				// native caller's thread.
				GameCombSDK.getInstance().init(ActivityHelper.getInstance().getActivity(), gameId, orientation, new Callback()
				{
					@Override
					public void onFinished(int code, String message, String data)
					{
						GameLib.logInfo("FictionFactory", "GameCombLib.onFinished init Code: " + code + " Message: " + message + " Data: " + data);
						SdkInitFinishedEventData sdkInitFinishedEventData = new SdkInitFinishedEventData();
						sdkInitFinishedEventData.status = code;
						// Both payment kinds start as supported; only a successful init with a
						// readable paytype_supported value can turn one of them off.
						sdkInitFinishedEventData.smsPaymentSupported = true;
						sdkInitFinishedEventData.onlinePaymentSupported = true;
						sdkInitFinishedEventData.channelId = GameCombSDK.getInstance().getChannelId();

						// A non-zero code skips parsing, so the event is queued with that code as
						// status and both flags still true.
						if (code == 0)
						{
							final String PAY_TYPE_KEY = "paytype_supported";
							final int PAY_SUPPORTED_SMS = 0;
							final int PAY_SUPPORTED_ONLINE = 1;
							final int PAY_SUPPORTED_ALL = 2;
							if (data != null && !data.isEmpty())
							{
								try
								{
									JSONObject jsonObj = new JSONObject(data);
									if (jsonObj.opt(PAY_TYPE_KEY) != null)
									{
										// The value is read as a string and then parsed, so both
										// "1" and 1 in the JSON are accepted; a non-numeric string
										// ends in the NumberFormatException handler.
										int payTypeSupported = Integer.parseInt(jsonObj.getString(PAY_TYPE_KEY));
										// Example: data {"paytype_supported":"1"} means online
										// only, so smsPaymentSupported becomes false; "0" clears
										// onlinePaymentSupported; "2" leaves both true.
										switch (payTypeSupported)
										{
											case PAY_SUPPORTED_ALL:
												break;
											case PAY_SUPPORTED_ONLINE:
												sdkInitFinishedEventData.smsPaymentSupported = false;
												break;
											case PAY_SUPPORTED_SMS:
												sdkInitFinishedEventData.onlinePaymentSupported = false;
												break;
											default:
												// An unknown value only logs, as do the missing-key,
												// parse-failure and empty-data branches below; all
												// of them leave both flags as set above.
												GameLib.logInfo("FictionFactory", "GameCombLib.onFinished invalid callback data: unknown paytype_supported and disable payment by default");
										}
									}
									else
									{
										GameLib.logInfo("FictionFactory", "GameCombLib.onFinished invalid callback data: missing paytype_supported and disable payment by default");
									}
								}
								catch (JSONException e)
								{
									GameLib.logInfo("FictionFactory", "GameCombLib.onFinished Failed to parse callback data: " + e.toString());
								}
								catch (NumberFormatException e)
								{
									GameLib.logInfo("FictionFactory", "GameCombLib.onFinished Failed to parse paytype_supported: " + e.toString());
								}
							}
							else
							{
								GameLib.logInfo("FictionFactory", "GameCombLib.onFinished invalid callback data: data is null or empty and disable payment by default");
							}

							GameLib.logInfo("FictionFactory", "GameComb Api initialized. channel id " + sdkInitFinishedEventData.channelId
									+ ", " + (sdkInitFinishedEventData.smsPaymentSupported ? "" : "not ") + "support SMS payment"
									+ ", " + (sdkInitFinishedEventData.onlinePaymentSupported ? "" : "not ") + "support online payment.");
						}

						// The event is queued whatever the code, so a failed init is reported too,
						// with its code in status.
						eventQueue.add(GameCombEvent.create(sdkInitFinishedEventData));
					}
				});
			}
		});

		// The listener is registered at once, whether or not init has finished.
		ActivityHelper.getInstance().addActivityLifeCycleListener(new ActivityHelper.ActivityLifeCycleListener()
		{
			@Override
			public void onCreate(final Bundle savedInstanceState)
			{
				ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						GameCombSDK.getInstance().onCreate(ActivityHelper.getInstance().getActivity());
					}
				});
			}

			@Override
			public void onResume()
			{
				ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						GameCombSDK.getInstance().onResume(ActivityHelper.getInstance().getActivity());
					}
				});
			}

			@Override
			public void onPause()
			{
				ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						GameCombSDK.getInstance().onPause(ActivityHelper.getInstance().getActivity());
					}
				});
			}

			@Override
			public void onDestroy()
			{
				ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						GameCombSDK.getInstance().onDestory(ActivityHelper.getInstance().getActivity());
					}
				});
			}

			@Override
			public void onNewIntent(final Intent intent)
			{
				ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						GameCombSDK.getInstance().onNewIntent(ActivityHelper.getInstance().getActivity(), intent);
					}
				});
			}
		});
	}

	@UsedByNativeCode
	public GameCombLogoBitmap[] getLogos()
	{
		List<GameCombLogoBitmap> logos = new ArrayList<GameCombLogoBitmap>();

		Iterator<LogoBitmap> logoIter = GameCombSDK.getInstance().getLogoBitmap(ActivityHelper.getInstance().getActivity());
		while (logoIter.hasNext())
		{
			LogoBitmap logo = logoIter.next();
			GameCombLogoBitmap gcLogo = new GameCombLogoBitmap();
			gcLogo.logoName = logo.LogoName;
			gcLogo.showSeconds = logo.showSeconds;
			gcLogo.width = logo.bitmap.getWidth();
			gcLogo.height = logo.bitmap.getHeight();
			// rowBytes includes any row padding, so the buffer covers the whole pixel store; for
			// example, 400 bytes per row and a height of 50 give a 20000-byte buffer.
			int size = logo.bitmap.getRowBytes() * gcLogo.height;
			ByteBuffer byteBuffer = ByteBuffer.allocate(size);
			// copyPixelsToBuffer writes the raw pixels in the bitmap's own format. The heap
			// buffer's backing array goes to native code along with the width and height.
			logo.bitmap.copyPixelsToBuffer(byteBuffer);
			gcLogo.data = byteBuffer.array();
			logos.add(gcLogo);
		}
		return logos.toArray(new GameCombLogoBitmap[logos.size()]);
	}

	@UsedByNativeCode
	public GameCombEvent[] pollEvents()
	{
		// Returns null, not an empty array, when nothing is queued, so callers must check for
		// null.
		GameCombEvent[] events = null;
		if (eventQueue.peek() != null)
		{
			List<GameCombEvent> anEventsList = new ArrayList<GameCombEvent>();
			// drainTo moves every queued event at once, so each event reaches one poll only.
			// Events added after drainTo wait for the next poll.
			eventQueue.drainTo(anEventsList);
			events = anEventsList.toArray(new GameCombEvent[anEventsList.size()]);
		}
		return events;
	}

	@UsedByNativeCode
	public void openExitPopup()
	{
		ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GameCombSDK.getInstance().openExitPopup(ActivityHelper.getInstance().getActivity(), new Callback()
				{
					@Override
					public void onFinished(int code, String message, String data)
					{
						// Only the result code is reported; the message and data from the popup
						// callback are not kept.
						ExitPopupFinishedEventData exitPopupFinishedEventData = new ExitPopupFinishedEventData();
						exitPopupFinishedEventData.status = code;

						eventQueue.add(GameCombEvent.create(exitPopupFinishedEventData));
					}
				});
			}
		});
	}
}
