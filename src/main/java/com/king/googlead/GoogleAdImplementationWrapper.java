/*
 * Bridges the ad-provider interface to a GoogleAdVideoPlayerController and forwards each
 * controller call to the UI thread through the activity held by VideoAdViews. The constructor only
 * posts the setup work. The controller therefore stays null until that runnable runs, or for good
 * if setup throws, so every public method checks for null first. load is the only place that sets
 * mMeetsMinVersion, and show and the focus handlers also require it, so they do nothing until load
 * has passed the OS check. The posted work is never awaited: load and show return true as soon as
 * the runnable is queued.
 */
package com.king.googlead;

import android.os.Build;

import com.king.adprovider.AdProviderNativeCallbackWrapper;
import com.king.adprovider.AdProviderWrapper;

public class GoogleAdImplementationWrapper implements AdProviderWrapper
{
    private VideoAdViews mVideoAdViews;
    private GoogleAdVideoPlayerController mGoogleAdVideoPlayerController;
    /**
     * Stays false until load runs checkMinVersion; show, appGotFocus and appLostFocus return early
     * while it is false.
     */
    private boolean mMeetsMinVersion = false;

    public GoogleAdImplementationWrapper(VideoAdViews videoAdViews)
    {
        mVideoAdViews = videoAdViews;

        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                log( "GoogleAdImplementationWrapper: setup() run" );
                try
                {
                    // views are set up on the UI thread
                    mVideoAdViews.setUp();

                    mGoogleAdVideoPlayerController = new GoogleAdVideoPlayerController(mVideoAdViews);
                }
                catch (Exception e)
                {
                    log("cannot init IMA - no ads");
                    // Any failure during view or controller setup leaves the controller null, so
                    // every later call becomes a no-op, a false result or state 0.
                    mGoogleAdVideoPlayerController = null;
                }
            }
        };

        mVideoAdViews.getActivity().runOnUiThread(myRunnable);

    } // constructor

    public static void log(String s)
    {
    }

    @Override
    public void setup(long nativeListenerCallbackWrapper)
    {
        // The posted constructor work may not have run yet when setup is called; in that case this
        // call attaches no native callback.
        if (mGoogleAdVideoPlayerController != null)
        {
            log("GoogleAdImplementationWrapper: setup()");
            mGoogleAdVideoPlayerController.setGameListenerCallbackWrapper(new AdProviderNativeCallbackWrapper(nativeListenerCallbackWrapper));
        }
    }

    @Override
    public boolean load(final String incompleteAdTagUrl, final int bitRate, final boolean isVideoDownloadEnabled, float minOsVersion)
    {
        boolean loadedAdSuccessfully = false;
        // The float is cast to int, which truncates it, so a minimum of 21.7 is checked as 21.
        mMeetsMinVersion = checkMinVersion( (int) minOsVersion );

        if (mGoogleAdVideoPlayerController == null || !mMeetsMinVersion )
            return false;

        if (!mGoogleAdVideoPlayerController.canLoad())
        {
            log("GoogleAdImplementationWrapper: cannot load");
            return false;
        }

        log("GoogleAdImplementationWrapper: load(" + incompleteAdTagUrl + "\n , " + bitRate + ", " + isVideoDownloadEnabled + ")");
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mGoogleAdVideoPlayerController.loadAd(incompleteAdTagUrl, bitRate, isVideoDownloadEnabled);
            }
        };
        mVideoAdViews.getActivity().runOnUiThread(myRunnable);
        // True means only that loadAd was queued on the UI thread, not that an ad has loaded; the
        // actual progress shows through getState.
        loadedAdSuccessfully = true;

        return loadedAdSuccessfully;
    }

    @Override
    public int getState()
    {
        // 0 is returned when there is no controller; any other value comes from the controller
        // itself.
        int state = mGoogleAdVideoPlayerController == null ? 0 : mGoogleAdVideoPlayerController.getState();

        return state;
    }

    @Override
    public boolean show()
    {
        boolean showReturn = false;
        if (mGoogleAdVideoPlayerController == null || !mMeetsMinVersion)
            return false;

        if (!mGoogleAdVideoPlayerController.canShow())
        {
            log("GoogleAdImplementationWrapper: cannot show");
            return false;
        }

        log("GoogleAdImplementationWrapper: show()");
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mGoogleAdVideoPlayerController.showAd();
            }
        };
        mVideoAdViews.getActivity().runOnUiThread(myRunnable);
        showReturn = true;

        return showReturn;
    }

    @Override
    public void reset()
    {
        // Unlike load, show and the focus handlers, reset does not require mMeetsMinVersion, so it
        // unloads even when the OS check failed or load was never called.
        if ( mGoogleAdVideoPlayerController != null )
        {
            log("GoogleAdImplementationWrapper: reset()" + ": *** RESETTING!");
            Runnable myRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    mGoogleAdVideoPlayerController.unload();
                }
            };
            mVideoAdViews.getActivity().runOnUiThread(myRunnable);
        }
    }

    @Override
    public void appGotFocus()
    {
        if ( mGoogleAdVideoPlayerController == null || !mMeetsMinVersion )
            return;

        log("GoogleAdImplementationWrapper: appGotFocus()");
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                mGoogleAdVideoPlayerController.resume();
            }
        };
        mVideoAdViews.getActivity().runOnUiThread(myRunnable);
    }

    @Override
    public void appLostFocus()
    {
        if ( mGoogleAdVideoPlayerController == null || !mMeetsMinVersion )
            return;

        log("GoogleAdImplementationWrapper appLostFocus");
        Runnable myRunnable = new Runnable()

        {
            @Override
            public void run()
            {
                mGoogleAdVideoPlayerController.pause();
            }
        };
        mVideoAdViews.getActivity().runOnUiThread(myRunnable);
    }

    private boolean checkMinVersion (int minOsVersion)
    {
        boolean meetsMinVersion = false;

        try
        {
            int currentapiVersion = Build.VERSION.SDK_INT;

            log("detected os version " + currentapiVersion + " and comparing against " + minOsVersion);

            // A minimum of 0 or below means no limit. Example: a minimum of 21 on SDK 19 fails,
            // while SDK 23, or a minimum of 0, passes.
            if (minOsVersion > 0 && currentapiVersion < minOsVersion)
                log( "not setting up ads" );
            else
                meetsMinVersion = true;
        }
        catch ( Exception e )
        {
            log(" exception trying to get admarket min os version - not setting up ads");
        }

        return meetsMinVersion;
    }

}
