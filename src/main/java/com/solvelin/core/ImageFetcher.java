package com.solvelin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher extends ImageWorker {

    protected int imageWidth;
    protected int imageHeight;

    public ImageFetcher(Context context) {
        super(context);
        initConnectivity(context);
        this.imageWidth = 0;
        this.imageHeight = 0;
    }
    /**
     * Initialize providing a target image width and height for the processing happens.
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context);
        setImageSize(imageWidth, imageHeight);
    }

    
    /**
     * Download a bitmap from a URL to the disk cache and decode the
     * stored file.
     *
     * @param url The URL to fetch
     * @return the decoded bitmap, or null if the download failed
     */
    private Bitmap decodeDownloadedBitmap(String url) {
        // The download returns null on an IO error, and then no decode is attempted.
        File downloadedFile = downloadBitmapToCache(context, url);
        if (downloadedFile != null) {
            return decodeFile(downloadedFile.toString());
        } else
        return null;
    }


    /**
     * Download a bitmap from a URL into a file of the disk cache.
     *
     * @param urlString The URL to fetch
     * @return the file in the disk cache, or null if the download failed
     */
    public static File downloadBitmapToCache(Context context, String urlString) {
        // This value sizes both stream buffers, and it is also passed as the size argument to
        // openCache.
        final int IO_BUFFER_SIZE = 8*1024;
        File picture = null;
        // open the disk cache
        final File diskCacheDir = DiskCache.getDiskCacheDir(context, "");
        final DiskCache diskCache =
                DiskCache.openCache(context, diskCacheDir, IO_BUFFER_SIZE);
        // The cache file is named after the URL's hashCode. For example, two URLs with equal hash
        // codes map to the same file.
        final String key = String.valueOf(urlString.hashCode());
        picture = new File(diskCache.createFilePath(key));

        //Download the file to the disk cache
        if (!diskCache.containsKey(urlString)) {
            AppUtils.prepareNetwork();
            HttpURLConnection urlConnection = null;
            BufferedOutputStream out = null;

            try {
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                final InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream(), IO_BUFFER_SIZE);
                out = new BufferedOutputStream(new FileOutputStream(picture),
                        IO_BUFFER_SIZE);

                int b;
                // The buffered streams make this single-byte loop cheap, because the network and
                // disk are read and written in 8 KB chunks.
                while ((b = in.read()) != -1) {
                    out.write(b);
                }
            } catch (final IOException e) {
                Log.e("ImageFetcher", "Error in downloadBitmap - " + e);
                // The finally block below still runs after this return, so the connection is
                // disconnected and the output is closed.
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (final IOException e) {
                    Log.e("ImageFetcher", "Error in downloadBitmap - " + e);
                }
            }
        }

        // When the key is already cached, no request is made and the existing file path is
        // returned.
        return picture;
    }




    /**
     * Initializes the device connectivity check
     *
     * @param context used to get the network reference
     */
    private void initConnectivity(Context context) {
        checkConnectivity(context);
    }

    /**
     * Decode a bitmap from a file at the screen density.
     *
     * @param filename The full path of the file to decode
     * @return the decoded bitmap
     */
    private Bitmap decodeFile(String filename) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Set the decode density so that it can be properly scaled
        options.inScreenDensity = density;
        // Screen and target density are both the device density.
        options.inTargetDensity = density;
        options.inSampleSize = 1;
        options.inPurgeable = true;
        // This gives the decoder a 16 KB scratch buffer.
        options.inTempStorage = new byte[16 * 1024];
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * Check if we're connected to the internet and can get images
     * @param context used to get the network reference
     */
    private void checkConnectivity(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkInfo.isConnectedOrConnecting();
        }
    }



	/**
	 * This is called from BitmapWorkerTask.loadBitmap on the background thread, only after the
	 * assets and the disk cache have both missed.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
        // String.valueOf turns a null data value into the text "null" rather than throwing.
		return decodeDownloadedBitmap(String.valueOf(data));
	}

    /**
     * Set the target image width and height.
     *
     * @param width
     *            the width to use
     * @param height
     *            the height to use
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }


}
