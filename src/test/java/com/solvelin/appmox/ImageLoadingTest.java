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

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 16: an image not bundled comes from the disk cache, then stays in the memory cache; one that
 * can be had nowhere shows the alert icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {
	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static Product galleryImage(String file) {
		final Product product = new Product();
		product.setCatId("61");
		product.setImage("image/content/gallery/61/" + file);
		return product;
	}

	@Test
	public void loadsFromTheDiskCacheThenMemoryAndShowsTheAlertOnFailure() throws Exception {
		// The content server is pointed at a port where nothing listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		final Context app = RuntimeEnvironment.getApplication();
		final String cachedUrl = "http://content.example/app/core/image/content/gallery/61/cached.jpg";
		final Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		DiskCache.openCache(app, DiskCache.getDiskCacheDir(app, ""), 1 << 20)
				.put(String.valueOf(cachedUrl.hashCode()), green);

		final ArrayList<Product> items = new ArrayList<Product>();
		items.add(galleryImage("cached.jpg"));
		items.add(galleryImage("nowhere.jpg"));
		final Intent intent = new Intent(app, GalleryActivity.class);
		intent.putExtra("array", items);
		intent.putExtra("pos", 0);
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent)
				.setup().get();

		final ImageView cached = new ImageView(gallery);
		gallery.imageFetcher.loadImage("image/content/gallery/61/", cachedUrl, cached);
		TestHost.idleUntil(() -> TestHost.showsBitmap(cached));
		// The cache keeps JPEGs, so the green comes back nearly whole.
		final int pixel = ((BitmapDrawable) cached.getDrawable()).getBitmap().getPixel(20, 15);
		assertTrue(Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16);

		final ImageView again = new ImageView(gallery);
		gallery.imageFetcher.loadImage("image/content/gallery/61/", cachedUrl, again);
		assertTrue(TestHost.showsBitmap(again));

		final ImageView failed = new ImageView(gallery);
		gallery.imageFetcher.loadImage("image/content/gallery/61/",
				"http://content.example/app/core/image/content/gallery/61/nowhere.jpg", failed);
		TestHost.idleUntil(() -> failed.getScaleType() == ImageView.ScaleType.CENTER);
		assertEquals(gallery.getResources().getDrawable(android.R.drawable.ic_dialog_alert)
				.getIntrinsicWidth(), failed.getDrawable().getIntrinsicWidth());
	}
}
