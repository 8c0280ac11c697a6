package com.solvelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.solvelin.service.AppmoxService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android system does for the app under Robolectric: the bound service's binder is
 * handed to bindService, and background work is waited for.
 */
public class TestHost {
	/**
	 * Creates AppmoxService and hands its binder to every bindService for it.
	 */
	public static AppmoxService bindAppmoxService() {
		final Application app = RuntimeEnvironment.getApplication();
		final AppmoxService service = Robolectric.setupService(AppmoxService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AppmoxService.class), service.onBind(null));
		return service;
	}

	/**
	 * Runs the main looper until the condition holds, for at most five seconds.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 5000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * True once the view shows a loaded bitmap (a load in progress shows an empty one).
	 */
	public static boolean showsBitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}
}
