/*
 * Turns drawable resources into image files under the cache directory's "static_assets" folder, so
 * loaders that work from file paths can read them. Callers register a path with a resource id and
 * then call load. The first load of a registered path starts a copy task, and later loads of that
 * path join its callback set. In onPostExecute the task marks the path ready and calls every
 * waiting callback, and loads after that call back at once. The maps are plain HashMaps. The
 * background step touches only the file, and all map access happens in register, load and
 * onPostExecute, which AsyncTask runs on the main thread.
 */
package com.amazon.tv.caltrain.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;

/**
 * ResourceImageLoader
 * Stages drawable resources to image files in the cache directory, so that
 * loaders working from file paths can load them.
 */

public class ResourceImageLoader {
    private static final String TAG = ResourceImageLoader.class.getSimpleName();
    private static ResourceImageLoader sInstance;
    /**
     * Registered path to its resource id and ready flag.
     */
    private final Map<String, ResourceImageData> mRegisteredImages = new HashMap<>();
    /**
     * Callbacks waiting on a path; an entry exists only while a copy task for that path is
     * running.
     */
    private final Map<String, Set<Callback>> mRequests = new HashMap<>();
    private final Executor mExecutor;
    private final Context mContext;
    private final String mResourceImageDir;

    /**
     * Constructs a resource image loader.
     */
    public ResourceImageLoader(Context context) {
        mContext = context;
        mResourceImageDir = new File(mContext.getCacheDir(), "static_assets").getPath();
        mExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    }

    private String getResourceImageDir() {
        return mResourceImageDir;
    }

    public String getPath(String name) {
        return getPath(name, "");
    }

    public String getPath(String name, String version) {
        // The version is appended with no separator; name "logo.png" and version "2" give
        // "<cache>/static_assets/logo.png2".
        return getResourceImageDir() + File.separator + name + version;
    }

    public boolean isResourceImage(String imagePath) {
       // A plain string prefix test, so any path starting with the folder path counts, whether or
       // not it was registered.
       return imagePath.startsWith(mResourceImageDir);
    }

    public void register(String path, int resourceId) {
        ResourceImageData prevResourceImageData = mRegisteredImages.get(path);

        // A different id for a known path is logged and ignored. The same id replaces the entry
        // with a fresh one whose ready flag is false, so the next load runs a task again, which
        // keeps an existing file.
        if (prevResourceImageData != null && prevResourceImageData.resourceId != resourceId) {
            Log.e(TAG, "Invalid ResourceImageLoader.register() call.");
            return;
        }

        mRegisteredImages.put(path, new ResourceImageData(resourceId));
    }

    public State getImageState(String path) {
        ResourceImageData resourceImageData = mRegisteredImages.get(path);
        return resourceImageData == null ? State.UNREGISTERED : resourceImageData.ready ? State.READY : State.REGISTERED;
    }

    public void load(String path, Callback callback) {
        State imageState = getImageState(path);

        if (imageState == State.UNREGISTERED ) {
            throw new RuntimeException("Bad request to ResourceImageLoader.load()");
        } else if (imageState == State.REGISTERED) {
            Set<Callback> callbacks = mRequests.get(path);

            // Joining the set means each distinct callback is called once, even if it is passed to
            // load twice before the copy finishes.
            if (callbacks != null) {
                callbacks.add(callback);
            } else {
                callbacks = new HashSet<>();
                callbacks.add(callback);
                mRequests.put(path, callbacks);
                new CopyResourceImageTask(path, mRegisteredImages.get(path).resourceId).executeOnExecutor(mExecutor);
            }
        } else {
            // A ready path calls the callback synchronously, inside this call.
            callback.onResourceImageLoaded(path);
        }
    }

    public interface Callback {
        void onResourceImageLoaded(String filename);
    }

    private class CopyResourceImageTask extends AsyncTask<Void, Void, Void> {
        private final String mPath;
        private final int mResourceId;

        public CopyResourceImageTask(String path, int resourceId) {
            mPath = path;
            mResourceId = resourceId;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // An existing file, possibly from an earlier run, is reused without rewriting, and
            // onPostExecute still fires.
            if (!new File(mPath).isFile()) {
                new File(getResourceImageDir()).mkdir();

                boolean success = false;
                OutputStream os = null;

                try {
                    Bitmap bitmap = getBitmap(mResourceId);

                    if (bitmap != null) {
                        os = new BufferedOutputStream(new FileOutputStream(mPath));
                        String fileSuffix = getFileSuffix(mPath);
                        // The suffix test is case-sensitive, so "photo.JPG" is written as PNG. The
                        // quality of 100 is ignored for PNG.
                        bitmap.compress(fileSuffix.equals("jpg") || fileSuffix.equals("jpeg") ?
                                Bitmap.CompressFormat.JPEG :
                                Bitmap.CompressFormat.PNG
                                , 100, os);
                        success = true;
                    }
                } catch (IOException | RuntimeException e) {
                    // A resource that is gone or is no bitmap or vector fails the copy like a
                    // write error, and the callbacks still fire.
                    Log.e(TAG, "Caught Exception copying resource image", e);
                } finally {
                    // closeQuietly accepts the null stream left when getBitmap returned null or
                    // threw.
                    IOUtils.closeQuietly(os);
                    if (!success) {
                        Log.e(TAG, "Failed to copy resource image.  Deleting");
                        // Deleting leaves no partial or empty file for a later task's isFile check
                        // to mistake for a finished copy.
                        new File(mPath).delete();
                    }
                }
            }

            return null;
        }

        private Bitmap getBitmap(VectorDrawable vectorDrawable) {
            // A vector with no intrinsic size makes createBitmap throw IllegalArgumentException,
            // which the RuntimeException catch handles as a failed copy.
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
            return bitmap;
        }

        private Bitmap getBitmap(int resourceId) {
            Drawable drawable = mContext.getDrawable(resourceId);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof VectorDrawable) {
                return getBitmap((VectorDrawable) drawable);
            } else {
                throw new IllegalArgumentException("unsupported drawable type");
            }
        }

        private String getFileSuffix(String path) {
            int i = path.lastIndexOf(".");
            // The suffix is taken after the last dot in the whole path: "a/b.png" gives "png" and
            // "a/b" gives "".
            return i == -1 ? "" : path.substring(i + 1);
        }

        @Override
        protected void onPostExecute(Void v) {
            // The path is marked ready whether or not the copy succeeded.
            mRegisteredImages.get(mPath).ready = true;

            // Removing the set ends the pending request, so later loads take the ready branch
            // instead of joining it.
            Set<Callback> callbacks = mRequests.remove(mPath);
            for (Callback callback : callbacks) {
                callback.onResourceImageLoaded(mPath);
            }
        }
    }

    public enum State {
        UNREGISTERED,
        REGISTERED,
        READY
    }

    private static class ResourceImageData {
        public int resourceId;
        public boolean ready = false;

        public ResourceImageData(int resourceId) {
            this.resourceId = resourceId;
        }
    }
}
