/*
 * Robolectric test with native graphics that drives the gallery's image fetcher through each of
 * its sources: a bitmap put in the disk cache under the URL's hash code, the memory cache on a
 * repeated load, a PNG served over HTTP from the content folder, and a name found nowhere, which
 * ends on the alert icon. Each load goes to a fresh ImageView, and the test idles until that view
 * shows a bitmap or switches to the fallback scale type. The proxy setting is cleared after the
 * test.
 */
package com.solvelin.appmox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solvelin.TestHost;
import com.solvelin.core.DiskCache;
import com.solvelin.feed.Product;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 16: an image not bundled comes from the disk cache, else from the content server, then stays
 * in the memory cache; one that can be had nowhere shows the alert icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
	@After
	public void clearProxy() {
		TestHost.clearProxy();
	}

	/**
	 * Builds a gallery product in category 61 whose image path lies under the same folder the
	 * loads below use.
	 */
	static Product galleryImage(String file) {
		final Product product = new Product();
		product.setCatId("61");
		product.setImage("image/content/gallery/61/" + file);
		return product;
	}

	static boolean isNearly(int color, ImageView view) {
		// Samples one pixel at (20, 15), inside the 40 by 30 test bitmaps; a drawable that is not
		// a BitmapDrawable throws ClassCastException.
		final int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(20, 15);
		// Each channel may differ by at most 15, which absorbs lossy compression: for GREEN a
		// green value of 240 passes, 239 fails.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 16
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 16
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 16;
	}

	@Test
	public void loadsFromTheDiskCacheOrTheServerThenMemoryAndShowsTheAlertOnFailure() throws Exception {
		final File folder = TestHost.contentFolder();
		// The blue PNG is written into the served folder, so remote.png can only come from the
		// server.
		final Bitmap blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(new File(folder, "image/content/gallery/61/remote.png"))) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final HttpServer server = TestHost.startContentServer(folder);
		final Context app = RuntimeEnvironment.getApplication();
		final String cachedUrl = "http://content.example/app/core/image/content/gallery/61/cached.jpg";
		final Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		// The key is the URL's String.hashCode as decimal text, which the fetcher must find for
		// the cached load to succeed; the bound of 1 << 20 bytes is far more than one small bitmap
		// needs.
		DiskCache.openCache(app, DiskCache.getDiskCacheDir(app, ""), 1 << 20)
				.put(String.valueOf(cachedUrl.hashCode()), green);

		final ArrayList<Product> items = new ArrayList<Product>();
		items.add(galleryImage("cached.jpg"));
		final Intent intent = new Intent(app, GalleryActivity.class);
		intent.putExtra("array", items);
		intent.putExtra("pos", 0);
		// The one-item gallery is set up so its imageFetcher and activity context can be used for
		// the loads below.
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent)
				.setup().get();

		final ImageView cached = new ImageView(gallery);
		gallery.imageFetcher.loadImage("image/content/gallery/61/", cachedUrl, cached);
		TestHost.idleUntil(() -> TestHost.showsBitmap(cached));
		// The cache keeps JPEGs, so the green comes back nearly whole.
		assertTrue(isNearly(Color.GREEN, cached));

		final ImageView again = new ImageView(gallery);
		gallery.imageFetcher.loadImage("image/content/gallery/61/", cachedUrl, again);
		// Checked without idling, so the second load of the same URL must show its bitmap from
		// memory within the call.
		assertTrue(TestHost.showsBitmap(again));

		final ImageView downloaded = new ImageView(gallery);
		// Neither cache holds this URL, so the bitmap has to come from the server.
		gallery.imageFetcher.loadImage("image/content/gallery/61/",
				"http://content.example/app/core/image/content/gallery/61/remote.png", downloaded);
		TestHost.idleUntil(() -> TestHost.showsBitmap(downloaded));
		assertTrue(isNearly(Color.BLUE, downloaded));

		final ImageView failed = new ImageView(gallery);
		// nowhere.jpg is in neither cache nor the folder; the failure path sets ScaleType.CENTER,
		// which the test waits on, and shows a drawable as wide as the platform alert icon.
		gallery.imageFetcher.loadImage("image/content/gallery/61/",
				"http://content.example/app/core/image/content/gallery/61/nowhere.jpg", failed);
		TestHost.idleUntil(() -> failed.getScaleType() == ImageView.ScaleType.CENTER);
		assertEquals(gallery.getResources().getDrawable(android.R.drawable.ic_dialog_alert)
				.getIntrinsicWidth(), failed.getDrawable().getIntrinsicWidth());
		server.stop(0);
	}
}
