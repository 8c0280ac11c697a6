/*
 * Runs the content side of a slide layout: a toolbar with menu, home and setting buttons and a
 * marquee title, above a frame that holds an ArticleFragment or a ContentFragment. Each fragment
 * gets this object as its listener. Menu selections reach handleAction, which calls loadContent to
 * build and swap in the right fragment and, in ContentActivity, slides the sidebar. Font size and
 * display style come from SharedPreferences at construction and are written back when the seek bar
 * or a style button changes them. initViews must run before loadContent, handleAction or any click
 * handling, which use the views it finds.
 */
package com.solvelin.appmox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.solvelin.customview.MarqueeTextView;
import com.solvelin.slidecomponent.SlideContent;
import com.solvelin.slidecomponent.SlideListener;

public class ToolbarFragment extends SlideContent implements View.OnClickListener,
		Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, ContentListener {
	private ImageView menuButton;
	private ImageView homeButton;
	private ImageView settingButton;
	private MarqueeTextView titleText;
	private FrameLayout contentFrame;
	private ProgressBar progressBar;
	private ViewGroup articleBar;
	private int animDuration;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private ViewGroup fontSizeLayout;
	private SeekBar fontSizeSeekBar;
	private LinearLayout styleLayout;
	private ImageView portraitButton;
	private ImageView gridButton;
	private ImageView slideButton;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Passed to slideTo and then flipped on each slide; isSidebarHidden returns its negation.
	 */
	private boolean menuOpen = true;
	/**
	 * Defaults to 16; the seek bar stores it as progress plus 10.
	 */
	private int fontSize = 16;
	/**
	 * Last data reported by onDataLoaded, reused by reloadContent.
	 */
	private String[] data = new String[3];
	private boolean loading = false;
	private String language = "zh-TW";
	private String langPath = "xml/" + language;
	// 0 = grid, 1 = slide, 2 = portrait
	private int showStyle = 2;
	/**
	 * Chooses the setting panel: article opens the font size panel, product opens the style panel,
	 * and other types open none.
	 */
	private String contentType = "article";

	private FragmentActivity activity;

	public ToolbarFragment(final FragmentActivity activity,
			final SlideListener listener, final SharedPreferences prefs,
			final SharedPreferences.Editor prefsEditor) {
		super(activity, listener);
		this.activity = activity;
		loadPreferences(prefs, prefsEditor);
	}

	/**
	 * Any other style, such as the -1 loadContent passes for articles, shows the font button; the
	 * button is made visible in every case.
	 */
	private void setStyleIcon(final int style) {
		switch (style) {
		case 0:
			settingButton.setImageResource(R.drawable.ic_grid);
			break;
		case 1:
			settingButton.setImageResource(R.drawable.ic_slide);
			break;
		case 2:
			settingButton.setImageResource(R.drawable.ic_portrait);
			break;
		default:
			settingButton.setImageResource(R.drawable.btn_fonts);
		}
		settingButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The new style is saved, but only a ContentFragment showing product content gets it at once;
	 * others receive it through arguments in the next loadContent.
	 */
	private void applyStyle() {
		styleLayout.clearAnimation();
		styleLayout.setVisibility(View.INVISIBLE);
		setStyleIcon(showStyle);

		prefsEditor.putInt("show_style", showStyle);
		prefsEditor.commit();

		final Fragment f = activity.getSupportFragmentManager().findFragmentById(
				R.id.FragmentFrameLayout);

		if (f != null && f instanceof ContentFragment
				&& contentType.equals("product")) {
			((ContentFragment) f).setStyle(showStyle);
		}
	}

	/**
	 * Null until a fragment has been added to the frame.
	 */
	public Fragment getCurrentFragment() {
		return activity.getSupportFragmentManager()
				.findFragmentById(R.id.FragmentFrameLayout);
	}

	public void loadPreferences(final SharedPreferences prefs,
			final SharedPreferences.Editor prefsEditor) {
		this.prefs = prefs;
		this.prefsEditor = prefsEditor;

		fontSize = this.prefs.getInt("FontSize", 16);
		showStyle = this.prefs.getInt("show_style", 2);
		loadLanguage();
	}

	@Override
	public void handleAction(final String type, final String[] data,
			final boolean titleChanged) {
		// A menu action ends the loading state. Content is reloaded here only when titleChanged is
		// true.
		loading = false;
		if (titleChanged) {
			loadContent(type, data, false);
		}
		// Only in ContentActivity does a menu action also slide the sidebar, by the menu button's
		// width, flipping menuOpen.
		if (activity instanceof ContentActivity) {
			final int sidebarWidth = menuButton.getWidth();
			listener.slideTo(sidebarWidth, menuOpen);
			menuOpen = !menuOpen;
		}
	}

	@Override
	public void onLoadStatus(final boolean load) {
		// Only reveals the frame that loadContent hid; false changes nothing, and the progress bar
		// is left to setLoading.
		if (load) {
			contentFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDataLoaded(final boolean loading, final String[] data) {
		// Stores the state and data so reloadContent can later ask the ArticleFragment to load
		// them again.
		this.loading = loading;
		this.data = data;
	}

	@Override
	public void initViews() {
		view = inflateLayout(R.layout.component_content_layout);
		contentFrame = (FrameLayout) view
				.findViewById(R.id.FragmentFrameLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.ContentProgressBar);

		articleBar = (ViewGroup) view.findViewById(R.id.ArticleBar);

		menuButton = (ImageView) articleBar.findViewById(R.id.BarMenuImg);
		menuButton.setOnClickListener(this);

		homeButton = (ImageView) articleBar.findViewById(R.id.BarHomeImg);
		homeButton.setOnClickListener(this);

		titleText = (MarqueeTextView) articleBar.findViewById(R.id.BarTitleTxt);

		settingButton = (ImageView) articleBar.findViewById(R.id.BarSettingImg);
		settingButton.setOnClickListener(this);

		// Both fades last the platform's long animation time.
		animDuration = context.getResources().getInteger(
				android.R.integer.config_longAnimTime);

		fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setFillBefore(true);
		fadeInAnim.setDuration(animDuration);
		// Initialized with a nominal 1 by 1 size, which an alpha animation does not depend on.
		fadeInAnim.initialize(1, 1, 1, 1);
		// fadeInAnim reports here too, but onAnimationEnd acts only on fadeOutAnim.
		fadeInAnim.setAnimationListener(this);

		// fadeOutAnim is shared by both panels; its start offset is set per use, 5000 ms after
		// opening and 3000 ms after a drag.
		fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(animDuration);
		fadeOutAnim.initialize(1, 1, 1, 1);
		fadeOutAnim.setAnimationListener(this);

		fontSizeLayout = (ViewGroup) view.findViewById(R.id.FontSizeLayout);
		fontSizeLayout.setVisibility(View.INVISIBLE);

		fontSizeSeekBar = (SeekBar) fontSizeLayout
				.findViewById(R.id.FontSizeSeekBar);
		fontSizeSeekBar.setOnSeekBarChangeListener(this);
		// Seek bar progress is the font size offset by 10
		final int seekBarProgress = fontSize - 10;
		// Example: fontSize 16 gives progress 6.
		fontSizeSeekBar.setProgress(seekBarProgress);

		styleLayout = (LinearLayout) view.findViewById(R.id.ContentStyleLayout);

		portraitButton = (ImageView) styleLayout
				.findViewById(R.id.StylePortraitImg);
		gridButton = (ImageView) styleLayout.findViewById(R.id.StyleGridImg);
		slideButton = (ImageView) styleLayout.findViewById(R.id.StyleSlideImg);

		portraitButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		slideButton.setOnClickListener(this);

		styleLayout.setVisibility(View.INVISIBLE);
	}

	public void loadContent(final String type, final String[] data,
			final boolean showAtonce) {
		contentType = type;
		// The frame stays hidden, with the progress bar shown, until onLoadStatus(true) reveals it
		// again.
		contentFrame.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		final Fragment currentFragment = getCurrentFragment();
		final FragmentTransaction transaction = activity.getSupportFragmentManager()
				.beginTransaction();

		// A new fragment is built on each call, added when the frame is empty and replaced
		// otherwise; articles show data[2] as title and get the font button.
		if (type.equals("article")) {
			titleText.setText(data[2]);
			setStyleIcon(-1);

			final ArticleFragment articleFragment = new ArticleFragment();
			final Bundle args = new Bundle();
			args.putInt("FontSize", fontSize);
			args.putString("Language", language);
			args.putString("LangPath", langPath);
			args.putStringArray("Data", data);
			args.putBoolean("ShowAtonce", showAtonce);
			articleFragment.setArguments(args);
			articleFragment.setContentListener(this);
			if (currentFragment == null)
				transaction.add(R.id.FragmentFrameLayout, articleFragment);
			else
				transaction.replace(R.id.FragmentFrameLayout, articleFragment);
		} else {
			// Other types show data[3] as title; gallery is fixed to style 2 with no setting
			// button, and the rest use showStyle.
			titleText.setText(data[3]);

			final ContentFragment contentFragment = new ContentFragment();
			final Bundle args = new Bundle();
			args.putString("Language", language);
			args.putString("LangPath", langPath);
			args.putStringArray("Data", data);
			args.putString("ContentType", type);
			args.putBoolean("ShowAtonce", showAtonce);
			if (type.equals("gallery")) {
				settingButton.setVisibility(View.INVISIBLE);
				args.putInt("Style", 2);
			} else {
				setStyleIcon(showStyle);
				args.putInt("Style", showStyle);
			}
			contentFragment.setArguments(args);
			contentFragment.setListener(this);
			if (currentFragment == null)
				transaction.add(R.id.FragmentFrameLayout, contentFragment);
			else
				transaction.replace(R.id.FragmentFrameLayout, contentFragment);
		}

		// The fragment is attached when the manager runs this commit, not during the call.
		transaction.commit();
	}

	public void setLoading(final boolean loading) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void toggleSidebar() {
		// Forces menuOpen to true first, so this always slides with true and leaves menuOpen
		// false, making isSidebarHidden return true.
		final int sidebarWidth = menuButton.getWidth();
		menuOpen = true;
		listener.slideTo(sidebarWidth, menuOpen);
		menuOpen = !menuOpen;
	}

	public boolean isSidebarHidden() {
		return !menuOpen;
	}

	public boolean isLoading() {
		return loading;
	}

	public void loadLanguage() {
		language = prefs.getString("Language", "zh-TW");
		langPath = "xml/" + language;
	}

	public void reloadContent() {
		// Clears loading and has an ArticleFragment load the last reported data; other fragment
		// types are left alone.
		loading = false;
		final Fragment f = activity.getSupportFragmentManager()
				.findFragmentById(R.id.FragmentFrameLayout);
		if (f != null && f instanceof ArticleFragment) {
			((ArticleFragment) f).loadContent(data);
		}
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		if (animation.equals(fadeOutAnim)) {
			// Hiding after the fade keeps the panel from reappearing at full opacity, since
			// fillAfter is not set, and makes isShown false for the next tap.
			if (fontSizeLayout.isShown()) {
				fontSizeLayout.setVisibility(View.INVISIBLE);
			}
			if (styleLayout.isShown()) {
				styleLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.BarMenuImg:
			// Alternate taps pass true, false, true and so on to slideTo.
			final int sidebarWidth = menuButton.getWidth();
			listener.slideTo(sidebarWidth, menuOpen);
			menuOpen = !menuOpen;
			break;
		case R.id.BarHomeImg:
			activity.finish();
			activity.overridePendingTransition(0,
					R.anim.activity_fade_out_fast);
			break;
		case R.id.BarSettingImg:
			// A tap opens the panel with a fade-out delayed 5000 ms; a tap while it shows hides it
			// and cancels the fade.
			if (contentType.equals("article")) {
				if (!fontSizeLayout.isShown()) {
					fontSizeLayout.setVisibility(View.VISIBLE);
					fadeOutAnim.setStartOffset(5000);
					fontSizeLayout.startAnimation(fadeOutAnim);
				} else {
					fontSizeLayout.setVisibility(View.INVISIBLE);
					fontSizeLayout.clearAnimation();
				}
			} else if (contentType.equals("product")) {
				if (!styleLayout.isShown()) {
					styleLayout.setVisibility(View.VISIBLE);
					fadeOutAnim.setStartOffset(5000);
					styleLayout.startAnimation(fadeOutAnim);
				} else {
					styleLayout.setVisibility(View.INVISIBLE);
					styleLayout.clearAnimation();
				}
			}
			break;
		case R.id.StylePortraitImg:
			// Tapping the current style only closes the panel; preferences are left untouched.
			if (showStyle == 2) {
				styleLayout.clearAnimation();
				styleLayout.setVisibility(View.INVISIBLE);
				break;
			}
			showStyle = 2;
			applyStyle();
			break;
		case R.id.StyleGridImg:
			if (showStyle == 0) {
				styleLayout.clearAnimation();
				styleLayout.setVisibility(View.INVISIBLE);
				break;
			}
			showStyle = 0;
			applyStyle();
			break;
		case R.id.StyleSlideImg:
			if (showStyle == 1) {
				styleLayout.clearAnimation();
				styleLayout.setVisibility(View.INVISIBLE);
				break;
			}
			showStyle = 1;
			applyStyle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, int progress,
			final boolean fromUser) {
		// Live preview: progress 0 gives size 10 and 8 gives 18; nothing is saved until the drag
		// ends.
		progress = progress + 10;
		final Fragment f = activity.getSupportFragmentManager()
				.findFragmentById(R.id.FragmentFrameLayout);
		if (f != null && f instanceof ArticleFragment) {
			((ArticleFragment) f).setFontSize(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// Resets the fade-out so its delay starts over while the user drags.
		fontSizeLayout.getAnimation().reset();
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// The released size is saved, then the panel fades 3000 ms later.
		fontSize = seekBar.getProgress() + 10;

		prefsEditor.putInt("FontSize", fontSize);
		prefsEditor.commit();

		fadeOutAnim.setStartOffset(3000);
		fontSizeLayout.startAnimation(fadeOutAnim);
	}
}
