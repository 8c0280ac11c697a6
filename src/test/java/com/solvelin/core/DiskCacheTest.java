package com.solvelin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The disk cache behind job 16 keeps its files within its byte bound, least recently used out
 * first, and takes in the files already in its folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskCacheTest {
	static Bitmap bitmap() {
		final Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		return bitmap;
	}

	@Test
	public void staysWithinItsBoundAndTakesInItsFolder() {
		final Context app = RuntimeEnvironment.getApplication();
		final File dir = DiskCache.getDiskCacheDir(app, "bound");
		final DiskCache probe = DiskCache.openCache(app, dir, 1 << 20);
		probe.setCompressParams(Bitmap.CompressFormat.PNG, 100);
		probe.put("probe", bitmap());
		final long size = new File(probe.createFilePath("probe")).length();
		new File(probe.createFilePath("probe")).delete();

		// Room for two files: a third puts out the least recently used.
		final DiskCache cache = DiskCache.openCache(app, dir, (int) (2 * size + size / 2));
		cache.setCompressParams(Bitmap.CompressFormat.PNG, 100);
		cache.put("a", bitmap());
		cache.put("b", bitmap());
		assertNotNull(cache.get("a"));
		cache.put("c", bitmap());
		assertTrue(cache.containsKey("a"));
		assertFalse(new File(cache.createFilePath("b")).exists());
		assertNull(cache.get("b"));
		assertNotNull(cache.get("c"));

		// A new cache over the folder with a smaller bound trims what it finds.
		final DiskCache smaller = DiskCache.openCache(app, dir, (int) (size + size / 2));
		smaller.initialize();
		assertEquals(1, dir.listFiles().length);
	}
}
