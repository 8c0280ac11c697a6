/*
 * Feeds zoomable full-size images to the gallery activity, one per Product. getView builds a new
 * ZoomImageView on each call without using the recycled view, and it loads the image through the
 * activity's imageFetcher. Items come only from setItems, and a null list is ignored.
 */
package com.solvelin.appmox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvelin.customview.ZoomImageView;
import com.solvelin.feed.Product;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	final GalleryActivity activity;
	private ArrayList items;
	
	public GalleryAdapter(GalleryActivity activity) {
		this.activity = activity;
	}
	
	public Product getGalleryItem(int pos) {
		return (Product)items.get(pos);
	}
	
	public void setItems(ArrayList items) {
		if (null != items)
			this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getGalleryItem(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		ZoomImageView imageView = new ZoomImageView(activity.getApplicationContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		Product data = getGalleryItem(pos);
		// Matches the path ContentItemAdapter builds for gallery content, where imageDir is
		// "image/content/gallery".
		String targetPath = "image/content/gallery/"+data.getCatId()+"/";
		String dataPath = "http://content.example/app/core/" + data.getImage();
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		activity.imageFetcher.loadImage(targetPath, dataPath, imageView);
		return imageView;
	}

}
