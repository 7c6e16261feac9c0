/*
 * Manages the embedded web view through static methods that any thread may call. Each method posts
 * its view work to the UI thread through GameLib.mActivity. Position and size are kept in static
 * fields, so a call to setPositionAndSize made before creation still applies once the view is
 * created.
 */
package com.king.core;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The embedded web view: made in the game's view group, placed where the engine asks, and shown
 * by posting ShowEmbeddedWebViewUIThread to the UI thread.
 */
public class WebViewHelper {
    /**
     * Stays null until the creating runnable has run on the UI thread.
     */
    static WebView mEmbeddedWebView;
    private static int mX;
    private static int mY;
    private static int mWidth;
    private static int mHeight;

    /**
     * The view starts GONE and stays hidden until it is shown. It is added to the game view's
     * parent, which must be a ViewGroup.
     */
    public static void createEmbeddedWebView(final String url) {
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mEmbeddedWebView = new WebView(GameLib.mActivity);
                mEmbeddedWebView.setVisibility(View.GONE);
                ((ViewGroup) GameLib.mGameActivity.getGameView().getParent()).addView(mEmbeddedWebView);
                reapplyPositionAndSize();
                mEmbeddedWebView.loadUrl(url);
            }
        });
    }

    /**
     * The values are stored even when no view exists yet, so createEmbeddedWebView applies them
     * later.
     */
    public static void setPositionAndSize(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        GameLib.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mEmbeddedWebView != null) {
                    reapplyPositionAndSize();
                }
            }
        });
    }

    public static void showEmbeddedWebView() {
        GameLib.mActivity.runOnUiThread(new ShowEmbeddedWebViewUIThread());
    }

    static void reapplyPositionAndSize() {
        // The margins place the top-left corner at (x, y) in pixels. Before any setPositionAndSize
        // call all four values are 0, giving a zero-size view at the origin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        params.leftMargin = mX;
        params.topMargin = mY;
        mEmbeddedWebView.setLayoutParams(params);
    }
}
