/*
 * Shows one product from the list passed in the intent and loads its image through an ImageFetcher
 * backed by its own ImageCache. Taps reach onClick, which checks the view id: the image opens
 * GalleryActivity over the whole list, and the source text opens its address in another app. The
 * closeReceiver is registered for the whole life of the activity, between onCreate and onDestroy.
 * onGalleryClosed reverses the fade-out that onClick starts. galleryShowing is set in onClick and
 * cleared nowhere in this class.
 */
package com.solvelin.appmox;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.core.ImageCache;
import com.solvelin.core.ImageCacheParams;
import com.solvelin.core.ImageFetcher;
import com.solvelin.feed.Product;
import com.solvelin.font.FontHelper;

import java.util.ArrayList;

/**
 * One product of "array", at "pos": its image, names, descriptions and source link. A tap on the
 * image fades the detail out and opens the full-screen gallery over the same list.
 */
public class DetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Keeps repeated taps on the image from starting GalleryActivity more than once while it is
	 * set.
	 */
	boolean galleryShowing = false;
	final Handler handler = new DetailActivityHandler(this);
	/**
	 * Registered for "Close" at the end of onCreate and unregistered in onDestroy; the two calls
	 * must stay paired.
	 */
	private final CloseBroadcastReceiver closeReceiver = new CloseBroadcastReceiver(this);

	/**
	 * Handed on unchanged to GalleryActivity, so the gallery pages over the same products in the
	 * same order, and pos indexes the same item in both.
	 */
	private ArrayList products;
	private int pos;
	private Product product;
	private View detailLayout;
	private Animation fadeOutAnim;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_layout);
		// "array" must be present and hold a Product at pos, or products.get throws. A missing
		// "pos" falls back to 0, the first product.
		products = (ArrayList) getIntent().getSerializableExtra("array");
		pos = getIntent().getIntExtra("pos", 0);
		product = (Product) products.get(pos);

		detailLayout = findViewById(R.id.DetailLayout);
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.activity_fade_out_fast);
		// Keeps the layout at the end state of the fade once it finishes, so the detail stays
		// hidden behind the gallery until onGalleryClosed clears it.
		fadeOutAnim.setFillAfter(true);

		final ImageFetcher imageFetcher = new ImageFetcher(this);
		imageFetcher.setImageCache(new ImageCache(this, new ImageCacheParams("")));
		final ImageView imageView = (ImageView) findViewById(R.id.DetailImageView);
		imageFetcher.loadImage("image/content/product/",
				"http://content.example/app/core/" + product.getImage(), imageView);
		imageView.setOnClickListener(this);

		final TextView nameEn = (TextView) findViewById(R.id.DetailNameEnTxt);
		nameEn.setText(product.getNameEn());
		// Only the English fields get a font from FontHelper; the Chinese ones keep the layout's
		// typeface.
		FontHelper.applyGeorgiaBoldItalic(nameEn, getAssets());
		((TextView) findViewById(R.id.DetailNameZhTxt)).setText(product.getNameZh());
		final TextView descEn = (TextView) findViewById(R.id.DetailDescEnTxt);
		descEn.setText(product.getDescEn());
		FontHelper.applyGeorgiaItalic(descEn, getAssets());
		((TextView) findViewById(R.id.DetailDescZhTxt)).setText(product.getDescZh());
		final TextView source = (TextView) findViewById(R.id.DetailSourceTxt);
		// The same string is both the visible text and the address that onClick parses when this
		// view is tapped.
		source.setText(product.getUrlSource());
		source.setOnClickListener(this);

		registerReceiver(closeReceiver, new IntentFilter("Close"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.DetailImageView) {
			// galleryShowing stays set until the gallery's "Close" comes back.
			if (!galleryShowing) {
				galleryShowing = true;
				final Intent intent = new Intent(this, GalleryActivity.class);
				intent.putExtra("array", products);
				intent.putExtra("pos", pos);
				startActivity(intent);
				// Called straight after startActivity, so the gallery fades in while this screen
				// gets no exit transition; the detail instead fades through its own animation.
				overridePendingTransition(R.anim.activity_fade_in, 0);
				detailLayout.startAnimation(fadeOutAnim);
			}
		} else if (v.getId() == R.id.DetailSourceTxt) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getUrlSource())));
		}
	}

	/**
	 * Undoes the fade out that opening the gallery started.
	 */
	public void onGalleryClosed() {
		// Dropping the filled-after fade-out first lets the fade-in start from a cleared state
		// rather than from the hidden frame.
		detailLayout.clearAnimation();
		detailLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_fade_in));
	}
}
