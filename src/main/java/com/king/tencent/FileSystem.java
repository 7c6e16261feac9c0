package com.king.tencent;

import android.content.Context;

import java.io.File;

public class FileSystem {
    private Context mContext;
    
    public FileSystem(Context context)
    {
        mContext = context;
    }

    public String getExternalCacheDirectory() {
        File path = mContext.getExternalCacheDir();
        // Without external storage the platform gives no directory, so the internal cache is used.
        if (path == null)
            path = mContext.getCacheDir();
        // The returned path always ends with a slash, so callers can append a file name directly.
        return path.getAbsolutePath() + "/";
    }
}
