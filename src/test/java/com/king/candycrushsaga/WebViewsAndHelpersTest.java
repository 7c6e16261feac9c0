/*
 * Checks helper code against Robolectric shadows. AdTruth and WebViewHelper are driven on the game
 * thread through Engine.onGameThread, and pending work is idled through. The newest child of the
 * activity's view group is then read as the WebView they added. Other tests check UuidGenerator's
 * ids and which cache directory FileSystem reports.
 */
package com.king.candycrushsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.king.core.WebViewHelper;
import com.king.tencent.FileSystem;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewsAndHelpersTest {
    /**
     * Takes the helper's WebView to be the last child of the view group; if anything else was
     * appended after it, the cast throws ClassCastException.
     */
    private static WebView lastWebView(CandyCrushSagaActivity activity) {
        return (WebView) activity.getViewGroup().getChildAt(activity.getViewGroup().getChildCount() - 1);
    }

    @Test
    public void adTruthLoadsTheFirstStartUrlInAHiddenWebView() throws Exception {
        CandyCrushSagaActivity activity = Engine.start();
        AdTruth adTruth = Engine.onGameThread(() -> new AdTruth(activity));
        Engine.onGameThread(() -> {
            adTruth.firstStart("https://example.test/first-start");
            return null;
        });
        // Idling lets the view work queued by firstStart run before the view group is read.
        Engine.idleUntil(() -> true);

        WebView webView = lastWebView(activity);
        // The first-start page loads in a view that stays GONE, so it is never shown on screen.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("https://example.test/first-start", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void embeddedWebViewIsShownAtItsPositionAndSize() throws Exception {
        CandyCrushSagaActivity activity = Engine.start();
        Engine.onGameThread(() -> {
            WebViewHelper.createEmbeddedWebView("https://example.test/news");
            WebViewHelper.setPositionAndSize(10, 20, 300, 200);
            WebViewHelper.showEmbeddedWebView();
            return null;
        });
        Engine.idleUntil(() -> true);

        WebView webView = lastWebView(activity);
        assertEquals("https://example.test/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The position is carried as FrameLayout margins: x 10 becomes leftMargin and y 20 becomes
        // topMargin, while 300 and 200 become the width and height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
    }

    @Test
    public void uuidsAreNewRandomVersionFourIds() {
        String first = UuidGenerator.generateUuid();
        assertEquals(4, UUID.fromString(first).version());
        // Two calls giving different ids is only a sanity check on randomness, not a proof of
        // uniqueness.
        assertNotEquals(first, UuidGenerator.generateUuid());
    }

    @Test
    public void externalCacheDirectoryEndsWithASlashAndIsTheCacheWhenUnmounted() {
        CandyCrushSagaActivity activity = Engine.start();
        assertEquals(activity.getExternalCacheDir().getAbsolutePath() + "/",
                new FileSystem(activity).getExternalCacheDirectory());

        // Returning null from getExternalCacheDir acts as unmounted external storage; FileSystem
        // must then fall back to the internal cache dir, still with a trailing slash.
        Context unmounted = new ContextWrapper(activity) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/",
                new FileSystem(unmounted).getExternalCacheDirectory());
    }
}
