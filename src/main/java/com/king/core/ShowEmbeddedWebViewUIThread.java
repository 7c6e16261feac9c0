/*
 * Runnable that shows the embedded web view held in a static WebViewHelper field, then reapplies
 * its position and size.
 */
package com.king.core;

import android.annotation.SuppressLint;
import android.view.View;

/*package*/ class ShowEmbeddedWebViewUIThread implements Runnable {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run() {
        WebViewHelper.mEmbeddedWebView.setVisibility(View.VISIBLE);
        WebViewHelper.reapplyPositionAndSize();
    }
}
