/*
 * Hooks that decide whether an ad video streams from its URL or is downloaded first, called at
 * preloading setup, when the URL is retrieved, when the ad is shown, and on the SDK's loaded and
 * started events.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

public interface VideoDownloadBehaviour {
    void onAttemptToUsePreloading(AdsRenderingSettings renderingSettings);
    void onUrlRetrieved(String url, Context context, MyVideoView vv);
    void onShowAd(MyVideoView videoview, String adTagUrl);
    void onAdEventLoaded();
    void onAdEventStarted(String adTagUrl);
}
