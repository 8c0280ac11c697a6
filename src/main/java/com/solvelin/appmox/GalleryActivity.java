/*
 * Pages full screen through the products passed in the intent, using a GalleryAdapter on a
 * ScaleViewPagerList. finish is overridden, so any exit path that goes through finish(), including
 * the default BACK handling, sends the "Close" broadcast.
 */
package com.solvelin.appmox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvelin.core.ImageCache;
import com.solvelin.core.ImageCacheParams;
import com.solvelin.core.ImageFetcher;
import com.solvelin.customview.ScaleViewPagerList;

import java.util.ArrayList;

/**
 * Full-screen, zoomable pages over "array", starting at "pos". Closing it sends "Close", which
 * brings DetailActivity back into view.
 */
public class GalleryActivity extends Activity {
	/**
	 * Package-visible and set before the adapter is built.
	 */
	ImageFetcher imageFetcher;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_layout);

		imageFetcher = new ImageFetcher(this);
		imageFetcher.setImageCache(new ImageCache(this, new ImageCacheParams("")));

		final GalleryAdapter adapter = new GalleryAdapter(this);
		adapter.setItems((ArrayList) getIntent().getSerializableExtra("array"));
		final ScaleViewPagerList pager = (ScaleViewPagerList) findViewById(R.id.GalleryPagerList);
		pager.setAdapter(adapter);
		// A missing "pos" opens the first page.
		pager.setCurrentView(getIntent().getIntExtra("pos", 0));
	}

	@Override
	public void finish() {
		super.finish();
		// Sent after super.finish, so the screen beneath learns that the gallery is closing.
		sendBroadcast(new Intent("Close"));
		overridePendingTransition(0, R.anim.activity_fade_out_fast);
	}
}
