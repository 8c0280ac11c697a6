package com.solvelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.solvelin.service.AppmoxService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android system does for the app under Robolectric: the bound service's binder is
 * handed to bindService, and background work is waited for. It also starts the content server
 * stand-in and points the app's URLs at it.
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
	 * Lets the main looper's clock run on, so delayed work and animations happen.
	 */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * True once the view shows a loaded bitmap (a load in progress shows an empty one).
	 */
	public static boolean showsBitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/**
	 * A copy of the bundled assets, for the content server to serve.
	 */
	public static File contentFolder() throws IOException {
		final Path from = Paths.get("src/main/assets");
		final Path to = Files.createTempDirectory("content");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				final Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return to.toFile();
	}

	/**
	 * Starts the content server stand-in on a free port and points the JVM's HTTP proxy at it.
	 */
	public static HttpServer startContentServer(File folder) throws IOException {
		final HttpServer server = ContentServer.start(0, folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
