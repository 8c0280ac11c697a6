/*
 * Robolectric tests for content updates against a local HTTP server serving the folder from
 * TestHost.contentFolder. Each test edits that folder first, mostly through
 * changeTheFirstCategory, then starts the main activity and checks which files appear in the app's
 * files directory, what the menu shows and which toast came last. Robolectric records started
 * services without running them, so runStartedUpdate pulls the UpdateService intent and calls
 * onStartCommand itself. Setup binds the service and starts the server; teardown stops the server
 * and clears the proxy.
 */
package com.solvelin.appmox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.solvelin.TestHost;
import com.solvelin.service.UpdateService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 12 to 15: the options menu, the update check and the manual update, and missing content,
 * through the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The time the changed index carries; tests compare menuTitle with it, and one test later
	 * replaces it in the served files.
	 */
	static final String NEW_TIME = "2012-07-01 09:00:00";

	private File folder;
	private HttpServer server;

	@Before
	public void serveTheBundledContent() throws Exception {
		TestHost.bindAppmoxService();
		folder = TestHost.contentFolder();
		server = TestHost.startContentServer(folder);
	}

	@After
	public void stopTheServer() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
		TestHost.clearProxy();
	}

	static File local(String path) {
		// Downloads land in the app's files directory, so a file's existence here tells whether it
		// was fetched.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
	}

	static void replace(File file, String from, String to) throws Exception {
		final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Asserting the old text first makes an edit that matches nothing fail the test instead of
		// leaving the served content unchanged; String.replace changes every occurrence.
		assertTrue(text.contains(from));
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The server gets a new menu time and a third item, with a new modify time, under 公司簡介.
	 */
	void changeTheFirstCategory() throws Exception {
		// Both language indexes get the new menu time, but only zh-TW gets the new modify time and
		// item 103, and its article file gains entry 103 to match.
		replace(new File(folder, "xml/zh-CN/cat_index.xml"), "<time>2012-06-01 09:00:00</time>",
				"<time>" + NEW_TIME + "</time>");
		final File index = new File(folder, "xml/zh-TW/cat_index.xml");
		replace(index, "<time>2012-06-01 09:00:00</time>", "<time>" + NEW_TIME + "</time>");
		// Name and modifytime are matched together with their line break and indentation, so only
		// this category's time changes; the whitespace must match the file exactly.
		replace(index, "<name>公司簡介</name>\n        <modifytime>2012-06-01 09:00:00</modifytime>",
				"<name>公司簡介</name>\n        <modifytime>" + NEW_TIME + "</modifytime>");
		// Item 103 goes at the end of the first entry, found as the spot where the next entry with
		// subcats="1" begins.
		replace(index, "        </item>\n    </entry>\n    <entry subcats=\"1\"",
				"        </item>\n        <item>\n            <id>103</id>\n            <name>最新活動</name>\n"
						+ "            <modifytime>" + NEW_TIME + "</modifytime>\n        </item>\n"
						+ "    </entry>\n    <entry subcats=\"1\"");
		replace(new File(folder, "xml/zh-TW/content/article/1.xml"), "</feed>",
				"    <entry>\n        <id>103</id>\n        <name_en>News 最新活動</name_en>\n"
						+ "        <desc_en>New</desc_en>\n        <gallery_ids></gallery_ids>\n    </entry>\n</feed>");
	}

	static void select(AppMoxActivity activity, int id) {
		// A fresh menu is inflated by the activity each time, then the item with the given id is
		// selected as a tap would; the tests use id 1 for zh-TW, 2 for zh-CN and 3 for the update.
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	/**
	 * Runs UpdateService for the intent the activity started, as the system would.
	 */
	static void runStartedUpdate(AppMoxActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedService();
		// Other started services are skipped; if no UpdateService intent was started,
		// getNextStartedService returns null and the loop throws NullPointerException.
		while (!intent.getComponent().getClassName().equals(UpdateService.class.getName())) {
			intent = shadowOf(activity).getNextStartedService();
		}
		// create() runs only onCreate; onStartCommand is then called by hand with start id 1,
		// which for an IntentService queues the intent for its worker.
		Robolectric.buildIntentService(UpdateService.class, intent).create().get()
				.onStartCommand(intent, 0, 1);
	}

	@Test
	public void theAutomaticCheckDownloadsWhatChangedAndReloadsTheMenu() throws Exception {
		changeTheFirstCategory();
		final AppMoxActivity activity = AppMoxActivityTest.start();
		// Advancing 2000 ms lets the automatic check start; the wait ends when the first group
		// holds its new third item.
		TestHost.advance(2000);
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupAt(0).getItemCount() == 3);
		assertEquals(NEW_TIME, activity.menuComponent.menuTitle);
		assertTrue(local("xml/zh-TW/cat_index.xml").exists());
		assertTrue(local("xml/zh-TW/content/article/1.xml").exists());
		assertTrue(local("xml/zh-TW/content/gallery/61.xml").exists());
		// Unchanged modify times download nothing, and request id 0 shows no toast.
		assertFalse(local("xml/zh-TW/content/product/51.xml").exists());
		assertFalse(local("xml/zh-TW/sub_menu").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCheckAtTheSameTimeDownloadsNothing() {
		final AppMoxActivity activity = AppMoxActivityTest.start();
		// Passing the current menuTitle as the time gives the check nothing newer, so it shows the
		// no-update toast and writes nothing under xml.
		activity.load(true, activity.menuComponent.menuTitle);
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("目前沒有更新", ShadowToast.getTextOfLatestToast());
		assertFalse(local("xml").exists());
	}

	@Test
	public void theManualUpdateSyncsAndReloadsOrChangesNothingWithoutTheServer() throws Exception {
		changeTheFirstCategory();
		final AppMoxActivity activity = AppMoxActivityTest.start();
		// Option 3 only starts UpdateService; the menu reloads after the service is run below.
		select(activity, 3);
		runStartedUpdate(activity);
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupAt(0).getItemCount() == 3);
		assertEquals("內容已更新", ShadowToast.getTextOfLatestToast());
		assertTrue(local("xml/zh-TW/content/article/1.xml").exists());

		// With the server stopped and the local index removed, the second update cannot fetch,
		// reports no update and leaves the index absent.
		server.stop(0);
		local("xml/zh-TW/cat_index.xml").delete();
		select(activity, 3);
		runStartedUpdate(activity);
		TestHost.idleUntil(() -> "目前沒有更新".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(local("xml/zh-TW/cat_index.xml").exists());
	}

	@Test
	public void aRefreshTheServerFailsKeepsTheCachedCopy() throws Exception {
		changeTheFirstCategory();
		// Gallery 61 is taken off the server while a copy from assets sits in local storage, so
		// each refresh of it fails; the copy must survive both the automatic and the manual
		// update.
		new File(folder, "xml/zh-TW/content/gallery/61.xml").delete();
		final File cached = local("xml/zh-TW/content/gallery/61.xml");
		cached.getParentFile().mkdirs();
		Files.copy(new File("src/main/assets/xml/zh-TW/content/gallery/61.xml").toPath(), cached.toPath());

		final AppMoxActivity activity = AppMoxActivityTest.start();
		TestHost.advance(2000);
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupAt(0).getItemCount() == 3);
		assertTrue(cached.exists());

		// The manual update, after a later change of the same category.
		for (String language : new String[] { "zh-TW", "zh-CN" }) {
			// Every NEW_TIME in both indexes moves on again, so the manual update sees a newer
			// menu and retries the changed category.
			replace(new File(folder, "xml/" + language + "/cat_index.xml"), NEW_TIME, "2012-08-01 09:00:00");
		}
		select(activity, 3);
		runStartedUpdate(activity);
		TestHost.idleUntil(() -> "內容已更新".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cached.exists());
	}

	@Test
	public void theLanguageChoiceReloadsTheMenuAndReachesContent() {
		final AppMoxActivity activity = AppMoxActivityTest.start();
		// Option 2 stores zh-CN in the Language preference and reloads the menu, whose first group
		// then takes the simplified name.
		select(activity, 2);
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupAt(0).getName().equals("公司简介"));
		assertEquals("zh-CN", ContentActivityTest.prefs().getString("Language", ""));

		// Content opened afterwards reads the zh-CN article text and button labels.
		final ContentActivity content = ContentActivityTest.open("article", ContentActivityTest.ABOUT_US);
		final ArticleFragment article = ContentActivityTest.shownArticle(content);
		assertTrue(ContentActivityTest.html(article).contains("我们是一家专注于茶文化的公司。"));
		assertEquals("图库", ((TextView) article.getView().findViewById(R.id.HideBtn)).getText().toString());
		assertEquals("回顶端", ((TextView) article.getView().findViewById(R.id.ArticleTopBtn)).getText().toString());

		// Option 1 switches back to zh-TW.
		select(activity, 1);
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupAt(0).getName().equals("公司簡介"));
		assertEquals("zh-TW", ContentActivityTest.prefs().getString("Language", ""));
	}

	@Test
	public void missingContentIsDownloadedOnOpenAndShown() throws Exception {
		// Article 7 exists only on the server, so opening it must download it, keep a local copy
		// and show it, with the progress bar hidden at the end.
		Files.write(new File(folder, "xml/zh-TW/content/article/7.xml").toPath(),
				("<feed><entry><id>701</id><name_en>Extra 額外</name_en><desc_en>Only on the server"
						+ "</desc_en><gallery_ids></gallery_ids></entry></feed>").getBytes(StandardCharsets.UTF_8));
		final ContentActivity article = ContentActivityTest.open("article",
				new String[] { "7", "701", "額外", "額外文章" });
		assertTrue(ContentActivityTest.html(ContentActivityTest.shownArticle(article))
				.contains("Only on the server"));
		assertTrue(local("xml/zh-TW/content/article/7.xml").exists());
		assertEquals(View.INVISIBLE, article.findViewById(R.id.ContentProgressBar).getVisibility());

		// Product 53 is created on the server as a copy of 52, and its list must show one item
		// once fetched.
		Files.copy(new File(folder, "xml/zh-TW/content/product/52.xml").toPath(),
				new File(folder, "xml/zh-TW/content/product/53.xml").toPath());
		final ContentActivity products = ContentActivityTest.open("product",
				new String[] { "5", "53", "產品目錄", "新品" });
		assertEquals(1, ContentActivityTest.shownList(products).adapter.getCount());
	}

	@Test
	public void contentMissingOnTheServerOrOutsideTheFolderEndsInTheToast() throws Exception {
		// Category 8 exists nowhere, so the fetch ends in the 無法取得資料 toast with the progress bar
		// hidden.
		final ContentActivity activity = ContentActivityTest.open("article",
				new String[] { "8", "801", "不存在", "不存在" });
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("無法取得資料", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ContentProgressBar).getVisibility());

		// The server would answer this name, which resolves to the menu outside content/article.
		new File(folder, "appmox").mkdirs();
		Files.copy(new File(folder, "xml/zh-TW/cat_index.xml").toPath(),
				new File(folder, "appmox/cat_index").toPath());
		// The reset makes the wait below need a new toast rather than the first one.
		ShadowToast.reset();
		// A name that climbs out of content/article must end in the same toast, with nothing
		// written to the local index path.
		activity.onSendMessage("article", "../../cat_index");
		TestHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("無法取得資料", ShadowToast.getTextOfLatestToast());
		assertFalse(local("xml/zh-TW/cat_index.xml").exists());
	}
}
