/*
 * Launches the app as the launcher would, by resolving the package's launch intent and building
 * the activity class it names, then draws the decor view into a PNG once the top menu level has
 * groups. The activity is cast to AppMoxActivity, so the launch component must be that class or a
 * subclass.
 */
package com.solvelin.appmox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvelin.TestHost;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, under Robolectric, and writes its first screen to
 * target/appmox-start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		TestHost.bindAppmoxService();
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solvelin.appmox");
		final AppMoxActivity activity = (AppMoxActivity) Robolectric
				.buildActivity(Class.forName(launch.getComponent().getClassName())
						.asSubclass(Activity.class), launch)
				.setup().get();
		// Drawing before the menu loads would capture an empty screen, so the test idles until
		// level one has a group.
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupCount() > 0);

		final View root = activity.getWindow().getDecorView();
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/appmox-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/appmox-start.png");
	}
}
