package com.king.candycrushsaga;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

public class AdTruth {
	
	private CandyCrushSagaActivity mMainActivity;
	private WebView mWebView;
	
	/**
	 * Initialises the AdTruth client
	 * @param mainActivity Reference to the platform activity
	 */
	public AdTruth(CandyCrushSagaActivity mainActivity)
	{
		mMainActivity = mainActivity;
		boolean isWebViewCorrupt = false;
		
		// Check web view database integrity on old platform versions
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
		{
			isWebViewCorrupt = webViewIsProbablyCorrupt(mainActivity);
		}
		
		if (isWebViewCorrupt == false)
		{
			// The WebView is built and attached on the UI thread, so mWebView stays null until
			// that runnable has run; firstStart checks for that.
			mMainActivity.runOnUiThread(new Runnable() 
			{
				@SuppressLint("SetJavaScriptEnabled")
				@Override
				public void run() 
				{
					mWebView = new WebView(mainActivity);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.setVisibility(WebView.GONE);
				    mMainActivity.getViewGroup().addView(mWebView);
				}
			});
		}
	}
	
	public void firstStart(final String url) 
	{
		mMainActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Don't load the URL if a WebView was not successfully created
				if (mWebView != null)
				{
					mWebView.loadUrl(url);
				}
			}
		});
	}
	
	/**
	 * WebView db corruption fix
	 */
	public static final boolean webViewIsProbablyCorrupt(Context context) 
	{
		boolean corrupt = false;
		try 
		{
			// Opening the cache database is the probe: a null result or any throwable counts as
			// corruption, and then no WebView is created.
			final SQLiteDatabase db = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
			if (db != null)
				db.close();
			else 
			{
				corrupt = true;
			}
		} 
		catch (Throwable t) 
		{
			Log.w("CandyCrushSagaActivity", t);
			corrupt = true;
		}
		return corrupt;
	}
}
