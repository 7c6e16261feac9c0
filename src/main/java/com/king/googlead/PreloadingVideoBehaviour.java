/*
 * Downloads the ad video before it is shown. onAttemptToUsePreloading turns on SDK preloading
 * through reflection, and onUrlRetrieved starts a DownloadVideoFromURL task that reports back
 * through onVideoDownloaded or onVideoDownloadError. onShowAd then points the view at the local
 * file. The controller gets loadComplete when the download finishes, not on the SDK loaded event,
 * and it gets videoDownloadError when either the reflection call or the download fails.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

import java.lang.reflect.Method;

public class PreloadingVideoBehaviour implements VideoDownloadBehaviour, DownloadVideoFromURL.OnVideoDownloadedListener {

    private GoogleAdVideoPlayerController mController;
    /**
     * Local path from the last successful download; it stays null until one has finished.
     */
    private String mVideoPath;
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;

    public PreloadingVideoBehaviour(GoogleAdVideoPlayerController c, AdProviderNativeCallbackWrapper nativeCallbackWrapper) {
        this.mController = c;
        this.mNativeCallbackWrapper = nativeCallbackWrapper;
    }

    @Override
    public void onAttemptToUsePreloading(AdsRenderingSettings renderingSettings) {

        try {
            // getDeclaredMethod also finds non-public methods, and setAccessible allows them to be
            // called. A missing method, an access failure or an exception thrown by the call all
            // end up in the catch block.
            Method setEnablePreloadingMethod = AdsRenderingSettings.class.getDeclaredMethod("setEnablePreloading", boolean.class);
            setEnablePreloadingMethod.setAccessible(true);
            setEnablePreloadingMethod.invoke(renderingSettings, true);
            GoogleAdImplementationWrapper.log("using preloading");
        }catch(Exception e){
            GoogleAdImplementationWrapper.log("cannot use preloading - "+e.toString());
            // A failure to enable preloading is reported to the controller the same way as a
            // failed download, with the exception text as the message.
            mController.videoDownloadError(e.toString());
        }
    }


    @Override
    public void onUrlRetrieved(String url, Context context, MyVideoView vv) {
        // Each retrieved URL starts a new download task, with this object as its listener for the
        // result.
        DownloadVideoFromURL downloadFileFromURL = new DownloadVideoFromURL(context, this);
        downloadFileFromURL.execute(url);
    }

    @Override
    public void onShowAd(MyVideoView videoview, String adTagUrl) {
        // Uses the path stored by onVideoDownloaded; if no download has finished yet, the view
        // gets null.
        videoview.setVideoPath(mVideoPath);
    }

    @Override
    public void onAdEventLoaded() {
        // Do nothing
    }

    @Override
    public void onAdEventStarted(String adTagUrl) {
        // Do nothing
    }

    public void onVideoDownloaded(String path) {
        GoogleAdImplementationWrapper.log("onVideoDownloaded");
        // The path is stored before loadComplete is called, so it is already set if the controller
        // then moves on to show the ad.
        mVideoPath = path;
        mController.loadComplete();
    }

    public void onVideoDownloadError(String message) {
        GoogleAdImplementationWrapper.log("onVideoDownloadError: Resetting for retry after load error");
        mController.videoDownloadError(message);
    }
}
