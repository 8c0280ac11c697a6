package com.solvelin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.util.HashMap;

public abstract class ImageWorker {
   private Bitmap loadingBitmap;
   /**
    * When this is set, running tasks skip any remaining loading and show nothing from their
    * result.
    */
   boolean exitTasksEarly = false;
   boolean useLoadingBackground = false;
   ImageCache imageCache;
   /**
    * This maps the URL hash to the ImageRequest. BitmapWorkerTask fills it in only after a
    * successful load.
    */
   HashMap pendingRequests = new HashMap();
   int loadingBackgroundColor;
   protected Context context;
   private boolean fadeIn = false;
   protected int density;


   /**
     * Sample size setting for images decoded from the assets;
     * 1 or 2 decode them at half size
     */
    protected int sampleSize = 3;

    /**
     * Subclasses should override this to define any processing work that must happen to produce
     * the final bitmap. This will be executed in a background thread.
     *
     * @param data The data to identify which image to process
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Set the sample size setting for images decoded from the assets.
     * @param sampleRatio 1 or 2 to decode at half size, any other value for full size
     */
    public void setSampleSize(int sampleRatio){
        sampleSize = sampleRatio;
    }

    /**
     * Constructor that every subclass calls with its context
     * @param context The context to use
     */
    protected ImageWorker(Context context){
        this.context = context;

        // Read once at construction, and used as both the screen and target density when decoding.
        density = this.context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Set the {@link ImageCache} object to use with this ImageWorker.
     *
     * @param imgCache the cache to use
     */
    public void setImageCache(ImageCache imgCache){
        this.imageCache = imgCache;
    }


    /**
     * Load an image into an ImageView. If the image is found in the memory
     * cache, it is set immediately, otherwise a background task will be created to
     * asynchronously load the bitmap.
     *
     * @param folder The asset folder of the image.
     * @param file The URL of the image to download.
     * @param imageView The ImageView to bind the downloaded image to.
     */
    public void loadImage(String folder, String file, ImageView imageView){
        //Key the request by the hash code of the file
        String hash = String.valueOf(file.hashCode());
        ImageRequest request = null;
        // A stored request is reused rather than rebuilt. ImageRequest has no equals override, so
        // cancelPotentialWork can only recognise the same request when it is the same object.
        if (pendingRequests.get(hash) == null) {
            request = new ImageRequest(this);
            // This keeps the text after the last slash. For example, "a/b/c.png" becomes "c.png",
            // and a name with no slash is left unchanged.
            request.fileName = file.replaceAll(".*\\/([^\\/]*)$", "$1");
            request.folder = folder;
            request.url = file;
        } else {
            request =  (ImageRequest) pendingRequests.get(hash);
        }
        executeLoad(request, imageView);
    }

    /**
     * Set whether to set the loading background color when a bitmap is shown
     * @param useLoadingBackground Should we use it if it's set
     */
    public void setUseLoadingBackground(boolean useLoadingBackground){
        this.useLoadingBackground = useLoadingBackground;
    }

    /**
     * Set the background color used when a bitmap is shown
     * @param color Color based on a Hexidecima rgb
     */
    public void setLoadingBackgroundColor(int color){
        loadingBackgroundColor = color;
    }

    /**
     * Called when the processing is complete and the final bitmap should be set on
     * the ImageView.
     *
     * @param imageView
     * @param bitmap
     */
    void applyBitmapToView(ImageView imageView, Bitmap bitmap) {
        // With fade enabled, the bitmap cross-fades in over 200 ms on top of the loading bitmap,
        // which is set as the background.
        if (fadeIn){
            final TransitionDrawable td =
                    new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(context.getResources(), bitmap)
                    });
            // Set background to loading bitmap
            imageView.setBackgroundDrawable(
                    new BitmapDrawable(context.getResources(), loadingBitmap));

            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            // Transition disabled, just set the final bitmap
            imageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Cancels the task bound to the view, unless it is already loading the same request.
     *
     * @param request the request to load
     * @param imageView The view to bind the downloaded image to.
     * @return True if a new load should be started, false otherwise.
     */
    public static boolean cancelPotentialWork(ImageRequest request, ImageView imageView) {
        //Checks if there is a task running from an imageview
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        boolean res = true;
        // A view with no bound task always gets a new load.
        if (bitmapWorkerTask != null) {
            final ImageRequest taskRequest = bitmapWorkerTask.request;
            // The comparison is by identity, because ImageRequest does not override equals.
            if ( taskRequest != null && taskRequest.equals(request)) {
                // The same work is already in progress.
                res = false;
            } else {
                // A different request is currently being loaded for this view

                bitmapWorkerTask.cancel(true);
            }
        }
        return res;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        BitmapWorkerTask res = null;

        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Any other drawable, including a finished bitmap, means no task is bound. This also
            // returns null once the weak reference has been cleared.
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable)drawable;
                res = asyncDrawable.getBitmapWorkerTask();
            }
        }

        return res;
    }


    /**
     * Internal setloadImage
     *
     * @param request
     * @param imageView
     */
    private void executeLoad(ImageRequest request, ImageView imageView) {
        Bitmap bitmap = null;
        if (imageCache != null) {
        	// This must produce the same key that BitmapWorkerTask uses when it stores bitmaps,
        	// which is the URL's hashCode as a string.
        	final String hash = String.valueOf(request.url.hashCode());
        	bitmap = imageCache.getFromMemoryCache(hash);
        }
        if (bitmap != null) {
        	// Bitmap found in memory cache
            if (useLoadingBackground)
                imageView.setBackgroundColor(loadingBackgroundColor);
            // A memory hit is set synchronously on the calling thread, and no task is started.
            imageView.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(request, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            // The placeholder must be set before execute, so that getAttachedImageView in the new
            // task finds the task bound to this view.
            imageView.setImageDrawable(new AsyncDrawable(context.getResources(), null, task));
            // doInBackground casts its parameters to ImageRequest[], so the request must be passed
            // as an array of exactly that type.
            task.execute(new ImageRequest[]{request});
        }
    }
}
