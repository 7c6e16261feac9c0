package com.king.googlead;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the URL given as the first execute() argument into the cache dir, then reports the
 * file path or an error message to the listener on the UI thread.
 */
class DownloadVideoFromURL extends AsyncTask<String, Void, Void>
{
    private final int BUFFER_SIZE = 8192;
    private InputStream input;
    private String mFilepath = "";
    private OnVideoDownloadedListener mListener;
    private String error = "unknown error";
    private boolean isSuccess = false;
    private int progressPercentage = 0;
    private OutputStream output;
    private Context mContext;

    public interface OnVideoDownloadedListener
    {
        void onVideoDownloaded(String filepath);
        void onVideoDownloadError(String error);
    }

    DownloadVideoFromURL (Context ctx, OnVideoDownloadedListener listener)
    {
        mContext = ctx;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(String ... url_param)
    {
        try
        {
            URL url = new URL(url_param[0]);

            GoogleAdImplementationWrapper.log("url: " + url);

            // store the file in the cache dir
            mFilepath = mContext.getCacheDir() + "/videoAd." + MimeTypeMap.getFileExtensionFromUrl(url.toString());
            GoogleAdImplementationWrapper.log("Async DownloadFileFromURL: doInBackground: mFilepath with ext: " + mFilepath);

            // delete any previous download
            File f = new File(mFilepath);
            if (f.exists())
            {
                GoogleAdImplementationWrapper.log("file already exists, deleting");
                f.delete();
            }

            URLConnection connection = url.openConnection();
            connection.connect();
            // The reported length, or -1 when the server sends none (e.g. chunked transfer).
            int lengthOfFile = connection.getContentLength();

            // download the file; the stream is closed in finally
            this.input = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
            this.output = new FileOutputStream(mFilepath);

            byte data[] = new byte[BUFFER_SIZE];

            long total = 0;
            int count;
            while ((count = this.input.read(data)) != -1)
            {
                total += count;
                // Progress is known only with a reported length. Example: 4096 of 8192 bytes gives 50.
                if (lengthOfFile > 0)
                    progressPercentage = (int) ((total * 100) / lengthOfFile);
                GoogleAdImplementationWrapper.log("progress: " + progressPercentage);

                this.output.write(data, 0, count);
            }

            this.output.flush();

            // Success means the byte count reached the reported length, or the whole body was read
            // when no length was sent. A short body ends up in the error path with the default
            // "unknown error".
            if (lengthOfFile < 0 || progressPercentage == 100)
                isSuccess = true;
            else
                return null;
        }
        catch (Exception e)
        {
            // The exception message can be null, and that null is what the listener gets.
            error = e.getMessage();
            return null;
        }
        finally
        {
            try
            {
                if (this.output != null)
                    this.output.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                if (this.input != null)
                    this.input.close();
            }
            catch (Exception e)
            {
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        GoogleAdImplementationWrapper.log("onPostExecute");

        if (isSuccess)
        {
            GoogleAdImplementationWrapper.log("download success");
            mListener.onVideoDownloaded(mFilepath);
        }
        else
        {
            GoogleAdImplementationWrapper.log("Error: progress was " + progressPercentage + " onPostExecute");
            mListener.onVideoDownloadError(error);
        }
    }
}
