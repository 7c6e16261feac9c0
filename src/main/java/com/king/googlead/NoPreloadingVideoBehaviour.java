/*
 * Streams the ad directly from its URL, with no download first. The retrieved URL goes straight
 * into the video view, and the controller's loadComplete is called as soon as the SDK reports the
 * ad loaded. When the ad starts, event code 1 and the tag URL go to the native wrapper, if there
 * is one.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

public class NoPreloadingVideoBehaviour implements VideoDownloadBehaviour {

    private GoogleAdVideoPlayerController mController;
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;

    public NoPreloadingVideoBehaviour(GoogleAdVideoPlayerController c, AdProviderNativeCallbackWrapper nativeCallbackWrapper) {
        this.mController = c;
        this.mNativeCallbackWrapper = nativeCallbackWrapper;
    }

    @Override
    public void onAttemptToUsePreloading(AdsRenderingSettings renderingSettings) {
        // No preloading
    }

    @Override
    public void onUrlRetrieved(String url, Context context, MyVideoView videoview) {
        videoview.setVideoPath(url);
    }

    @Override
    public void onShowAd(MyVideoView videoview, String adTagUrl) {
        // Do nothing
    }

    @Override
    public void onAdEventLoaded() {
        mController.loadComplete();
    }

    @Override
    public void onAdEventStarted(String adTagUrl) {
        // A null wrapper is allowed, and then the start event is not reported.
        if (this.mNativeCallbackWrapper != null) {
            this.mNativeCallbackWrapper.onAdProviderEvent(1, adTagUrl);
        }
    }
}
