/*
 * Shows a list of content items in one of three layouts above a banner ad. setArguments must run
 * before onCreateView, because buildLayout reads contentType. onCreate builds the image fetcher
 * and adapter that the views use, and onActivityCreated starts an XmlLoadTask on data, either at
 * once or through handler message 6 after 400 ms. setStyle and reload rebuild the layout and load
 * the data again. A click opens GalleryActivity or DetailActivity with the whole item list and the
 * clicked position.
 */
package com.solvelin.appmox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.solvelin.customview.HorizontalPagerList;
import com.solvelin.customview.PortraitPagerList;
import com.solvelin.core.AppUtils;
import com.solvelin.core.ImageCache;
import com.solvelin.core.ImageCacheParams;
import com.solvelin.core.ImageFetcher;

/*
Product:

0: Grid layout
1: Slide gallery layout
2: Portrait gallery layout

Gallery:

Always the portrait layout

*/

public class ContentFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdListener {

	HorizontalPagerList slidePager;
	PortraitPagerList portraitPager;
	GridView gridView;
	String contentType; // This value can be Product or Gallery
	String contentDir;
	String imageDir;
	boolean loading = false;
	LayoutInflater inflater;
	RelativeLayout contentLayout; // List container
	OnSendMessageListener sendMessageListener;
	ContentListener listener;
	ContentItemAdapter adapter;
	int style = 0;
	ImageFetcher imageLoader;
	/**
	 * Handles message 6, a delayed load, and message 7, which reapplies the current style.
	 */
	Handler handler = new ContentFragmentHandler(this);
	private String language;
	private String langPath;
	/**
	 * Replaced by the "Data" array in setArguments and passed as the XmlLoadTask parameters.
	 */
	private String[] data = new String[1];
	private boolean showAtOnce;
	// Ad variables
	private LinearLayout adLayout;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageCacheParams cacheParams = new ImageCacheParams("");
		// The memory cache gets a third of getMemoryClass in megabytes, e.g. 48 gives 16 MiB
		// (16,777,216 bytes). Multiplying before dividing truncates only once at the end.
		cacheParams.memCacheSize = 1024 * 1024
				* AppUtils.getMemoryClass(getActivity()) / 3;
		imageLoader = new ImageFetcher(getActivity());
		imageLoader.setImageCache(new ImageCache(getActivity(), cacheParams));
		imageLoader.setSampleSize(3);
		imageLoader.setUseLoadingBackground(true);
		imageLoader.setLoadingBackgroundColor(Color.WHITE);
		adapter = new ContentItemAdapter(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When showAtOnce is false, the same load runs 400 ms later through
		// ContentFragmentHandler's message 6.
		if (showAtOnce) {
			new XmlLoadTask(this).execute(data);
		} else {
			Message message = new Message();
			message.what = 6;
			message.obj = data;
			handler.sendMessageDelayed(message, 400);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Kept for buildLayout and for the adapter's getView, which inflates item layouts with it.
		this.inflater = inflater;
		View contentView = inflater.inflate(R.layout.fragment_product_layout,
				container, false);
		contentLayout = (RelativeLayout) contentView
				.findViewById(R.id.ProductContentLayout);
		adLayout = (LinearLayout)contentView.findViewById(R.id.AdLayout);
		// Needs contentLayout from the previous lines and contentType from setArguments.
		buildLayout(style);
		// A new ad view is made on each view creation and destroyed in onDestroy.
		adView = new AdView(getActivity(), AdSize.BANNER, "YOUR_AD_UNIT_ID");
        adView.setAdListener(this);
        adLayout.addView(adView);
        final AdRequest request = new AdRequest();
        adView.loadAd(request);
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception

		try {
			sendMessageListener = (OnSendMessageListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSendMessageListener");
		}
	}

	@Override
	public void setArguments(Bundle args) {
		language = args.getString("Language");
		langPath = args.getString("LangPath");
		data = args.getStringArray("Data");
		style = args.getInt("Style");
		showAtOnce = args.getBoolean("ShowAtonce");
		contentType = args.getString("ContentType");
		contentDir = langPath + "/" + "content/"
				+ contentType;
		imageDir = "image/content/" + contentType;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// In slide style, a received ad rebuilds the slide layout and reloads the data.
		if(style == 1)
            setStyle(style);
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	public void setListener(ContentListener listener) {
		this.listener = listener;
	}

	/**
	 * Removes any earlier child first, so each call replaces the shown list. A "gallery" content
	 * type ignores layoutStyle and always uses the portrait pager.
	 */
	public void buildLayout(int layoutStyle) {
		View view = null;
		if (contentLayout.getChildCount() > 0) {
			contentLayout.removeAllViews();
		}
		// Falls back to the activity's inflater when onCreateView has not stored one.
		if (null == inflater) {
			inflater = getActivity().getLayoutInflater();
		}
		if (contentType.equals("gallery")) {
			view = inflater.inflate(R.layout.show_portait_layout, null);
			portraitPager = (PortraitPagerList) view
					.findViewById(R.id.PortraitPagerList);
			portraitPager.setChildSpace(5);
			portraitPager.setHeightMode(1);
			portraitPager
					.setOnItemClickListener(this);
			portraitPager.setAdapter(adapter);
			portraitPager.requestLayout();
		} else {
			switch (layoutStyle) {
			case 0:
				view = inflater.inflate(R.layout.show_grid_layout, null);
				gridView = (GridView) view.findViewById(R.id.ShowGridView);
				gridView.setOnItemClickListener(this);
				gridView.setAdapter(adapter);
				break;
			case 1:
				view = inflater.inflate(R.layout.show_slide_layout, null);
				slidePager = (HorizontalPagerList) view
						.findViewById(R.id.SlideLayout);
				slidePager.setPadding(0);
				slidePager.setChildSpace(5);
				slidePager
						.setOnItemClickListener(this);
				slidePager.setAdapter(adapter);
				slidePager.requestLayout();
				break;
			case 2:
				view = inflater.inflate(R.layout.show_portait_layout, null);
				portraitPager = (PortraitPagerList) view
						.findViewById(R.id.PortraitPagerList);
				portraitPager.setChildSpace(5);
				portraitPager.setHeightMode(1);
				portraitPager
						.setOnItemClickListener(this);
				portraitPager.setAdapter(adapter);
				portraitPager.requestLayout();
				break;
			default:
				break;
			}
		}
		contentLayout.addView(view);
	}

	public void setStyle(int style) {
		// Stored before the rebuild, because the adapter's getView reads fragment.style to pick
		// item layouts and view ids.
		this.style = style;
		buildLayout(style);
		new XmlLoadTask(this).execute(data);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (contentType.equals("gallery")) {
			Intent intent = new Intent(getActivity(), GalleryActivity.class);
			intent.putExtra("array", adapter.getItems());
			intent.putExtra("pos", position);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_fade_in, 0);
		} else if (contentType.equals("product")) {
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("array", adapter.getItems());
			intent.putExtra("pos", position);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_fade_in, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adView != null)
			adView.destroy();
	}
	
	/**
	 * Same work as setStyle with the current style; ContentActivityHandler calls it after a
	 * successful update.
	 */
	public void reload() {
		buildLayout(style);
		new XmlLoadTask(this).execute(data);
	}

}
