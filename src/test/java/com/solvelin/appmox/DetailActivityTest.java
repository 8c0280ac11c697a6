/*
 * Robolectric tests that open the product detail through a real tap on the teaware product grid,
 * then check its texts, image, font, source link and the hand-off to the full-screen gallery.
 * openSecondProduct drives the list activity, takes the intent the tap started and builds the
 * detail from that intent, so both tests start from the same detail state. text and endAlpha read
 * results back from views, and the service is bound before each test, ahead of any activity being
 * built.
 */
package com.solvelin.appmox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvelin.TestHost;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 9 and 18: the product detail as a tap on a product opens it, and its way to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	@Before
	public void bindService() {
		TestHost.bindAppmoxService();
	}

	/**
	 * Taps the second product of the teaware list, and opens the detail the tap asks for.
	 */
	static DetailActivity openSecondProduct() {
		// Fixes show_style at 0 before the list is opened, so the list is built in the style the
		// GridView cast below expects.
		ContentActivityTest.prefs().edit().putInt("show_style", 0).commit();
		final ContentActivity list = ContentActivityTest.open("product", ContentActivityTest.TEAWARE);
		final GridView grid = (GridView) ContentActivityTest.listView(ContentActivityTest.shownList(list));
		// Advances the clock 100 ms so the grid has laid out its children before getChildAt(1) is
		// read.
		TestHost.advance(100);
		// Position 1 and id 1 pick the second product; the detail is reached only through the
		// intent this click starts.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		final Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so once its target is checked the detail is
		// built by hand and setup() runs its lifecycle through resume.
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	/**
	 * Throws ClassCastException if the id does not name a TextView.
	 */
	static String text(DetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The alpha the view's animation leaves once it has ended; a view with none shows whole.
	 */
	static float endAlpha(View view) {
		if (view.getAnimation() == null) {
			return 1f;
		}
		// The animation is sampled once at the current time to start it, then 10000 ms later, past
		// any fade these tests wait on, so the transformation holds the final alpha.
		final Transformation transformation = new Transformation();
		final long now = AnimationUtils.currentAnimationTimeMillis();
		view.getAnimation().getTransformation(now, transformation);
		view.getAnimation().getTransformation(now + 10000, transformation);
		return transformation.getAlpha();
	}

	@Test
	public void showsTheTappedProduct() {
		final DetailActivity detail = openSecondProduct();
		assertEquals("Celadon Teacup", text(detail, R.id.DetailNameEnTxt));
		assertEquals("青瓷茶杯", text(detail, R.id.DetailNameZhTxt));
		assertEquals("A celadon teacup with a soft glaze.", text(detail, R.id.DetailDescEnTxt));
		assertEquals("釉色溫潤的青瓷茶杯。", text(detail, R.id.DetailDescZhTxt));
		assertEquals("http://www.example.com/products/512", text(detail, R.id.DetailSourceTxt));
		// The image loads asynchronously, so the test idles until a bitmap is shown.
		TestHost.idleUntil(() -> TestHost.showsBitmap((ImageView) detail.findViewById(R.id.DetailImageView)));

		// The English texts take the Georgia faces bundled under assets/fonts.
		final Typeface face = ((TextView) detail.findViewById(R.id.DetailNameEnTxt)).getTypeface();
		assertNotNull(face);
		assertFalse(face.equals(Typeface.DEFAULT));

		// The click must start an ACTION_VIEW intent carrying the same address the source text
		// shows.
		detail.findViewById(R.id.DetailSourceTxt).performClick();
		final Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/products/512", view.getDataString());
	}

	@Test
	public void theImageOpensTheGalleryOnceAndItsCloseBringsTheDetailBack() {
		final DetailActivity detail = openSecondProduct();
		final View image = detail.findViewById(R.id.DetailImageView);
		final View layout = detail.findViewById(R.id.DetailLayout);
		// The first click opens the gallery with pos 1 and a two-element array, sets
		// galleryShowing and fades the detail layout to alpha 0.
		image.performClick();
		final Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("pos", -1));
		assertEquals(2, ((ArrayList) intent.getSerializableExtra("array")).size());
		assertTrue(detail.galleryShowing);
		assertEquals(0f, endAlpha(layout), 0.001f);

		// A second click while galleryShowing is true starts nothing, so the gallery cannot open
		// twice.
		image.performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());

		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent)
				.setup().get();
		// Finishing the gallery must clear galleryShowing on the detail; the 300 ms advance lets
		// the fade back run until the layout is at full alpha.
		gallery.finish();
		TestHost.idleUntil(() -> !detail.galleryShowing);
		TestHost.advance(300);
		assertEquals(1f, endAlpha(layout), 0.001f);
	}
}
