/*
 * Logs and forwards the game activity's results, intents and lifecycle events to the game. Each
 * incoming intent is logged extra by extra, mapped to a short URL when it carries the expected
 * Tencent or WeChat extras, and then, if a view exists, handed to OpenUrlSystem and TencentLib on
 * the game thread. Resume and destroy go straight to TencentLib on the calling thread.
 */
package com.king.tencent;

import android.content.Intent;
import android.os.Bundle;

import com.king.core.GameActivityListener;
import com.king.core.GameLib;
import com.king.core.GameView;
import com.king.core.openurlsystem.OpenUrlSystem;

import java.util.Iterator;
import java.util.Set;

public class GameActivityTencentListener implements GameActivityListener {
    
    private final GameView mView;
    private static final String TAG = "FictionFactory";

    public GameActivityTencentListener(GameView view) {
        GameLib.logInfo(TAG, "GameActivityTencentListener Started.");
        mView = view;
    }

    // Dump an intent
    public void dumpIntent(Intent i){
        if (i != null) {
            Bundle bundle = i.getExtras();
            // An intent with no extras gives a null bundle, so nothing is logged for it.
            if (bundle != null) {
              GameLib.logInfo(TAG, "Dumping received intent:");
              Set<String> keys = bundle.keySet();
              Iterator<String> it = keys.iterator();
              while (it.hasNext()) {
                String key = it.next();
                GameLib.logInfo(TAG, "[" + key + "=" + bundle.get(key) + "]");
              }
            }
          }
    }

    public void onGameActivityResult(int requestCode, int resultCode, Intent data) {
        dumpIntent(data);
    }      

    public void onGameActivityIntent(Intent intent) {
        dumpIntent(intent);

        // The URL is final so the game-thread task can capture it.
        final String url = tencentUrlFromIntent(intent);
        if ( url != null ) {
            GameLib.logInfo(TAG, "Handling tencent url: " + url);
            
            if(mView != null) {
                mView.runOnGameThread(new Runnable() {
                    public void run() {
                        GameLib.logInfo(TAG, "Running OpenUrlSystem.onURLOpen on UI thread, url " + url);
                        OpenUrlSystem.onURLOpen(url);
                    }
                });
            }
        }

        // This runs whether or not a URL was found, so every intent, even a null one, reaches
        // TencentLib when a view exists.
        if(mView != null) {
            mView.runOnGameThread(new Runnable() {
                public void run() {
                    GameLib.logInfo(TAG, "Running WGPlatform.handleCallback on UI thread");
                    TencentLib.onActivityIntent(intent);
                }    
            });
        }
    }    

    @Override
    public void onGameActivityResume() {
        TencentLib.onResume();
    }

    @Override
    public void onGameActivityDestroy() {
        TencentLib.onDestroy();
    }
    
    private String tencentUrlFromIntent(Intent intent) {
        if (intent != null) {
            // A missing key reads as 0. The launch key is checked first, so an intent carrying
            // both extras maps to "tencent".
            int launchKey = intent.getIntExtra("fling_action_key", 0);
            String wxCallback = intent.getStringExtra("wx_callback");
            if (launchKey != 0) {
                return "tencent";
            } else if (wxCallback != null && wxCallback.equals("onReq")) {
                return "wx";
            }
        }
        return null;
    }
}
