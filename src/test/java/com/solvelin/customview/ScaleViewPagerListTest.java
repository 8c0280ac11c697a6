/*
 * Robolectric tests for the full-screen gallery pager, opened by a tap on the first image of a
 * gallery list and then driven with synthetic touch events. The time field gives events increasing
 * timestamps 30 ms apart, so down, moves and up form one gesture; swipe and zoom are built from
 * touch, and leftEdgeIsEmpty draws the current image to see where it sits. Setup leaves pager at
 * item 0 with its bitmap shown, which each test starts from.
 */
package com.solvelin.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvelin.TestHost;
import com.solvelin.appmox.ContentActivity;
import com.solvelin.appmox.GalleryActivity;
import com.solvelin.appmox.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10: the full-screen gallery, opened from a gallery list, pages and zooms under the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleViewPagerListTest {
	private long time;
	private ScaleViewPagerList pager;

	@Before
	public void openTheGalleryFromItsList() {
		TestHost.bindAppmoxService();
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		intent.putExtra("type", "gallery");
		intent.putExtra("array", new String[] { "6", "61", "精選相簿", "相簿一" });
		final Activity list = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		// The list fills asynchronously; a tap needs both the view and at least one child to hit
		// an image.
		TestHost.idleUntil(() -> list.findViewById(R.id.PortraitPagerList) != null
				&& ((ViewGroup) list.findViewById(R.id.PortraitPagerList)).getChildCount() > 0);
		TestHost.advance(100);

		// A tap on the list's first image, with no move between down and up.
		final View portrait = list.findViewById(R.id.PortraitPagerList);
		// time starts at the current uptime, so every event touch builds comes after it.
		time = SystemClock.uptimeMillis();
		touch(portrait, MotionEvent.ACTION_DOWN, 150);
		touch(portrait, MotionEvent.ACTION_UP, 150);
		final Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("pos", -1));

		final Activity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		pager = (ScaleViewPagerList) gallery.findViewById(R.id.GalleryPagerList);
		// The extra 200 ms and 100 ms advances let the pager lay out and settle around the wait
		// for the first bitmap.
		TestHost.advance(200);
		TestHost.idleUntil(() -> pager.getChildCount() > 0
				&& TestHost.showsBitmap((ZoomImageView) pager.getCurrentView()));
		TestHost.advance(100);
	}

	private void touch(View view, int action, float... xs) {
		// Each event moves time on 30 ms and uses it as both down time and event time.
		time += 30;
		final int count = xs.length;
		final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		// Pointer i gets id i and x xs[i]; y stays at 200, so every gesture is horizontal.
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		// Meta and button state are 0, x and y precision 1, and device id, edge flags, source and
		// flags all 0.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * One finger moves across two thirds of the page in two moves.
	 */
	private void swipe(int direction) {
		// Direction -1 moves left and pages forward, 1 moves right and back; for a 480 px pager
		// and direction -1 the finger goes 240, 80, -80.
		final float third = pager.getWidth() / 3f * direction;
		final float start = pager.getWidth() / 2f;
		touch(pager, MotionEvent.ACTION_DOWN, start);
		touch(pager, MotionEvent.ACTION_MOVE, start + third);
		touch(pager, MotionEvent.ACTION_MOVE, start + 2 * third);
		touch(pager, MotionEvent.ACTION_UP, start + 2 * third);
		// 1000 ms lets the page settle before currentItem is read.
		TestHost.advance(1000);
	}

	/**
	 * Two fingers spread from the middle of the page until the image is zoomed in.
	 */
	private void zoom() {
		final float mid = pager.getWidth() / 2f;
		touch(pager, MotionEvent.ACTION_DOWN, mid - 50);
		// The second finger's down carries pointer index 1 in the action's index bits; the fingers
		// start 100 px apart and spread to 200 px, doubling their distance.
		touch(pager, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				mid - 50, mid + 50);
		touch(pager, MotionEvent.ACTION_MOVE, mid - 100, mid + 100);
		touch(pager, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				mid - 100, mid + 100);
		// The final up carries only the finger still down.
		touch(pager, MotionEvent.ACTION_UP, mid - 100);
	}

	/**
	 * True when the image, as drawn, leaves the page's left edge empty.
	 */
	private static boolean leftEdgeIsEmpty(ZoomImageView image) {
		final Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(bitmap));
		// Pixel x = 2 at mid-height; alpha 0 means nothing drew there.
		return Color.alpha(bitmap.getPixel(2, image.getHeight() / 2)) == 0;
	}

	@Test
	@Config(qualifiers = "land")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageNarrowerThanThePageStaysWithinItsFittedLeftEdge() {
		final ZoomImageView image = (ZoomImageView) pager.getCurrentView();
		assertTrue(leftEdgeIsEmpty(image));
		final float mid = pager.getWidth() / 2f;
		// A tap with no move must leave the fitted image where it was.
		touch(pager, MotionEvent.ACTION_DOWN, mid);
		touch(pager, MotionEvent.ACTION_UP, mid);
		TestHost.advance(1000);
		assertTrue(leftEdgeIsEmpty(image));

		// Zoomed, the image covers the left edge; a 400 px drag right brings the edge back into
		// view, and after release it stays within its fitted left edge.
		zoom();
		assertFalse(leftEdgeIsEmpty(image));
		touch(pager, MotionEvent.ACTION_DOWN, mid);
		touch(pager, MotionEvent.ACTION_MOVE, mid + 400);
		assertTrue(leftEdgeIsEmpty(image));
		touch(pager, MotionEvent.ACTION_UP, mid + 400);
		TestHost.advance(1000);
		assertTrue(leftEdgeIsEmpty(image));
	}

	@Test
	public void aSwipePagesAnImageAtRest() {
		swipe(-1);
		// Swiping left moved the pager forward one page.
		assertEquals(1, pager.currentItem);
		TestHost.idleUntil(() -> TestHost.showsBitmap((ZoomImageView) pager.getCurrentView()));
		TestHost.advance(100);
		swipe(1);
		assertEquals(0, pager.currentItem);
	}

	@Test
	public void twoFingersZoomAndOneFingerPansUntilTheEdge() {
		final ZoomImageView image = (ZoomImageView) pager.getCurrentView();
		final float mid = pager.getWidth() / 2f;
		zoom();
		// Zoomed, the image can move either way.
		assertFalse(image.isAtEdge(1));
		assertFalse(image.isAtEdge(-1));

		// After the zoom, a 20 px drag leaves room to the right, while 400 px reaches the edge;
		// the drag is taken by panning, so the pager stays on item 0 with the image's left at 0.
		touch(pager, MotionEvent.ACTION_DOWN, mid);
		touch(pager, MotionEvent.ACTION_MOVE, mid + 20);
		assertFalse(image.isAtEdge(1));
		touch(pager, MotionEvent.ACTION_MOVE, mid + 400);
		touch(pager, MotionEvent.ACTION_UP, mid + 400);
		assertTrue(image.isAtEdge(1));
		TestHost.advance(1000);
		assertEquals(0, pager.currentItem);
		assertEquals(0, image.getLeft());
	}
}
