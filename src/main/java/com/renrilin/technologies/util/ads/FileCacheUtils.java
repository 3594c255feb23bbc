/*
 * Provides two kinds of storage. put and get serialize one object per name into private app files
 * under a fixed prefix. The download side fetches a fixed list of asset files into the cache
 * directory on background tasks. loadCommonFiles walks that list, skips names already present, and
 * starts one FileLoaderTask per missing file. Each task streams the response to disk and reports
 * on the main thread through a FileLoaderCallback; by default that callback only logs. exists,
 * getFile and the task all resolve paths through getFileCacheDir, so they agree on which directory
 * they use.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is used to write and read from disk
 */

public class FileCacheUtils
{
    private static final String LOGTAG = "FILEUTILS";
    /**
     * put and get both prepend this to the given name, so a round trip only works if both calls
     * pass the same name.
     */
    private static final String PREFIX = "com.renrilin.technologies.util.ads.FileCacheUtils";
    /**
     * The files fetched by loadCommonFiles. Each entry is both the suffix of its download URL and
     * its file name in the cache directory.
     */
    private static final String[] FILE_NAMES =

    new String[]
    {
        "keystore.bks",
        "ormma.js",
        "mraid.js",
        "btn_clozed_normal.png",
        "btn_clozed_presed.png",
        "sandpaper.png",
        "slider_btt.png",
        "slider_ltr.png",
        "slider_rtl.png",
        "slider_ttb.png",
        "bg_progress.png",
        "placeholder.png",
        "bg_progress_secondary.png"
    };

    /**
     * Default callback for the one-argument loadCommonFiles. It only logs through D, so nothing
     * appears unless debug is on.
     */
    private static final FileLoaderCallback FILE_LOADER_CALLBACK = new FileLoaderCallback()
    {
        @Override
        public void onSuccess(String filename)
        {
            D.d(LOGTAG, "Loading success..." + filename);
        }

        @Override
        public void onFailed(String filename)
        {
            D.d(LOGTAG, "Loading failed " + filename);
        }
    };

