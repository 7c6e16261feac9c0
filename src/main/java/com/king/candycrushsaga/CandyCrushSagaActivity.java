/*
 * Hosts the native game and its splash screen. onCreate loads the native library, asks
 * PlatformProxy for a native instance handle and passes it to GameActivity. It then stacks the
 * game view beneath a full-screen SplashView inside one FrameLayout. showSplashScreen and
 * removeSplashScreen add or drop the splash on the UI thread, and removal is first routed through
 * the game thread. The same FrameLayout is exposed through getViewGroup so other code can attach
 * views, as AdTruth does with its hidden WebView.
 */
package com.king.candycrushsaga;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.king.core.GameActivity;
import com.king.core.GameActivityListener;
import com.tencent.king.candycrushsaga.R;

import java.security.MessageDigest;

public class CandyCrushSagaActivity extends GameActivity {
	private static final String TAG = "FictionFactory:" + CandyCrushSagaActivity.class.getSimpleName();
	private FrameLayout mFrameLayout;
	
	private SplashView mSplashView;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// The native library has to be loaded before the native createNativeInstance call below
		// can be resolved.
		System.loadLibrary("candycrushsaga");
		
		// Logs a Base64 SHA digest of each signing certificate; any exception there is caught, so
		// start-up carries on regardless.
		printHashKey();
		
		setUseSleepInLoop(true);
		
		setHasSplashScreen(true);
		
		// Create the custom splash screen
		mSplashView = new SplashView(this);
		
		// Native code receives this activity and returns an int handle, which super.onCreate takes
		// along with the saved state.
		int nativeInstance = PlatformProxy.createNativeInstance(this);
		super.setMinimizeInsteadOfForceQuit(true);
        super.onCreate(savedInstanceState, nativeInstance);
        // The layout is built only after super.onCreate has received the native instance, and the
        // game view is read from it at that point.
        mFrameLayout = new FrameLayout(this);
        
        // add the splash view first, the game view is inserted beneath it.
        mFrameLayout.addView(mSplashView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Index 0 puts the game view beneath the splash view, because later children draw on top,
        // so the splash covers the game until removeSplashScreen takes it out.
        mFrameLayout.addView(getGameView(), 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }
	
	private void printHashKey()
	{
        // Print out the key hash
	    try {
	 
	        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) 
	        {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            // Base64.DEFAULT ends its output with a line break, so each logged hash carries a
	            // trailing newline.
	            String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
	            Log.e("Android debug Hash Key: ", keyHash);
	        }
	    } catch (Exception e) 
	    {
	    	
	    }
	}
	
	@Override
	protected void addCustomGameListeners() 
	{
		// The factory returns null when no listener class is named in the manifest metadata, and
		// in that case no extra listener is added.
		GameActivityListener listener = GameActivityListenerFactory.createListener(this, getGameView());
		if(listener != null)
		{
			this.addListener(listener);
		}
		
	}

