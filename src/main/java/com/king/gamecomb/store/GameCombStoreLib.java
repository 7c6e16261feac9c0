/*
 * Runs GameComb purchases for native code. purchase either starts payment on the UI thread or, for
 * non-SMS methods while a login is still needed, logs in first. A successful login clears that
 * need and calls purchase again with the same arguments, so the payment then starts. A payment
 * result of 3 sets the need again and repeats the login. Every other outcome becomes a
 * PurchaseFinishedEventData on a static queue, which native code drains with pollEvents.
 */
package com.king.gamecomb.store;

import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.GameCombSDK;
import com.king.core.GameLib;
import com.king.core.activityhelper.ActivityHelper;
import com.king.gamecomb.store.eventdata.PurchaseFinishedEventData;
import com.king.jnihelpers.UsedByNativeCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCombStoreLib
{
	@SuppressWarnings("unused")
	public static final String TAG = "GameCombStoreLib";

	/**
	 * The queue is static and shared by all instances; SDK callbacks add to it and pollEvents
	 * drains it.
	 */
	private static BlockingQueue<GameCombStoreEvent> eventQueue = new LinkedBlockingQueue<GameCombStoreEvent>();

	private static final int PAY_METHOD_SMS = 0;
	private static final int PAY_METHOD_ONLINE = 1;
	private static final int PAY_METHOD_ALL = 2;

	private int orientation = GameCombSDK.ORIENTATION_PORTRAIT;
	/**
	 * This starts true, so the first non-SMS purchase goes through login; only a login result of 0
	 * clears it.
	 */
	private boolean needToLoginForOnlinePayment = true;
	private String channelId;

	@UsedByNativeCode
	public GameCombStoreLib()
	{
		// The channel id is read once, at construction; later purchase events report this stored
		// value.
		channelId = GameCombSDK.getInstance().getChannelId();
	}

	@UsedByNativeCode
	public void purchase(final String productId, final String productTitle, final int priceInCents, final int payMethod, final String transactionId, final String extras)
	{
		GameLib.logInfo(TAG, "GameCombStoreLib.Purchase productId: " + productId + " productTitle: " + productTitle + " priceInCents: " + priceInCents + " payMethod: " + payMethod + " transactionId: " + transactionId + " extras: " + extras);
		// Example: payMethod 1 on first use takes the login branch, while payMethod 0 (SMS) skips
		// login whatever the flag says.
		if (payMethod != PAY_METHOD_SMS && needToLoginForOnlinePayment)
		{
			doLogin(productId, productTitle, priceInCents, payMethod, transactionId, extras);
		}
		else
		{
			ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameCombSDK.getInstance().startPayment(ActivityHelper.getInstance().getActivity(), priceInCents, productTitle, transactionId, extras, payMethod, new Callback()
					{
						@Override
						public void onFinished(int code, String message, String data)
						{
							GameLib.logInfo("FictionFactory", "GameCombStoreLib.startPayment.onFinished: " + code + " Message: " + message + " Data: " + data + " Extras: " + extras);
							// Status 3 is not queued. The purchase is retried through login
							// instead, so native code sees only the result that follows.
							if (code == 3)
							{
								needToLoginForOnlinePayment = true;
								doLogin(productId, productTitle, priceInCents, payMethod, transactionId, extras);
							}
							else // Always include the channelId if the status is not 3 (unlogin)
							{
								PurchaseFinishedEventData purchaseFinishedEventData = new PurchaseFinishedEventData();
								purchaseFinishedEventData.status = code;
								purchaseFinishedEventData.message = message;
								purchaseFinishedEventData.data = data;
								purchaseFinishedEventData.channelId = channelId;
								purchaseFinishedEventData.extras = extras;
								eventQueue.add(GameCombStoreEvent.create(purchaseFinishedEventData));
							}
						}
					});
				}
			});
		}
	}

	@UsedByNativeCode
	public GameCombStoreEvent[] pollEvents()
	{
		GameCombStoreEvent[] events = null;
		// Returns null instead of an empty array when nothing is queued.
		if (eventQueue.peek() != null)
		{
			List<GameCombStoreEvent> anEventsList = new ArrayList<GameCombStoreEvent>();
			eventQueue.drainTo(anEventsList);
			events = anEventsList.toArray(new GameCombStoreEvent[anEventsList.size()]);
		}
		return events;
	}

	@UsedByNativeCode
	public String getChannelId()
	{
		return channelId;
	}

	private void doLogin(final String productId, final String productTitle, final int priceInCents, final int payMethod, final String transactionId, final String extras)
	{
		ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GameCombSDK.getInstance().startLogin(ActivityHelper.getInstance().getActivity(), new Callback()
				{
					@Override
					public void onFinished(int code, String message, String data)
					{
						GameLib.logInfo("FictionFactory", "GameCombStoreLib.startLogin.onFinished: " + code + " Message: " + message + " Data: " + data + " Extras: " + extras);
						if (code == 0)
						{
							// The flag is cleared before calling purchase, so the retry goes
							// straight to startPayment instead of logging in again.
							needToLoginForOnlinePayment = false;
							purchase(productId, productTitle, priceInCents, payMethod, transactionId, extras);
							// The user id is only logged; getUserId may return null.
							GameLib.logInfo("FictionFactory", "GameCombStoreLib.onFinished User Id: " + getUserId (data));
						}
						else
						{
							// A failed login ends the purchase here. Unlike payment results, this
							// event leaves channelId unset.
							PurchaseFinishedEventData purchaseFinishedEventData = new PurchaseFinishedEventData();
							purchaseFinishedEventData.status = code;
							purchaseFinishedEventData.message = message;
							purchaseFinishedEventData.data = data;
							purchaseFinishedEventData.extras = extras;
							eventQueue.add(GameCombStoreEvent.create(purchaseFinishedEventData));
						}
					}
				});
			}
		});
	}

	/**
	 * Get userId from data param of callback of startLogin.
	 */
	String getUserId(String data)
	{
		// Null comes back when data is null, has no userId key or is not valid JSON, since parse
		// errors are ignored.
		String userId = null;
		if (data != null)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("userId"))
				{
					userId = jsonObject.getString("userId");
				}
			}
			catch (JSONException e)
			{
				// ignore
			}
		}
		return userId;
	}
}