    public static synchronized void put(Object obj, String fileName, Context context)
    {
        String tempFileName = PREFIX + fileName;
        try
        {
            // A null object deletes the stored file instead of writing one, so a later get for the
            // same name returns null.
            if (obj == null)
            {
                context.deleteFile(tempFileName);
            }
            else
            {
                // MODE_PRIVATE overwrites any earlier content stored under this name.
                ObjectOutputStream stream = new ObjectOutputStream(context.openFileOutput(tempFileName, Context.MODE_PRIVATE));
                stream.writeObject(obj);
                stream.close();
            }
        }
        catch (IOException io)
        {
            D.d(LOGTAG, android.util.Log.getStackTraceString(io));
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when it holds a class not on the
     * classpath. These failures go straight to android.util.Log as warnings, not through D.
     */
    public static synchronized Object get(String fileName, Context context)
    {
        Object obj = null;
        String tempFileName = PREFIX + fileName;
        try
        {
            ObjectInputStream stream = new ObjectInputStream(context.openFileInput(tempFileName));
            obj = stream.readObject();
            stream.close();
        }
        catch (IOException e)
        {
            android.util.Log.w(LOGTAG, e.getMessage());
        }
        catch (ClassNotFoundException e2)
        {
            android.util.Log.w(LOGTAG, e2.getMessage());
        }
        return obj;
    }

    public static synchronized File getFileCacheDir(Context context)
    {
        // External cache is used only when storage is mounted and getExternalCacheDir is non-null.
        // If the storage state changes between calls, files written in one directory are not found
        // through the other.
        boolean writeToExternalStorage = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null;

        if (writeToExternalStorage)
        {
            return context.getExternalCacheDir();
        }
        else
        {
            return context.getCacheDir();
        }
    }

    public static synchronized void loadCommonFiles(Context context)
    {
        loadCommonFiles(context, FILE_LOADER_CALLBACK);
    }

    public static synchronized void loadCommonFiles(Context context, FileLoaderCallback callback)
    {
        D.d(LOGTAG, "load common files");
        for (String fileName : FILE_NAMES)
        {
            // A file already on disk is never fetched again by this loop.
            if (!exists(fileName, context))
            {
                D.d(LOGTAG, "Loading -> " + fileName);
                // Each download runs on its own AsyncTask, so the loop returns before any download
                // finishes and callbacks arrive later on the main thread.
                loadCommonFile(fileName, context, callback);
            }
        }
    }

    public static boolean exists(String filename, Context context)
    {
        return new File(getFileCacheDir(context) + "/" + filename).exists();
    }

    public static synchronized void loadCommonFile(String filename, Context context, FileLoaderCallback callback)
    {
        // The download URL is the fixed base followed by the file name; for example "mraid.js" is
        // fetched from that base plus "mraid.js".
        loadFile(filename, "https://files.example/" + filename, context, callback);
    }

    public static synchronized void loadFile(String filename, String url, Context context, FileLoaderCallback callback)
    {
        FileLoaderTask loader = new FileLoaderTask(context, callback);
        // AsyncTask requires execute to be called on the main thread. The parameters go in as file
        // name then URL, which doInBackground reads as params[0] and params[1].
        loader.execute(filename, url);
    }

    public static synchronized File getFile(String name, Context context)
    {

        D.d("ExampleSDK", "Loading  from cache");
        // The returned File may not exist; check exists before reading it.
        return new File(getFileCacheDir(context) + "/" + name);
    }

    /**
     * Downloads one file. It returns the file name after a complete copy or after an exception. It
     * returns null on a non-200 response or when cancelled.
     */
    private static class FileLoaderTask extends AsyncTask<String, Void, String>
    {
        private Context mContext;
        private FileLoaderCallback mCallback;

        public FileLoaderTask(Context context, FileLoaderCallback callback)
        {
            mContext = context;
            mCallback = callback;
        }

        @Override
        protected String doInBackground(String... params)
        {
            String filename = params[0];
            String url = params[1];
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try
            {
                URL urL = new URL(url);
                connection = (HttpURLConnection) urL.openConnection();
                connection.connect();
                // Any status other than 200 returns null before an output file is created.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    inputStream = connection.getInputStream();
                    // Opening the output creates or truncates the cache file before any bytes
                    // arrive.
                    outputStream = new FileOutputStream(getFileCacheDir(mContext) + "/" + filename);

                    int count = 0;
                    byte data[] = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1.
                    while ((count = inputStream.read(data)) != -1)
                    {
                        // stop when the task is cancelled
                        if (isCancelled())
                        {
                            inputStream.close();
                            return null;
                        }
                        outputStream.write(data, 0, count);
                    }
                }
                else
                {
                    return null;
                }
            }
            catch (Exception e)
            {
                android.util.Log.e(LOGTAG, "Unable to load file " + filename);
                // A partly written file is deleted, so it is fetched again later. Returns the name,
                // not null. onPostExecute then decides success only by whether the file exists on
                // disk.
                new File(getFileCacheDir(mContext) + "/" + filename).delete();
                return filename;
            }
            finally
            {
                // Runs on every exit path, including the early returns. Errors while closing are
                // ignored.
                try
                {
                    if (outputStream != null)
                    {
                        outputStream.close();
                    }
                    if (inputStream != null)
                    {
                        inputStream.close();
                    }
                }
                catch (IOException e)
                {
                }

                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            // Reached after a full copy. onPostExecute still checks that the file exists before it
            // reports success.
            return filename;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Only a non-200 response reaches here as null, because a cancelled task gets
            // onCancelled instead; it reports onFailed without a name. For a name, success depends
            // only on whether the file is on disk, so the exception path, which deleted its file,
            // ends in onFailed(name).
            if (result == null)
            {
                mCallback.onFailed(null);
            }
            else
            {
                File file = new File(getFileCacheDir(mContext) + "/" + result);
                if (file.exists())
                {
                    mCallback.onSuccess(result);
                }
                else
                {
                    mCallback.onFailed(result);
                }
            }
        }
    }

    /**
     * Implement this interface to get callback about file loading.
     */
    public interface FileLoaderCallback
    {

        /**
         * Downloading file success.
         */
        public void onSuccess(String filename);

        /**
         * Downloading file failed.
         */
        public void onFailed(String filename);
    }
}