	public void removeSplashScreen()
	{
		// The removal is posted to the UI thread only when the game thread reaches this task, so
		// it comes after anything the game thread had queued before it.
		runOnGameThread(new Runnable()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The parent check makes repeated calls do nothing; showSplashScreen uses
						// the mirror check, so the splash is never added twice.
						if (mSplashView.getParent() == mFrameLayout)
						{
							mFrameLayout.removeView(mSplashView);
							Log.i("FictionFactory", "Splash screen removed");
						}
					}
					
				});
				
			}
		});
	}
	
	
	public void showSplashScreen()
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (mSplashView.getParent() != mFrameLayout)
				{
					// Added without an index, the splash becomes the last child and so draws over
					// the game view again.
					mFrameLayout.addView(mSplashView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				}
			}
			
		});
		
	}
	
	
	
	public ViewGroup getViewGroup()
	{
		return mFrameLayout;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v(TAG, String.format("onActivityResult: %d %d %s", requestCode, resultCode, data));
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	
	/**
	 * Full-screen view that draws a background gradient, a centred logo and a lower logo. The
	 * bitmaps are decoded once in the constructor and stay null if the context is null.
	 */
	private class SplashView extends View
	{
		private final float PORTRAIT_SCALE = 0.5f;
		private final float LANDSCAPE_SCALE = 0.65f;
		private Bitmap mLogo;
		private Bitmap mBottomLogo;
		private Bitmap mGradient;
		
		public SplashView(Context context)
		{
			super(context);
			
            // load logo graphics 
            if(context != null)
            {
                mLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_logo);
				mBottomLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_bottom_logo);
				mGradient = BitmapFactory.decodeResource(context.getResources(), R.drawable.orange_gradient_background);
            }
		}
	
		
		@Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            
            // Without the main logo or the gradient nothing is drawn; the bottom logo is optional
            // and is checked separately below.
            if (canvas == null || mLogo == null || mGradient == null)
            {
            	return;
            }
            
            // Draw the background
            float gradientRatio = (float)mGradient.getWidth()/mGradient.getHeight();
            // The rect is widened or heightened around the centre so the gradient keeps its aspect
            // ratio and overflows the view on one axis. For example, a 200x400 gradient (ratio
            // 0.5) in a 1080x1920 view fails the first test (1080 < 960 is false) and passes the
            // second (1920 < 2160), so the rect grows 240 px in height, with top at -120 and
            // bottom at 2040.
            RectF gradientBounds = new RectF(0, 0, getWidth(), getHeight());
            
            // Scale gradient to fit.
            if (gradientBounds.width() < gradientBounds.height() * gradientRatio)
            {
            	float gradientWidth = gradientBounds.height() * gradientRatio;
            	float modification = gradientWidth - gradientBounds.width();
            	gradientBounds.left -= modification / 2.0f;
 	        	gradientBounds.right += modification / 2.0f;
            }
            else if (gradientBounds.height() < gradientBounds.width() / gradientRatio)
            {
            	float gradientHeight = gradientBounds.width() / gradientRatio;
            	float modification = gradientHeight - gradientBounds.height();
            	gradientBounds.top -= modification / 2.0f;
  	        	gradientBounds.bottom += modification / 2.0f;
            }
            
            // Actually draw it
            canvas.drawBitmap(mGradient, null, gradientBounds, null);
            
            // Derive the main height factor
            int hdScale = 1;
            // A view of 1500 px or more on either side doubles the vertical nudge applied below;
            // for example, 1080x1920 gives hdScale 2.
            if ((getWidth() >= 1500) || (getHeight() >= 1500))
            {
                hdScale = 2;
            }
	            
            // Try to choose the best scale factor based on screen dimensions
            float mainScale = PORTRAIT_SCALE;
            if (getWidth() > getHeight())
            {
            	mainScale = LANDSCAPE_SCALE;
            }
            // The logo is scaled so its height is a fixed share of the view height: half in
            // portrait, 0.65 in landscape. For example, a view height of 1920 and a logo height of
            // 400 give 1920*0.5/400 = 2.4, so the logo is 960 px tall, and its width scales by the
            // same factor.
            mainScale = (getHeight() * mainScale) / mLogo.getHeight();
            
 	        // Draw the logo
	        float width = mLogo.getWidth() * mainScale;
	        float height = mLogo.getHeight() * mainScale;
	        // Vertical scaling doesn't work for pixel perfect HACK! 
	        float hack = hdScale * -25;
	        // The logo is centred on the view, then moved up by 25 px times hdScale, which is 50
	        // px in the 1080x1920 example.
	        RectF bounds = new RectF(getWidth()/2 - (width/2), getHeight()/2 - (height/2) + hack, getWidth()/2 + (width/2), getHeight()/2 + (height/2) + hack);
	        canvas.drawBitmap(mLogo, null, bounds, null);
	        	        
	        if (mBottomLogo != null)
	        {
		        // Draw the bottom logo
		        width = mBottomLogo.getWidth() * mainScale;
		        height = mBottomLogo.getHeight() * mainScale;
		        // Offset position from centre. Derived empirically for pixel perfect. 
		        hack = hdScale * -75;
		        // The bottom logo is centred horizontally, with its centre at 85% of the view
		        // height (1632 px for a 1920 px view), and sized with the main logo's scale
		        // factor.
		        float offset = getHeight() * 0.85f;
		        bounds = new RectF(getWidth()/2 - (width/2), offset - (height/2), getWidth()/2 + (width/2), offset + (height/2));
	        	canvas.drawBitmap(mBottomLogo, null, bounds, null);
	        }	
        } // End onDraw
	} // End SplashView

}
