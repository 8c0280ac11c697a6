package com.solvelin.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The actual Worker that runs in a background thread when the imageView is
 * set using an {@link ImageWorker} instance.
 */
class BitmapWorkerTask extends AsyncTask{

    private final WeakReference imageViewReference;
    ImageRequest request;
    final ImageWorker imageWorker;
    
    public BitmapWorkerTask(ImageWorker imageWorker, ImageView imageView) {
    	super();
    	this.imageWorker = imageWorker;
        imageViewReference = new WeakReference(imageView);
    }
    
    private Bitmap decodeFromAssets(String from){
        Bitmap bitmap = null;
        // No asset I/O is done for a task that is cancelled, detached from its view, or shutting down.
        if (!isCancelled() && getAttachedImageView() != null && !imageWorker.exitTasksEarly) {
            InputStream in = null;
            try {
                in = imageWorker.context.getAssets().open(from);
                final BitmapFactory.Options options = new BitmapFactory.Options();

                options.inScreenDensity = imageWorker.density;
                options.inTargetDensity = imageWorker.density;
                // A sampleSize of 1 or 2 halves each dimension, so 1/4 of the pixels are decoded. Any
                // other value, including the default 3, decodes at full size.
                if (imageWorker.sampleSize == 1 || imageWorker.sampleSize == 2)
                	options.inSampleSize = 2;
                else options.inSampleSize = 1;

                options.inPurgeable = true;
                options.inTempStorage = new byte[16 * 1024];

                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                // A missing asset throws here and leaves bitmap null, which sends the load on to the
                // disk cache.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }


    /**
     * Returns the imageView if this task is still the one bound to it.
     * @return the imageView, or null if another task is bound to it
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = (ImageView) imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask =
                ImageWorker.getBitmapWorkerTask(imageView);

        // A view reused for another image carries a different task, so a stale task gets null here
        // and never touches the view.
        if (this == bitmapWorkerTask) {
            return imageView;
        }

        return null;
    }


    /**
     * The loading of images are quite simple
     * 1- Try from the assets
     * 2- Try from Disk Cache
     * 3- Try to download from server

     * @param params
     * @return
     */
    protected Bitmap loadBitmap(ImageRequest... params) {
        request = params[0];
        // The asset path is a plain concatenation, so folder must end with its own separator. For
        // example, "img/" + "c.png" gives "img/c.png".
        final String filepath = request.folder + request.fileName;
        final String url = request.url;
        final String hash = String.valueOf(url.hashCode());
        //loading images from the assets
        Bitmap bitmap = decodeFromAssets(filepath);

        //loading on disk
        if (bitmap == null){
        	//return the DiskCache Version
	        if (imageWorker.imageCache != null && !isCancelled() 
	        		&& getAttachedImageView() != null && !imageWorker.exitTasksEarly) {
	            bitmap = imageWorker.imageCache.getFromDiskCache(hash);
	        }
	
	        // if the bitmap wasn't found in the cache and app is not shutting down
	        // process the image
	        if (bitmap == null && !isCancelled()
	                && getAttachedImageView() != null && !imageWorker.exitTasksEarly) {
	            bitmap = imageWorker.processBitmap(url);
	        }
		
	        //Add the Bitmap to the Cache
	        if (bitmap != null && imageWorker.imageCache != null) {
	            // Bitmaps from disk or from processBitmap go to both caches. Keys that are already
	            // present are left unchanged.
	            imageWorker.imageCache.addBitmapToCache(hash, bitmap);
	        }
        } else {
	   		if (bitmap != null && imageWorker.imageCache != null) {
	            imageWorker.imageCache.addBitmapToMemoryCache(hash, bitmap);
	   		}
        }
	    
	   	// The request is remembered only after a successful load. Failed loads build a fresh
	   	// request next time.
	   	if (bitmap !=null && imageWorker.pendingRequests.get(hash) == null){
	   		imageWorker.pendingRequests.put(hash, request);
	   	}
        return bitmap;
    }

    /**
     * Once the image is processed, associates it to the imageView
     * @param bitmap
     */
    protected void showBitmap(Bitmap bitmap) {
        // A cancelled task or a shutdown is handled the same as a failed load.
        if (isCancelled() || imageWorker.exitTasksEarly) {
            bitmap = null;
        }


        final ImageView imageView = getAttachedImageView();
        if (imageView != null) {
            if (bitmap != null) {
                if (imageWorker.useLoadingBackground) {
                    imageView.setBackgroundColor(imageWorker.loadingBackgroundColor);
                }
                imageWorker.applyBitmapToView(imageView, bitmap);
            } else {
                // When the load fails, the view is still attached, so it shows the alert icon
                // centered on black.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundColor(Color.BLACK);
                imageView.setImageResource(android.R.drawable.ic_dialog_alert);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
		// This cast succeeds only because executeLoad passes an ImageRequest[] as the whole
		// varargs array.
		return loadBitmap((ImageRequest[]) params);
    }

    /**
     * Once the image is processed, associates it to the imageView
     * @param bitmap
     */
    @Override
    protected void onPostExecute(Object bitmap) {
        // This runs on the UI thread, so touching the view here is allowed.
        showBitmap((Bitmap) bitmap);
    }
}
