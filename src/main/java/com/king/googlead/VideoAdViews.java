/*
 * Builds and switches the view layers for a video ad shown over a GL game view. The game view sits
 * at index 0 of a FrameLayout. Above it is a full-screen RelativeLayout that holds the ad UI
 * container with the video view, plus a companion layer with portrait and landscape slots and a
 * close button. Public methods switch between showing the game, the video and the companions.
 * While companions are shown, one slot is visible, chosen by the configuration orientation, and an
 * OrientationEventListener keeps checking that orientation.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VideoAdViews {

    private GLSurfaceView mGameView;
    private ViewGroup mAdUIContainer;
    /**
     * Set to the parent of the portrait slot, which is the companion layer; its size is the area
     * that setCompanionScales fits the slots into.
     */
    private ViewGroup mCompanionParentView;
    private ImageButton mButtonCloseCompanion;
    private ViewGroup mCompanionViewPortrait;
    private ViewGroup mCompanionViewLandscape;
    private MyVideoView mVideoView;
    private Context mContext;
    private FrameLayout mFrameLayout;
    /**
     * Portrait flag from the last configuration check; it picks which slot is visible and which
     * branch of the scaling math runs.
     */
    private boolean mIsPortrait;
    /**
     * updateCompanionViews does nothing while this is false, so the slots stay hidden.
     */
    private boolean mIsDisplayingCompanions = false;
    private OrientationEventListener mOrientationEventListener;
    private Activity mActivity;

    /**
     * fl may be null; setUp then creates a FrameLayout and makes it the activity's content view.
     */
    public VideoAdViews(Activity a, FrameLayout fl, GLSurfaceView gameView){
        this.mActivity = a;
        this.mGameView = gameView;
        this.mContext = a;
        this.mFrameLayout = fl;
    }

    /**
     * Order matters: the video view must exist before createViews puts it into the ad UI
     * container, and createViews must run before updateOrientation, which needs the companion
     * views. The orientation listener exists before createViews, which turns it off until
     * companions are shown.
     */
    public void setUp(){
        mVideoView = new MyVideoView(mActivity);
        mFrameLayout = addGameViewToFrameLayout(mFrameLayout);
        createOrientationListener();
        createViews(mFrameLayout, R.drawable.companion_close_button_icon);
        updateOrientation();
        GoogleAdImplementationWrapper.log("VideoAdViews setup completed");
    }

    public void requestVideoFocus(){
        GoogleAdImplementationWrapper.log("request video focus");
        mVideoView.requestFocus();
    }

    public void wakeGameViewAndBringToFront(){
        // Makes the game visible and moves it to the front of its FrameLayout; the video and
        // companion views are not hidden here.
        mGameView.setVisibility(View.VISIBLE);
        mGameView.bringToFront();
        mGameView.requestLayout();
        mGameView.invalidate();
    }

    public void bringVideoToFront(){
        // bringToFront only reorders the video view within its own parent, the ad UI container,
        // and the game view is hidden so it does not show through.
        mVideoView.bringToFront();
        mVideoView.requestLayout();
        mVideoView.invalidate();
        mGameView.setVisibility(View.INVISIBLE);
    }

    public void wakeVideoView(){
        mVideoView.setVisibility(View.VISIBLE);
    }

    public void hideVideoAndCompanionsView(){
        mVideoView.setVisibility(View.INVISIBLE);
        mButtonCloseCompanion.setVisibility(View.INVISIBLE);
        mCompanionViewPortrait.setVisibility(View.INVISIBLE);
        mCompanionViewLandscape.setVisibility(View.INVISIBLE);
        // A transparent background lets the game view show through the companion layer once the
        // slots are hidden.
        mCompanionParentView.setBackgroundColor(Color.TRANSPARENT);
        mIsDisplayingCompanions = false;
        // Orientation only matters while companions are shown; showCompanionAds listens again.
        mOrientationEventListener.disable();
    }

    public void showCompanionAds(){
        // The orientation is refreshed before scaling, because setCompanionScales branches on
        // mIsPortrait. The flag is set before updateCompanionViews, which would otherwise return
        // early, as it does inside updateOrientation here.
        mOrientationEventListener.enable();
        updateOrientation();
        setCompanionScales();
        mIsDisplayingCompanions = true;
        mCompanionParentView.setBackgroundColor(Color.BLACK);
        mButtonCloseCompanion.setVisibility(View.VISIBLE);
        updateCompanionViews();
    }

    /**
     * Changes only which slot is visible, and only while companions are shown; the scales are not
     * recomputed.
     */
    public void setIsPortrait(boolean isPortrait) {
        this.mIsPortrait = isPortrait;
        updateCompanionViews();
    }

    public MyVideoView getVideoView(){
        return this.mVideoView;
    }

    public ViewGroup getAdUIContainer(){
        return this.mAdUIContainer;
    }

    public ViewGroup getCompanionViewPortrait(){
        return this.mCompanionViewPortrait;
    }

    public ViewGroup getCompanionViewLandscape(){
        return this.mCompanionViewLandscape;
    }

    public GLSurfaceView getGameView(){
        return this.mGameView;
    }

    public ImageButton getButtonCloseCompanion() {
        return mButtonCloseCompanion;
    }

    public Context getContext(){
        return mContext;
    }

    public Activity getActivity(){
        return mActivity;
    }

    /**
     * The slots and the close button must exist before the slot parent is built from them, and the
     * ad UI container must exist before the overlay takes it. The final hide call starts
     * everything hidden and turns off the orientation listener.
     */
    private void createViews(FrameLayout frameLayout, int buttonCloseImgID){
        createCompanionViews();
        createAdUiContainer();
        createCompanionCloseButton(buttonCloseImgID);
        RelativeLayout companionAdSlotParent = createCompanionAdSlotParent();
        createVideoOverlayAndAddCompanions(companionAdSlotParent, frameLayout);
        hideVideoAndCompanionsView();
    }

    private FrameLayout addGameViewToFrameLayout(FrameLayout frameLayout) {

        // The cast requires any current parent of the game view to be a FrameLayout; the view is
        // detached first because a view can have only one parent.
        FrameLayout parent = (FrameLayout) mGameView.getParent();

        if (parent != null) {
            parent.removeView(mGameView);
        }

        if (frameLayout == null) {
            frameLayout = new FrameLayout(mActivity);
            mActivity.setContentView(frameLayout);
        }
        // Index 0 keeps the game view beneath the overlay that createViews adds later.
        frameLayout.addView(mGameView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;

    }

    private void createVideoOverlayAndAddCompanions(RelativeLayout companions,
                                                    FrameLayout parent) {

        RelativeLayout rl = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.setLayoutParams(params);
        rl.setId(2);
        rl.addView(mAdUIContainer);
        // The companion layer is added after the ad UI container, so it draws above the video.
        rl.addView(companions);
        parent.addView(rl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCompanionParentView = (ViewGroup) mCompanionViewPortrait.getParent();
    }

    private RelativeLayout createCompanionAdSlotParent(){
        RelativeLayout companionAdSlotParent = new RelativeLayout(mActivity);
        companionAdSlotParent.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams companionAdSlotParent_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        companionAdSlotParent.setLayoutParams(companionAdSlotParent_LayoutParams);
        companionAdSlotParent.addView(mCompanionViewPortrait);
        companionAdSlotParent.addView(mCompanionViewLandscape);
        companionAdSlotParent.addView(mButtonCloseCompanion);
        return companionAdSlotParent;
    }

    private void createCompanionViews(){
        mCompanionViewPortrait = createEndcardRL();
        mCompanionViewLandscape = createEndcardRL();
    }

    private void createAdUiContainer(){
        mAdUIContainer = new RelativeLayout(mActivity);
        ViewGroup.LayoutParams adUIContainer_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mAdUIContainer.setLayoutParams(adUIContainer_LayoutParams);
        RelativeLayout.LayoutParams videoRL_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoRL_LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The video view fills the container and is centered in it.
        videoRL_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        mVideoView.setLayoutParams(videoRL_LayoutParams);
        mAdUIContainer.addView(mVideoView);
    }

    private void createCompanionCloseButton(int buttonCloseImgID){
        mButtonCloseCompanion = new ImageButton(mActivity);
        // Converts 48 dp into pixels for a square button: at a density of 2.0 this gives 96
        // pixels.
        int sizeInPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48,
                mActivity.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams closeBtn_LayoutParams = new RelativeLayout.LayoutParams(sizeInPixels, sizeInPixels);
        closeBtn_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mButtonCloseCompanion.setLayoutParams(closeBtn_LayoutParams);
        mButtonCloseCompanion.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Drawable btnImg= mActivity.getResources().getDrawable( buttonCloseImgID );
        mButtonCloseCompanion.setImageDrawable(btnImg);
        // Clearing the background resource removes the default button background, so only the icon
        // is drawn.
        mButtonCloseCompanion.setBackgroundResource( 0 );

    }

    private void createOrientationListener() {
        mOrientationEventListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                // The sensor angle is ignored; the orientation is read again from the
                // configuration instead.
                updateOrientation();
            }
        };
        // Enabled here, but createViews disables it right away through hideVideoAndCompanionsView.
        mOrientationEventListener.enable();
    }

    private void updateCompanionViews(){

        // Returns early while companions are not shown, or before setUp has created the slots.
        if(!mIsDisplayingCompanions || mCompanionViewPortrait==null || mCompanionViewLandscape==null){
            return;
        }

        if(mIsPortrait) {
            mCompanionViewPortrait.setVisibility(View.VISIBLE);
            mCompanionViewLandscape.setVisibility(View.INVISIBLE);
        }else {
            mCompanionViewPortrait.setVisibility(View.INVISIBLE);
            mCompanionViewLandscape.setVisibility(View.VISIBLE);
        }
    }

    private void setCompanionScales(){

        float scalePortrait;
        float scaleLandscape;

        if(mIsPortrait) {
            // Each slot is fitted into the parent with its aspect ratio kept, using the smaller of
            // the width and height ratios. For the slot that does not match the current
            // orientation, the parent's width and height are swapped. Example: a portrait parent
            // of 1080x1920 with a 540x800 portrait slot gives min(2.0, 2.4) = 2.0, and a landscape
            // slot of 800x540 gives min(1920/800, 1080/540) = 2.0.
            float calc1 = (float) mCompanionParentView.getWidth() / mCompanionViewPortrait.getWidth();
            float calc2 = (float) mCompanionParentView.getHeight() / mCompanionViewPortrait.getHeight();
            scalePortrait = Math.min(calc1, calc2);
            calc1 = (float) mCompanionParentView.getHeight() / mCompanionViewLandscape.getWidth();
            calc2 = (float) mCompanionParentView.getWidth() / mCompanionViewLandscape.getHeight();
            scaleLandscape = Math.min(calc1,calc2);
        }else {
            float calc1 = (float) mCompanionParentView.getHeight() / mCompanionViewPortrait.getWidth();
            float calc2 = (float) mCompanionParentView.getWidth() / mCompanionViewPortrait.getHeight();
            scalePortrait = Math.min(calc1, calc2);
            calc1 = (float) mCompanionParentView.getWidth() / mCompanionViewLandscape.getWidth();
            calc2 = (float) mCompanionParentView.getHeight() / mCompanionViewLandscape.getHeight();
            scaleLandscape = Math.min(calc1,calc2);
        }

        mCompanionViewPortrait.setScaleX(scalePortrait);
        mCompanionViewPortrait.setScaleY(scalePortrait);
        mCompanionViewLandscape.setScaleX(scaleLandscape);
        mCompanionViewLandscape.setScaleY(scaleLandscape);
    }

    private ViewGroup createEndcardRL(){

        RelativeLayout endcardRL = new RelativeLayout(mActivity);
        // Each slot wraps its content and is centered in the companion layer, so the scale factors
        // work on its natural size.
        RelativeLayout.LayoutParams endcardRL_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        endcardRL_LayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        endcardRL_LayoutParams.addRule(RelativeLayout.RIGHT_OF);
        endcardRL.setLayoutParams(endcardRL_LayoutParams);
        endcardRL.setGravity(Gravity.CENTER);
        return endcardRL;

    }

    private void updateOrientation() {
        // Any orientation other than portrait, such as square or undefined, is treated as
        // landscape.
        boolean isPortrait = mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        setIsPortrait(isPortrait);
    }

}
