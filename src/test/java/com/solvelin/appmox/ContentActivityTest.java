/*
 * Robolectric tests that launch ContentActivity with an intent shaped like ContentLaunchTask's
 * ("type", "array", "intent_title") while AppmoxService is bound through TestHost. Content arrives
 * asynchronously, so shownArticle and shownList wait on the current fragment before returning it.
 * Checks then read the views, the HTML handed to the WebView, the intents started, and the
 * "config" preferences that the screen writes (FontSize, show_style). Where a test needs a
 * particular list style, it writes show_style before launching.
 */
package com.solvelin.appmox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.solvelin.TestHost;
import com.solvelin.customview.HorizontalPagerList;
import com.solvelin.customview.PortraitPagerList;
import com.solvelin.slidecomponent.SlideViewGroup;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 3 to 8, 11 and 17: the content screen as ContentLaunchTask opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
	/**
	 * Each array holds a category id, an item id, the category name and the item name, in that
	 * order; launch uses element 3 as intent_title.
	 */
	static final String[] ABOUT_US = { "1", "101", "公司簡介", "關於我們" };
	static final String[] STORY = { "1", "102", "公司簡介", "品牌故事" };
	static final String[] TEAWARE = { "5", "51", "產品目錄", "茶具" };
	static final String[] ALBUM = { "6", "61", "精選相簿", "相簿一" };

	/**
	 * Needed before any launch because ContentActivity.onCreate binds AppmoxService.
	 */
	@Before
	public void bindService() {
		TestHost.bindAppmoxService();
	}

	static SharedPreferences prefs() {
		// The same file the activities open; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	static ActivityController<ContentActivity> launch(String type, String[] data) {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("array", data);
		intent.putExtra("intent_title", data[3]);
		// setup() takes the activity through create, start and resume. The controller is returned
		// so a test can recreate the activity.
		return Robolectric.buildActivity(ContentActivity.class, intent).setup();
	}

	static ContentActivity open(String type, String[] data) {
		return launch(type, data).get();
	}

	/**
	 * Waits until an article is on screen, and returns its fragment.
	 */
	static ArticleFragment shownArticle(ContentActivity activity) {
		// The fragment can become current before its WebView is shown, so both conditions are
		// awaited.
		TestHost.idleUntil(() -> activity.fragmentContainer.getCurrentFragment() instanceof ArticleFragment
				&& ((ArticleFragment) activity.fragmentContainer.getCurrentFragment()).webView
						.getVisibility() == View.VISIBLE);
		return (ArticleFragment) activity.fragmentContainer.getCurrentFragment();
	}

	static String html(ArticleFragment fragment) {
		// Reads the last HTML passed to loadDataWithBaseURL through the Robolectric shadow, not a
		// rendered page.
		return shadowOf(fragment.webView).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Waits until the content fragment has filled its list, and returns it.
	 */
	static ContentFragment shownList(ContentActivity activity) {
		// Waits for the fragment, a filled adapter and a visible frame, because any one of them
		// can be true while the others are not yet.
		TestHost.idleUntil(() -> activity.fragmentContainer.getCurrentFragment() instanceof ContentFragment
				&& ((ContentFragment) activity.fragmentContainer.getCurrentFragment()).adapter.getCount() > 0
				&& activity.findViewById(R.id.FragmentFrameLayout).getVisibility() == View.VISIBLE);
		return (ContentFragment) activity.fragmentContainer.getCurrentFragment();
	}

	@Test
	public void showsTheTitleAndTheHomeButtonReturnsToTheMenu() {
		final ContentActivity activity = open("product", TEAWARE);
		assertEquals("茶具", ((TextView) activity.findViewById(R.id.BarTitleTxt)).getText().toString());
		activity.findViewById(R.id.BarHomeImg).performClick();
		// The home button ends the content screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsTheArticleWithItsGalleryStrip() {
		final ContentActivity activity = open("article", ABOUT_US);
		final ArticleFragment article = shownArticle(activity);
		// For an article the bar shows the category name (element 2), while a product list shows
		// the item name.
		assertEquals("公司簡介", ((TextView) activity.findViewById(R.id.BarTitleTxt)).getText().toString());
		assertTrue(html(article).contains("<h1>About<br>關於我們</h1><p>我們是一家專注於茶文化的公司。</p>"));

		final LinearLayout strip = (LinearLayout) article.getView().findViewById(R.id.HiddenScrollLayout);
		assertEquals(3, strip.getChildCount());
		final ImageView third = (ImageView) strip.getChildAt(2).findViewById(R.id.ScrollImageView);
		// The strip's images load in the background, so the test waits until the third one shows a
		// bitmap.
		TestHost.idleUntil(() -> TestHost.showsBitmap(third));
		assertEquals(View.VISIBLE, article.hiddenViewGroup.getVisibility());
		assertFalse(article.hiddenViewGroup.isHidden());

		third.performClick();
		final Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery opens at the index of the tapped image, 2 for the third, over all three
		// images.
		assertEquals(2, gallery.getIntExtra("pos", -1));
		assertEquals(3, ((ArrayList) gallery.getSerializableExtra("array")).size());

		final View galleryButton = article.getView().findViewById(R.id.HideBtn);
		galleryButton.performClick();
		assertTrue(article.hiddenViewGroup.isHidden());
		// The clock runs on between the two taps so that the hide finishes before the strip is
		// asked to show again.
		TestHost.advance(600);
		galleryButton.performClick();
		assertFalse(article.hiddenViewGroup.isHidden());
	}

	@Test
	public void theArticleShowsAgainWhenTheScreenTurns() {
		final ActivityController<ContentActivity> controller = launch("article", ABOUT_US);
		shownArticle(controller.get());
		// recreate destroys the activity and creates it again. ContentActivity passes null to
		// super.onCreate, so the article comes back from the intent alone.
		controller.recreate();
		assertTrue(html(shownArticle(controller.get())).contains("關於我們</h1>"));
	}

	@Test
	public void hidesTheStripForAnArticleWithoutGalleryIds() {
		final ArticleFragment article = shownArticle(open("article", STORY));
		assertTrue(html(article).contains("<h1>Story<br>品牌故事</h1>"));
		// STORY has no gallery ids, so the strip is hidden rather than left empty.
		assertEquals(View.INVISIBLE, article.hiddenViewGroup.getVisibility());
	}

	@Test
	public void theTopButtonShowsAfterScrollingAndReturnsToTheTop() {
		final ArticleFragment article = shownArticle(open("article", ABOUT_US));
		final View top = article.getView().findViewById(R.id.ArticleTopBtn);
		assertEquals(View.INVISIBLE, top.getVisibility());

		// Robolectric gives a WebView no size, so any scroll is past half of it.
		article.webView.scrollTo(0, 400);
		final long now = SystemClock.uptimeMillis();
		article.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The button appears only once the clock passes the touch, so its check runs as delayed
		// work on the main looper.
		TestHost.advance(1100);
		assertEquals(View.VISIBLE, top.getVisibility());

		top.performClick();
		// One click both scrolls back to the top and hides the button.
		assertEquals(0, article.webView.getScrollY());
		assertEquals(View.INVISIBLE, top.getVisibility());
	}

	@Test
	public void theSeekBarChangesAndSavesTheFontSize() {
		final ContentActivity activity = open("article", ABOUT_US);
		final ArticleFragment article = shownArticle(activity);
		final View fontLayout = activity.findViewById(R.id.FontSizeLayout);
		assertEquals(View.INVISIBLE, fontLayout.getVisibility());
		activity.findViewById(R.id.BarSettingImg).performClick();
		assertEquals(View.VISIBLE, fontLayout.getVisibility());
		// Gives the font panel time to show before the drag.
		TestHost.advance(100);

		// A drag from the left end of the bar to its right end.
		final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.FontSizeSeekBar);
		final float y = seekBar.getHeight() / 2f;
		final long now = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y, 0));
		// Mid-drag, the midpoint already sets the WebView to 20, but the saved value is still the
		// default 16: the size applies live and is saved only on release.
		assertEquals(20, article.webView.getSettings().getDefaultFontSize());
		assertEquals(16, prefs().getInt("FontSize", 16));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, seekBar.getWidth(), y, 0));
		// Releasing at the right end gives 30, and the same 30 is saved under FontSize.
		assertEquals(30, article.webView.getSettings().getDefaultFontSize());
		assertEquals(30, prefs().getInt("FontSize", 16));
	}

	@Test
	public void anArticleLinkLoadsInPlaceAndBackReturns() {
		final ContentActivity activity = open("article", ABOUT_US);
		final ArticleFragment article = shownArticle(activity);
		// Calls the WebViewClient as a tapped link would. A relative article link with catid and
		// id loads into the same fragment rather than a new one.
		shadowOf(article.webView).getWebViewClient().shouldOverrideUrlLoading(article.webView,
				"index.php?option=article&catid=1&id=102");
		TestHost.idleUntil(() -> html(article).contains("品牌故事</h1>"));
		assertSame(article, activity.fragmentContainer.getCurrentFragment());

		// The first BACK reloads the earlier article and keeps the activity open; only the second
		// one finishes it.
		activity.onBackPressed();
		TestHost.idleUntil(() -> html(article).contains("關於我們</h1>"));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webAndMailLinksStartOtherApps() {
		final ContentActivity activity = open("article", STORY);
		final ArticleFragment article = shownArticle(activity);
		shadowOf(article.webView).getWebViewClient().shouldOverrideUrlLoading(article.webView,
				"http://www.example.com/");
		final Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// An http link leaves the app as an ACTION_VIEW intent that carries the same address.
		assertEquals("http://www.example.com/", view.getDataString());

		shadowOf(article.webView).getWebViewClient().shouldOverrideUrlLoading(article.webView,
				"mailto:info@example.com");
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A mailto link opens a chooser that wraps an ACTION_SEND intent.
		assertEquals(Intent.ACTION_SEND,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	static View listView(ContentFragment fragment) {
		// The list is the first child of ProductContentLayout, and it is replaced whenever the
		// style changes, so callers fetch it again instead of keeping it.
		return ((ViewGroup) fragment.getView().findViewById(R.id.ProductContentLayout)).getChildAt(0);
	}

	@Test
	public void listsProductsInTheSavedStyle() {
		// Style 0 gives a GridView. It is committed before launch so that the fragment reads it on
		// creation.
		prefs().edit().putInt("show_style", 0).commit();
		final ContentFragment products = shownList(open("product", TEAWARE));
		final GridView grid = (GridView) listView(products);
		TestHost.advance(100);
		// TEAWARE has two products; child 1 is the second.
		assertEquals(2, grid.getChildCount());
		final View row = grid.getChildAt(1);
		assertEquals("Celadon Teacup", ((TextView) row.findViewById(R.id.GridNameenTxt)).getText().toString());
		assertEquals("青瓷茶杯", ((TextView) row.findViewById(R.id.GridNamezhTxt)).getText().toString());
		TestHost.idleUntil(() -> TestHost.showsBitmap((ImageView) row.findViewById(R.id.GridImgView)));
	}

	@Test
	public void theStylePickerRebuildsTheListAndSavesTheStyle() {
		final ContentActivity activity = open("product", TEAWARE);
		final ContentFragment products = shownList(activity);
		// No style is saved in this test, so this is the default view; the read below uses 2 as
		// its fallback.
		assertTrue(listView(products) instanceof PortraitPagerList);
		final View picker = activity.findViewById(R.id.ContentStyleLayout);

		activity.findViewById(R.id.BarSettingImg).performClick();
		assertEquals(View.VISIBLE, picker.getVisibility());
		// Picking the slide style hides the picker, saves 1 and swaps in a HorizontalPagerList
		// within the same fragment.
		activity.findViewById(R.id.StyleSlideImg).performClick();
		assertEquals(View.INVISIBLE, picker.getVisibility());
		assertEquals(1, prefs().getInt("show_style", 2));
		assertTrue(listView(products) instanceof HorizontalPagerList);
		TestHost.idleUntil(() -> ((ViewGroup) listView(products)).getChildCount() > 0);
		final View page = ((ViewGroup) listView(products)).getChildAt(0);
		assertEquals("White Porcelain Teapot",
				((TextView) page.findViewById(R.id.SlideNameenTxt)).getText().toString());
	}

	@Test
	public void listsAGalleryCategoryInThePortraitPager() {
		final ContentActivity activity = open("gallery", ALBUM);
		final ContentFragment gallery = shownList(activity);
		assertTrue(listView(gallery) instanceof PortraitPagerList);
		assertEquals(3, gallery.adapter.getCount());
		// A gallery category offers no style picker, so the settings button is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.BarSettingImg).getVisibility());
		final PortraitPagerList pager = (PortraitPagerList) listView(gallery);
		TestHost.idleUntil(() -> pager.getChildCount() > 0);
		assertTrue(pager.getChildAt(0).findViewById(R.id.GalleryImage) != null);

		// With the last image centred, its left neighbour is still attached.
		pager.setCurrentView(2);
		TestHost.advance(200);
		assertEquals(2, pager.getChildCount());
		// With page 2 current, only it and its left neighbour are attached, so the current view is
		// child 1.
		assertSame(pager.getChildAt(1), pager.getCurrentView());

		// A new adapter starts again from the first image.
		pager.setAdapter(gallery.adapter);
		TestHost.advance(200);
		assertEquals(2, pager.getChildCount());
		// After a new adapter, the first page and its right neighbour are attached, with child 0
		// current.
		assertSame(pager.getChildAt(0), pager.getCurrentView());
	}

	@Test
	public void theSideMenuSlidesInAndLoadsAnotherItemInPlace() {
		final ContentActivity activity = open("product", TEAWARE);
		shownList(activity);
		final SlideViewGroup slide = (SlideViewGroup) activity.findViewById(R.id.SlideViewGroup);
		final View content = slide.getChildAt(1);
		activity.findViewById(R.id.BarMenuImg).performClick();
		TestHost.advance(500);
		assertTrue(slide.isOpen);
		// Opening the menu moves the content child to the right.
		assertTrue(content.getLeft() > 0);

		final ExpandableListView menuList = (ExpandableListView) activity.findViewById(R.id.MenuExList1);
		TestHost.idleUntil(() -> menuList.getExpandableListAdapter() != null
				&& menuList.getExpandableListAdapter().getGroupCount() > 0);
		// The gallery category, the last group, has one item and opens at once.
		AppMoxActivityTest.clickRow(menuList, 3);
		TestHost.advance(1000);
		assertFalse(slide.isOpen);
		// Choosing the item closes the slide and puts the content back at the left edge, in the
		// same activity.
		assertEquals(0, content.getLeft());
		final ContentFragment gallery = shownList(activity);
		assertEquals("gallery", gallery.contentType);
		// The new item's name replaces the title.
		assertEquals("相簿一", ((TextView) activity.findViewById(R.id.BarTitleTxt)).getText().toString());
	}

	@Test
	public void theAdBannerShowsAndAnAdRebuildsOnlyTheSlideStyle() {
		// Saved first so that the list starts as the slide pager.
		prefs().edit().putInt("show_style", 1).commit();
		final ContentFragment products = shownList(open("product", TEAWARE));
		final LinearLayout adLayout = (LinearLayout) products.getView().findViewById(R.id.AdLayout);
		final AdView banner = (AdView) adLayout.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());

		final View slidePager = listView(products);
		banner.loadAd(new AdRequest());
		TestHost.idleUntil(() -> true);
		// A loaded ad replaces the slide-style list with a new HorizontalPagerList.
		assertNotSame(slidePager, listView(products));
		assertTrue(listView(products) instanceof HorizontalPagerList);

		products.setStyle(2);
		final View portraitPager = listView(products);
		banner.loadAd(new AdRequest());
		TestHost.idleUntil(() -> true);
		// Once the style is 2, loading an ad leaves the portrait pager in place.
		assertSame(portraitPager, listView(products));
	}
}
