/*
 * Drives one video ad at a time through the IMA SDK and reports its progress to a native callback
 * wrapper as integer event codes plus a metadata string. A PlayState machine gates each step.
 * loadAd requests ads and moves to LOADING, onAdsManagerLoaded initialises the manager, and the
 * download behaviour calls loadComplete to reach LOADED. showAd then plays the ad, and
 * ALL_ADS_COMPLETED either returns to the game or shows companion ads. Errors from the SDK or the
 * download behaviour move to ERROR and are forwarded with an error state and code. loadAd must run
 * before showAd and before the SDK events that use the download behaviour it creates.
 */
package com.king.googlead;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

import java.util.ArrayList;

/**
 * This one object is the error listener for both the loader and each ads manager, the loaded
 * listener for the loader, the event listener for the manager and the URL listener for the
 * playback wrapper.
 */
public class GoogleAdVideoPlayerController implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
        GoogleAdVideoPlayerWithAdPlayback.OnUrlRetrievedListener {

    /**
     * Portrait companion slot sizes for phones and tablets; the landscape slot reuses them with
     * width and height swapped.
     */
    static final int COMPANION_MOBILE_WIDTH = 320;
    static final int COMPANION_MOBILE_HEIGHT = 480;
    static final int COMPANION_TABLET_WIDTH = 768;
    static final int COMPANION_TABLET_HEIGHT = 1024;
    /**
     * These are static, so every controller shares them and the most recently constructed one
     * decides them; URL placeholders and slot sizes both read them.
     */
    private static int mCompanionHeight;
    private static int mCompanionWidth;
    /**
     * Sent with every provider event. requestAds resets it to a placeholder, the LOADED ad event
     * rebuilds it as "id,title,duration", and pause and resume overwrite it with "interrupted" or
     * "resume".
     */
    private String mMetaData = "metadata";
    private VideoAdViews mVideoAdViews;
    private GoogleAdVideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    // Factory class for creating Interactive Media Ads SDK objects.
    private ImaSdkFactory mSdkFactory;
    // The SDK-supplied object that contacts the ad server and retrieves ads.
    private AdsLoader mAdsLoader;
    // Proxy object for controlling ad playback.
    private AdsManager mAdsManager;
    /**
     * Replaced on every accepted loadAd and null before the first one, so showAd, onAdEvent and
     * onUrlRetrieved depend on a load having happened.
     */
    private VideoDownloadBehaviour mVideoDownloadBehaviour;
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;
    /**
     * Stored by loadAd but applied only in onAdsManagerLoaded, because the rendering settings are
     * built once the manager arrives.
     */
    private int mWantedBitrate = -1;
    private PlayState mPlayState;
    /**
     * Recreated by every requestAds; hasCompanions reads the slots from the latest request.
     */
    private CompanionAdSlot mCompanionAdSlotPortrait;
    private CompanionAdSlot mCompanionAdSlotLandscape;

    /**
     * Companion sizes are set first and the playback wrapper is built before any request, since
     * createAdsDisplayContainer needs its player and UI container.
     */
    public GoogleAdVideoPlayerController(final VideoAdViews videoViews) {
        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerController: constructor()");
        mVideoAdViews = videoViews;
        mPlayState = PlayState.NO_CONTENT;

        setCompanionWidthAndHeight();
        createPlaybackVideo();
        createAdsLoader();
        setCompanionClosingListeners();

        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerController: constructor() completed");
    }


    public void setGameListenerCallbackWrapper(AdProviderNativeCallbackWrapper nativeCallbackWrapper) {
        mNativeCallbackWrapper = nativeCallbackWrapper;
    }

    /**
     * Returns false when the loader is missing, which happens when its creation failed or a loadAd
     * threw, and also while an ad or companion is on screen.
     */
    public boolean canLoad() {
        boolean canLoad = false;
        if (mAdsLoader != null) {
            if (mPlayState == PlayState.NO_CONTENT || mPlayState == PlayState.ERROR || mPlayState == PlayState.LOADED || mPlayState == PlayState.LOADING) {
                canLoad = true;
            } else {
                GoogleAdImplementationWrapper.log("canLoad is false since playState is " + mPlayState.name());
            }
        }
        return canLoad;
    }

    public boolean canShow() {
        boolean canShow = false;
        if (mAdsLoader != null) {
            if (mPlayState == PlayState.LOADED) {
                canShow = true;
            } else {
                GoogleAdImplementationWrapper.log("canShow is false since playState is " + mPlayState.name());
            }
        }
        return canShow;
    }

    /**
     * Maps the state to a native code: 0 for idle or error, 1 loading, 2 loaded, 3 on screen; for
     * example SHOWING_COMPANION gives 3.
     */
    public int getState() {
        int state;
        switch (mPlayState) {
            case ERROR:
            case NO_CONTENT:
                state = 0;
                break;
            case LOADING:
                state = 1;
                break;
            case LOADED:
                state = 2;
                break;
            case ATTEMPTING_PLAY:
            case PLAYING:
            case SHOWING_COMPANION:
                state = 3;
                break;
            default:
                state = 0;
                GoogleAdImplementationWrapper.log("ERROR, unknown state: " + mPlayState.name());
        }

        return state;
    }

    /**
     * Ignored without a loader or while LOADED or LOADING. Any exception clears the loader, so
     * canLoad, canShow and later loads all fail from then on.
     */
    public void loadAd(final String incompleteAdTagUrl, final int bitRate, boolean enablePreloading) {
        if (mAdsLoader != null && mPlayState != PlayState.LOADED && mPlayState != PlayState.LOADING) {
            try {
                GoogleAdImplementationWrapper.log("loaded with boolean enableVideoDownloading: " + enablePreloading + " and bitRate + " + bitRate);

                // Must run before the behaviour is replaced, because it checks whether the
                // previous behaviour preloaded, and before the state becomes LOADING, because
                // hasContent reads the old state.
                destroyContentAndAdsManagerIfApplicable(enablePreloading);
                createVideoDownloadBehaviour(enablePreloading);
                // Set before the request, so an error for this request sees LOADING and takes the
                // load-error path in onAdError.
                mPlayState = PlayState.LOADING;
                mWantedBitrate = bitRate;
                final String adTagUrl = fillInAdTagUrlDeviceSpecificParams(incompleteAdTagUrl);

                requestAds(adTagUrl);
                GoogleAdImplementationWrapper.log("requesting ads with url:" + adTagUrl);

            } catch (Exception e) {
                GoogleAdImplementationWrapper.log("could not load ads: " + e.getMessage());
                mAdsLoader = null;
            }
        }
    }

    /**
     * Requires the manager from onAdsManagerLoaded. The state passes through ATTEMPTING_PLAY to
     * PLAYING inside this call, and event 1 reports that the ad is shown.
     */
    public void showAd() {
        if (mAdsManager != null && mAdsLoader != null) {
            GoogleAdImplementationWrapper.log("mAdsManager start ad video playback");
            mPlayState = PlayState.ATTEMPTING_PLAY;
            // The video view is woken before the behaviour receives it in onShowAd.
            mVideoAdViews.wakeVideoView();

            mVideoDownloadBehaviour.onShowAd(mVideoAdViews.getVideoView(), mMetaData);
            mAdsManager.start();

            // Marking the ad displayed is what lets pause and resume act on it.
            mVideoPlayerWithAdPlayback.setAsDisplayed();
            mPlayState = PlayState.PLAYING;
            onAdProviderEvent(1, mMetaData);

            mVideoAdViews.bringVideoToFront();
        }
    }

    /**
     * Always saves the player position. It pauses the manager and sends event 5 only while a
     * displayed ad is PLAYING.
     */
    public void pause() {
        GoogleAdImplementationWrapper.log("pause()");
        mVideoPlayerWithAdPlayback.savePosition();
        // Pause the ad if it is playing.
        if (mAdsManager != null &&
                mVideoPlayerWithAdPlayback.getIsAdDisplayed() &&
                mPlayState == PlayState.PLAYING) {
            mAdsManager.pause();
            // From here on, events carry "interrupted" instead of the ad details built on LOADED.
            mMetaData = "interrupted";
            onAdProviderEvent(5, mMetaData);
        }
    }

    /**
     * Mirrors pause: the position is always restored, and the manager resumes with event 4 only
     * for a displayed ad in PLAYING.
     */
    public void resume() {
        GoogleAdImplementationWrapper.log("resume()");
        mVideoPlayerWithAdPlayback.restorePosition();
        // Resume the ad if it was previously playing
        if (mAdsManager != null &&
                mVideoPlayerWithAdPlayback.getIsAdDisplayed() &&
                mPlayState == PlayState.PLAYING) {
            mAdsManager.resume();
            mMetaData = "resume";
            onAdProviderEvent(4, mMetaData);

        }
    }

    /**
     * Used for normal completion with NO_CONTENT and for playback errors with ERROR. It swaps the
     * views back, destroys the manager and force-stops the player.
     */
    public void showGame(PlayState endPlayState) {
        GoogleAdImplementationWrapper.log("Showing game view");
        mPlayState = endPlayState;
        mVideoAdViews.wakeGameViewAndBringToFront();
        mVideoAdViews.hideVideoAndCompanionsView();

        destroyAndSetAdsManagerToNull();
        if (mVideoPlayerWithAdPlayback != null) {
            mVideoPlayerWithAdPlayback.forceStop();
        }
    }

    /**
     * Drops the manager and resets the state without changing any views.
     */
    public void unload() {
        destroyAndSetAdsManagerToNull();
        mPlayState = PlayState.NO_CONTENT;
    }

    // BELOW: methods that react to events produced by IMA SDK.

    /**
     * Called by the IMA SDK when loading or playing an ad fails.
     */
    @Override
    public void onAdError(final AdErrorEvent adErrorEvent) {
        Log.i("ads_provider_ima", "Ad Error:" + adErrorEvent.getError().getMessage());

        // 1 marks a failure during playback, after the game view is restored; 0 marks a load
        // failure, where only the manager is dropped.
        int errorState = 0;
        if (mPlayState == PlayState.PLAYING ||
                mPlayState == PlayState.ATTEMPTING_PLAY) {
            showGame(PlayState.ERROR);
            errorState = 1;
        } else {
            GoogleAdImplementationWrapper.log("Resetting for retry after load error");
            destroyAndSetAdsManagerToNull();
        }
        onTriggerAdError(errorState, adErrorEvent.getError().getErrorType().name(),
                adErrorEvent.getError().getErrorCodeNumber(), adErrorEvent.getError().getMessage());
        // Both paths end in ERROR, which canLoad and loadAd accept, so a retry is possible.
        mPlayState = PlayState.ERROR;
    }

    /**
     * The state stays LOADING here; LOADED is reached only when the download behaviour calls
     * loadComplete.
     */
    @Override
    public void onAdsManagerLoaded(final AdsManagerLoadedEvent adsManagerLoadedEvent) {
        GoogleAdImplementationWrapper.log("onAdsManagerLoaded  successfully loaded");
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Attach event and error event listeners.
        AdsRenderingSettings adsRenderingSettings = createAdsRenderingSettings(mWantedBitrate);

        // Listeners are attached before init, so events raised during initialisation reach
        // onAdEvent and onAdError.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        // The settings carry the bitrate stored by loadAd, and the download behaviour may adjust
        // them in onAttemptToUsePreloading.
        mAdsManager.init(adsRenderingSettings);
    }

    /**
     * this event is fired by the IMA SDK
     */
    @Override
    public void onAdEvent(final AdEvent adEvent) {

        GoogleAdImplementationWrapper.log(" AdEvent = " + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                GoogleAdImplementationWrapper.log("VAST LOADED ");
                // The metadata is built before the behaviour is told the ad loaded, so later
                // events carry the ad details.
                buildMetaDataFromAdEvent(adEvent);

                mVideoDownloadBehaviour.onAdEventLoaded();
                break;
            case STARTED:
                mVideoDownloadBehaviour.onAdEventStarted(mMetaData);
                break;
            case CLICKED:
                onAdProviderEvent(3, mMetaData);
                break;
            case ALL_ADS_COMPLETED:
                // In PLAYING this completes normally. In ERROR, setAdCompleted only logs, because
                // it requires PLAYING. Any other state, such as LOADING, is reported as load error
                // 5004 with error state 0.
                if (mPlayState == PlayState.PLAYING || mPlayState == PlayState.ERROR) {
                    setAdCompleted();
                } else {
                    //this state means that Ads Manager load failed but onAdsManagerLoaded fired still.
                    GoogleAdImplementationWrapper.log("Ad Error ALL_ADS_COMPLETED fired while not Playing. mPlayState: " + mPlayState);
                    showGame(PlayState.ERROR);
                    onTriggerAdError(0,
                            "LOAD_ERR_KING",
                            5004,
                            "ALL_ADS_COMPLETED fired while not Playing");
                }
                break;
            default:
                break;
        }
    }

    // BELOW: video download behaviour events.

    @Override
    public void onUrlRetrieved(String videoUrl) {
        GoogleAdImplementationWrapper.log("onUrlRetrieved");
        mVideoDownloadBehaviour.onUrlRetrieved(videoUrl, mVideoAdViews.getContext(), mVideoAdViews.getVideoView());
    }


    // BELOW: callbacks from video download behaviour.

    void loadComplete() {
        if (mVideoAdViews != null &&
                mVideoAdViews.getGameView() != null) {
            GoogleAdImplementationWrapper.log(" loadComplete() ");
            mPlayState = PlayState.LOADED;
            onAdProviderEvent(0, mMetaData);
        }
    }

    /**
     * Reported with error state 0 and code 5005; views are left alone because no ad was shown.
     */
    void videoDownloadError(String errorMessage) {
        mPlayState = PlayState.ERROR;
        destroyAndSetAdsManagerToNull();
        onTriggerAdError(0,
                "LOAD_ERR_KING",
                5005,
                errorMessage);
    }

    // BELOW: utility methods
    private void onTriggerAdError(int errorState, String errorTypeName,
                                  int errorCode, String errorMessage) {
        Log.i("ads_provider_ima", "Ad Error:" + errorMessage + " errorCode = " + errorCode + " errorState = " + errorState);
        onAdProviderError(errorState, errorTypeName, errorCode, errorMessage);
    }

    /**
     * For example, id "a1", title "Promo" and duration 30.0 give "a1,Promo,30.0".
     */
    private void buildMetaDataFromAdEvent(AdEvent adEvent) {
        mMetaData = adEvent.getAd().getAdId() + ",";
        mMetaData += adEvent.getAd().getTitle() + ",";
        mMetaData += adEvent.getAd().getDuration();
        GoogleAdImplementationWrapper.log("Setting loaded metadata: " + mMetaData);
    }

    /**
     * Fills in device specific tags
     */
    private String fillInAdTagUrlDeviceSpecificParams(String adTagUrl) {
        // Each replace substitutes every occurrence, and absent placeholders leave the URL
        // unchanged; on a phone "w=[COMPANION_WIDTH]&h=[COMPANION_HEIGHT]" becomes "w=320&h=480".
        adTagUrl = adTagUrl.replace("[PLATFORM]", "android");
        adTagUrl = adTagUrl.replace("[COMPANION_WIDTH]", Integer.toString(mCompanionWidth));
        adTagUrl = adTagUrl.replace("[COMPANION_HEIGHT]", Integer.toString(mCompanionHeight));
        return adTagUrl;
    }

    /**
     * Request advertisements from the ad server.
     *
     * @param adTagUrl ad tag URL to request ads from
     */
    private void requestAds(final String adTagUrl) {
        GoogleAdImplementationWrapper.log("requestAds");
        // Cleared so events before the LOADED ad event do not carry the previous ad's details.
        mMetaData = "metadata set after requesting ads";
        // A fresh container per request binds the player, the UI container and new companion
        // slots.
        AdDisplayContainer adDisplayContainer = createAdsDisplayContainer();

        // Create an AdsRequest object to represent the ad request.
        AdsRequest request = mSdkFactory.createAdsRequest();

        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // Request the ad.
        mAdsLoader.requestAds(request);
    }

    private AdsRenderingSettings createAdsRenderingSettings(int bitrate) {
        AdsRenderingSettings adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
        adsRenderingSettings.setBitrateKbps(bitrate);
        attemptToUsePreloading(adsRenderingSettings);
        return adsRenderingSettings;
    }

    private void attemptToUsePreloading(AdsRenderingSettings adsRenderingSettings) {
        mVideoDownloadBehaviour.onAttemptToUsePreloading(adsRenderingSettings);
    }

    private AdDisplayContainer createAdsDisplayContainer() {
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());
        adDisplayContainer.setCompanionSlots(createAndConfigureCompanionAdSlots());
        return adDisplayContainer;
    }

    /**
     * Sends event 2, then either ends the session with event 8 or shows companions with event 6.
     */
    private void setAdCompleted() {
        if (mPlayState != PlayState.PLAYING) {
            GoogleAdImplementationWrapper.log(" setAdCompleted Ad already completed or error. mPlayState:" + mPlayState);
        } else {
            GoogleAdImplementationWrapper.log(" setting mAllAdsCompleted to true");
            onAdProviderEvent(2, mMetaData);
            if (!hasCompanions()) {
                showGame(PlayState.NO_CONTENT);
                onAdProviderEvent(8, mMetaData);
            } else {
                showCompanionAds();
            }
        }
    }

    private boolean hasCompanions() {
        // Both slots must be filled and a network connected; for example, a filled portrait slot
        // with an empty landscape slot returns straight to the game.
        return isInternetReachable() && mCompanionAdSlotPortrait.isFilled() && mCompanionAdSlotLandscape.isFilled();
    }

    private void showCompanionAds() {
        onAdProviderEvent(6, mMetaData);
        mPlayState = PlayState.SHOWING_COMPANION;

        mVideoAdViews.showCompanionAds();
    }

    /**
     * The behaviour receives this controller so it can call loadComplete and videoDownloadError.
     */
    private void createVideoDownloadBehaviour(boolean enablePreloading) {
        if (enablePreloading) {
            mVideoDownloadBehaviour = new PreloadingVideoBehaviour(this, mNativeCallbackWrapper);
        } else {
            mVideoDownloadBehaviour = new NoPreloadingVideoBehaviour(this, mNativeCallbackWrapper);
        }
    }

    /**
     * Fully destroys the manager when the previous ad was LOADED but never shown, or when
     * switching from preloading to no preloading. Otherwise, if the previous session had content,
     * it only tells the loader the content finished.
     */
    private void destroyContentAndAdsManagerIfApplicable(boolean enablePreloading) {
        if (mPlayState == PlayState.LOADED ||
                isChangingToNotUsingVideoDownloading(enablePreloading)) {
            destroyAndSetAdsManagerToNull();
        } else if (hasContent() &&
                mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
    }

    private boolean isChangingToNotUsingVideoDownloading(boolean enablePreloading) {
        return !enablePreloading &&
                mVideoDownloadBehaviour != null &&
                mVideoDownloadBehaviour instanceof PreloadingVideoBehaviour;
    }

    /**
     * contentComplete is sent whenever a loader exists, even when no manager was present.
     */
    private void destroyAndSetAdsManagerToNull() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        if (mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
    }

    /**
     * True for ERROR, LOADED, ATTEMPTING_PLAY, PLAYING and SHOWING_COMPANION.
     */
    private boolean hasContent() {
        return mPlayState != PlayState.NO_CONTENT && mPlayState != PlayState.LOADING;
    }


    /**
     * On failure the loader stays null, and canLoad, canShow, loadAd and showAd all check it
     * before doing anything.
     */
    private void createAdsLoader() {
        try {
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(mVideoAdViews.getContext());
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
        } catch (Exception e) {
            mAdsLoader = null;
            GoogleAdImplementationWrapper.log("ads loader could not be shown: " + e.getMessage());
        }
    }

    /**
     * User hits close icon on companion ad or back button
     */
    private void setCompanionClosingListeners() {
        setCloseButtonListener();
        setBackButtonListener();
    }

    private void setCloseButtonListener() {
        // The close button ends the session with event 8 whatever the state.
        mVideoAdViews.getButtonCloseCompanion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameAndSendAdSessionCompletedAdProviderEvent();
            }
        });
    }

    private void setBackButtonListener() {
        // Only the back key while a companion is shown is consumed. It acts on ACTION_DOWN but
        // also consumes the matching ACTION_UP, so neither reaches other handlers.
        mVideoAdViews.getVideoView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (mPlayState == PlayState.SHOWING_COMPANION &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        showGameAndSendAdSessionCompletedAdProviderEvent();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Shared by both closing listeners.
     */
    public void showGameAndSendAdSessionCompletedAdProviderEvent() {
        showGame(PlayState.NO_CONTENT);
        onAdProviderEvent(8, mMetaData);
    }



    private void createPlaybackVideo() {
        // This controller is passed as the listener that receives the retrieved video URL.
        mVideoPlayerWithAdPlayback = new GoogleAdVideoPlayerWithAdPlayback(new GoogleAdVideoPlayer(mVideoAdViews),
                mVideoAdViews.getAdUIContainer(),
                this);
        mVideoPlayerWithAdPlayback.init();
    }


    /**
     * Slot fields are replaced on each call; on a phone the portrait slot is 320x480 and the
     * landscape slot 480x320.
     */
    private ArrayList<CompanionAdSlot> createAndConfigureCompanionAdSlots() {
        ArrayList<CompanionAdSlot> companionSlots = new ArrayList<>();
        mCompanionAdSlotPortrait = mSdkFactory.createCompanionAdSlot();
        mCompanionAdSlotPortrait.setContainer(mVideoAdViews.getCompanionViewPortrait());
        mCompanionAdSlotPortrait.setSize(mCompanionWidth, mCompanionHeight);
        companionSlots.add(mCompanionAdSlotPortrait);
        mCompanionAdSlotLandscape = mSdkFactory.createCompanionAdSlot();
        mCompanionAdSlotLandscape.setContainer(mVideoAdViews.getCompanionViewLandscape());
        mCompanionAdSlotLandscape.setSize(mCompanionHeight, mCompanionWidth); //swapping height and width
        companionSlots.add(mCompanionAdSlotLandscape);
        return companionSlots;
    }

    private void setCompanionWidthAndHeight() {
        if (isTablet()) {
            mCompanionWidth = COMPANION_TABLET_WIDTH;
            mCompanionHeight = COMPANION_TABLET_HEIGHT;
        } else {
            mCompanionWidth = COMPANION_MOBILE_WIDTH;
            mCompanionHeight = COMPANION_MOBILE_HEIGHT;
        }
    }

    /**
     * Masks out the size bits of the screen layout; LARGE or any larger size counts as a tablet.
     */
    private boolean isTablet() {
        Configuration cfg = mVideoAdViews.getContext().getResources().getConfiguration();

        return (cfg.screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Any connected network counts as reachable; a null array or no connected entry returns false.
     */
    private boolean isInternetReachable() {
        ConnectivityManager cm =
                (ConnectivityManager) mVideoAdViews.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                if (ni.isConnected()) {
                    GoogleAdImplementationWrapper.log(" internet is reachable");
                    return true;
                }
            }
        }
        GoogleAdImplementationWrapper.log(" internet is NOT reachable");
        return false;
    }

    /**
     * Forwards events to the native callback wrapper, if one is set.
     */
    private void onAdProviderEvent(int adProviderEvent, String metaData) {
        if (mNativeCallbackWrapper != null) {
            mNativeCallbackWrapper.onAdProviderEvent(adProviderEvent, metaData);
        }
    }

    /**
     * Like events, errors are dropped silently when no wrapper has been set.
     */
    private void onAdProviderError(int adProviderErrorState, String errorType, int errorCode, String errorLog) {
        if (mNativeCallbackWrapper != null) {
            mNativeCallbackWrapper.onAdProviderError(adProviderErrorState, errorType, errorCode, errorLog);
        }
    }

    /**
     * Only the values are compared; ordinals are never used, so reordering does not change
     * getState.
     */
    private enum PlayState {
        ERROR,
        NO_CONTENT,
        LOADING,
        LOADED,
        ATTEMPTING_PLAY,
        PLAYING,
        SHOWING_COMPANION
    }
}
