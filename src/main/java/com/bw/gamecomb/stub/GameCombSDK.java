/*
 * Defines the SDK calls a game makes (init, login, logout, payment, exit prompt and activity
 * lifecycle hooks) and picks one concrete implementation at run time. getInstance() builds the
 * implementation class name from SdkConfig.sdk_package and keeps the first object it gets for
 * every later call, falling back to TestImpl if loading fails. Splash logos flow from a subclass's
 * getLogoList() through getLogoBitmap(). Its iterator loads, crops and scales each image on first
 * access via loadScaledBitmap(). Outcomes go back to the game through Callback.onFinished, where
 * the shown code uses 0 for success or confirmation and 1 for cancel.
 */
package com.bw.gamecomb.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bw.gamecomb.stub.impl.SdkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * Entry point of the GameComb SDK.
 * getInstance() loads the implementation named by SdkConfig,
 * or falls back to the test stub when it cannot be loaded.
 */
public abstract class GameCombSDK {
    /**
     * Pay type codes passed to startPayment; TestImpl reports KEY_PAYMENT_PAYTYPE_ALL as its
     * supported value from init.
     */
    public static final int KEY_PAYMENT_PAYTYPE_SMS = 0;
    public static final int KEY_PAYMENT_PAYTYPE_ONLINE = 0x01;
    public static final int KEY_PAYMENT_PAYTYPE_ALL = 0x02;
    
    public static final int ORIENTATION_PORTRAIT = 0x01;
    public static final int ORIENTATION_LANDSCAPE = 0x02;
    
    private static GameCombSDK instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. The class loaded is
     * com.bw.gamecomb.<lowercased sdk_package>.GameCombSDKSub and needs a public no-argument
     * constructor. Any Exception or Error while loading, instantiating or casting it puts TestImpl
     * in its place. The chosen object is never replaced afterwards.
     */
    public static final synchronized GameCombSDK getInstance() {
        if (instance == null) {
            try {
                String impl_full_class = "com.bw.gamecomb."+SdkConfig.sdk_package.toLowerCase()+".GameCombSDKSub";
                Log.i("GCSDK", "Load Impl<"+impl_full_class+">");
                instance = (GameCombSDK) Class.forName(impl_full_class).newInstance();
            } catch (Exception e) {
                instance = new TestImpl();
            } catch (NoClassDefFoundError e) {
                instance = new TestImpl();
            } catch (Error e) {
                instance = new TestImpl();
            }
        }
        return instance;
    }

    public abstract String getChannelId();

    protected abstract List<LogoBitmap> getLogoList(Activity curActivity);

    /**
     * Center-crops the asset image to the screen's aspect ratio, then scales it to the full screen
     * size. Example: a 1000x1000 image on a 1080x1920 screen has ratio 1 > 0.5625, so startX =
     * 1000 - 1080*1000/1920 = 437.5. The crop then starts at x 437>>1 = 218, is 562 wide and full
     * height, and is scaled to 1080x1920. Equal ratios crop nothing.
     */
    protected Bitmap loadScaledBitmap(Context context, String logoName) throws IOException {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics dm = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float screenRatio = screenWidth / screenHeight;
        float startX = 0;
        float startY = 0;

        InputStream logoStream = context.getAssets().open(logoName);
        Bitmap basebp;
        try {
            basebp = BitmapFactory.decodeStream(logoStream);
        } finally {
            logoStream.close();
        }
        float basewidth = basebp.getWidth();
        float baseheight = basebp.getHeight();
        float baseratio = basewidth / baseheight;
        if (baseratio > screenRatio) {
            startX = (basewidth - (screenWidth * baseheight / screenHeight));
        } else if (baseratio < screenRatio) {
            startY = (baseheight - (screenHeight * basewidth / screenWidth));
        }
        // Each cast to int happens before its shift, so half of the excess is trimmed from each
        // side, rounding down.
        basebp = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(basebp, (int) startX >> 1, (int)startY >> 1, (int)(basewidth - startX), (int)(baseheight - startY)),
                (int)screenWidth, (int)screenHeight, true);
        return basebp;
    }

	/**
	 * Returns null when the subclass supplies no logo list. getLogoList() is called twice, once
	 * for the test and once for the iterator, so a subclass that builds a new list on each call is
	 * iterated over that second list.
	 */
	public Iterator<LogoBitmap> getLogoBitmap(final Activity curActivity) {
        if (getLogoList(curActivity) == null) {
            return null;
        } else {
            return new Iterator<LogoBitmap>() {
                final Iterator<LogoBitmap> logoIterator = getLogoList(curActivity).iterator();

                @Override
                public boolean hasNext() {
                    return logoIterator.hasNext();
                }

                @Override
                public LogoBitmap next() {
                    // Bitmaps are loaded lazily and stored on the LogoBitmap, so a later pass over
                    // the same objects reuses them. On IOException the entry is still returned,
                    // with its bitmap left null.
                    LogoBitmap lb = logoIterator.next();
                    try {
                        if (lb.bitmap == null) {
                            lb.bitmap = loadScaledBitmap(curActivity, lb.LogoName);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return lb;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("This logo list is readonly.");
                }

            };
        }
    }
 
    public abstract void init(Activity curActivity, final String jsonParams, int orientation, final Callback cb);

    public abstract void onActivityResult(Activity curActivity, int requestCode, int resultCode, Intent data);

    public abstract void onCreate(Activity curActivity);

    public abstract void onDestory(Activity curActivity);

    public abstract void onNewIntent(Activity curActivity, Intent newIntent);

    public abstract void onPause(Activity curActivity);

    public abstract void onRestart(Activity curActivity);

    public abstract void onResume(Activity curActivity);

    public abstract void onStart(Activity curActivity);

    public abstract void onStop(Activity curActivity);

    /**
     * Shows nothing when exitCallback is null. The dialog cannot be cancelled, so one of the two
     * buttons must be pressed. Exit reports code 0 and continue reports code 1, both with empty
     * strings.
     */
    public void openExitPopup(Activity curActivity, final Callback exitCallback) {
        if (exitCallback != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
            builder.setCancelable(false).setTitle("请确认").setMessage("请确认是否要退出游戏？")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallback.onFinished(0, "", "");
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallback.onFinished(1, "", "");
                    }
                });
            builder.create().show();
        }
    }

    public abstract void setLogoutCallback(final Callback logoutCallback);

    public abstract void startLogin(Activity curActivity, final Callback loginCallback);

    public abstract void startLogout(Activity curActivity, final Callback logoutCallback);

    public abstract void startPayment(Activity curActivity, final int amount, final String prodId, final String cpOrderId, final String cpExt, final int paytype, final Callback paymentCallback);
}
