/*
 * Supplies item views for the content fragment's grid or pagers. The item layout and its view ids
 * depend on the fragment's contentType and style, both read on every getView call. Items are an
 * untyped list of Product that setItems replaces. Each view's image is loaded through the
 * fragment's image fetcher, and for products the English and Chinese name views are shown or
 * hidden.
 */
package com.solvelin.appmox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solvelin.customview.MarqueeTextView;
import com.solvelin.feed.Product;

import java.util.ArrayList;

public class ContentItemAdapter extends BaseAdapter {

	final ContentFragment fragment;
	/**
	 * Holds Product objects, which getItemAt casts. The list itself is handed to other activities
	 * in the "array" extra.
	 */
	ArrayList items;
	
	public ContentItemAdapter(ContentFragment fragment) {
		items = new ArrayList();
		this.fragment = fragment;
	}
	
	public Product getItemAt(int index) {
		return (Product)items.get(index);
	}
	
	public ArrayList getItems() {
		return items;
	}

	public void setItems(ArrayList items) {
		// A null list is ignored, so items keeps its last value and getCount can call size on it.
		if (null != items)
			this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewGroup viewHolder = null;
		
		// A recycled view is used as it is, which relies on it having the layout that the current
		// contentType and style would inflate.
		if (convertView == null) {
			if(fragment.contentType.equals("gallery")) {
				viewHolder = (ViewGroup) fragment.inflater.inflate(R.layout.gallery_item_layout, null);
			}
			else {
				switch(fragment.style) {
				case 0:
					viewHolder = (ViewGroup) fragment.inflater.inflate(R.layout.grid_item_layout, null);
					break;
				case 1:
					viewHolder = (ViewGroup) fragment.inflater.inflate(R.layout.slide_item_layout, null);
					break;
				case 2:
					viewHolder = (ViewGroup) fragment.inflater.inflate(R.layout.portrait_item_layout, null);
					break;
				default:
					break;
				}
			}
		}
		else {
			viewHolder =(ViewGroup) convertView;
		}
		
		ImageView imageView = null;
		MarqueeTextView nameen =null;
		MarqueeTextView namezh = null;
		
		// Gallery items have only an image, so nameen and namezh stay null; only the "product"
		// branch below uses them.
		if(fragment.contentType.equals("gallery")) {
			imageView = (ImageView) viewHolder.findViewById(R.id.GalleryImage);
		}
		else {
			switch(fragment.style) {
			case 0:
			{
				imageView = (ImageView) viewHolder.findViewById(R.id.GridImgView);
				nameen = (MarqueeTextView) viewHolder.findViewById(R.id.GridNameenTxt);
				namezh = (MarqueeTextView) viewHolder.findViewById(R.id.GridNamezhTxt);
				break;
			}
			case 1:
			{
				imageView = (ImageView) viewHolder.findViewById(R.id.SlideImgView);
				nameen = (MarqueeTextView) viewHolder.findViewById(R.id.SlideNameenTxt);
				namezh = (MarqueeTextView) viewHolder.findViewById(R.id.SlideNamezhTxt);
				break;
			}
			case 2:
			{
				imageView = (ImageView) viewHolder.findViewById(R.id.PortraitImageView);
				nameen = (MarqueeTextView) viewHolder.findViewById(R.id.PortraitNameEnTxt);
				namezh = (MarqueeTextView) viewHolder.findViewById(R.id.PortraitNameZhTxt);
				break;
			}
			}
		}
		
		Product data = getItemAt(index);
		String targetPath = "";
		if(fragment.contentType.equals("gallery")) {
			// Gallery images get a per-category subpath, e.g. imageDir "image/content/gallery" and
			// catId "12" give "image/content/gallery/12/".
			targetPath = fragment.imageDir+"/"+data.getCatId()+"/";
		}
		else {
			targetPath = fragment.imageDir+"/";
		}
		
		String dataPath = "http://content.example/app/core/" + data.getImage();
		fragment.imageLoader.loadImage(targetPath, dataPath, imageView);
		
		if(fragment.contentType.equals("product")) {
			String nameenStr = data.getNameEn();
			String namezhStr = data.getNameZh();
			
			// INVISIBLE rather than GONE, so an empty name still takes up its space in the item
			// layout.
			if (nameenStr.equals(""))
				nameen.setVisibility(View.INVISIBLE);
			else {
				nameen.setText(nameenStr);
				nameen.setVisibility(View.VISIBLE);
			}

			if (namezhStr.equals(""))
				namezh.setVisibility(View.INVISIBLE);
			else {
				namezh.setText(namezhStr);
				namezh.setVisibility(View.VISIBLE);
			}
		}
		return viewHolder;
	}

}
