/*
 * Robolectric tests that start AppMoxActivity with AppmoxService bound through TestHost, then
 * drive the two ExpandableListViews by flat position. Each call to start() builds a new activity
 * on the same "config" preferences, so the restore tests run a second start() to read what the
 * first one saved.
 */
package com.solvelin.appmox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvelin.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 2: the menu on the launcher, its navigation, and its state across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMoxActivityTest {
	/**
	 * Runs before each test because AppMoxActivity.onCreate binds AppmoxService, and the binder
	 * has to be registered before that happens.
	 */
	@Before
	public void bindService() {
		TestHost.bindAppmoxService();
	}

	static AppMoxActivity start() {
		final AppMoxActivity activity = Robolectric.setupActivity(AppMoxActivity.class);
		// The menu fills in asynchronously, so the activity is returned only once level 1 has
		// groups.
		TestHost.idleUntil(() -> activity.menuComponent.level1Adapter.getGroupCount() > 0);
		return activity;
	}

	/**
	 * Clicks the row at the flat position as a tap on it does.
	 */
	static void clickRow(ExpandableListView list, int position) {
		// getChildAt counts only attached rows, so the flat position is shifted by the first
		// visible one. For example, position 3 with row 0 first visible is child 3.
		final View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// A condition that is already true makes idleUntil run the main looper once, so work
		// posted by the click is done before the caller asserts.
		TestHost.idleUntil(() -> true);
	}

	static String[] groupNames(MenuExpandableAdapter adapter) {
		final String[] names = new String[adapter.getGroupCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = adapter.getGroupAt(i).getName();
		}
		return names;
	}

	@Test
	public void showsTheLevelOneMenuWithoutEmptyArticleCategories() {
		final AppMoxActivity activity = start();
		assertArrayEquals(new String[] { "公司簡介", "最新消息", "產品目錄", "精選相簿" },
				groupNames(activity.menuComponent.level1Adapter));
		final TextView firstRow = (TextView) activity.menuComponent.menuList1.getChildAt(0)
				.findViewById(R.id.itemNameTxt);
		assertEquals("公司簡介", firstRow.getText().toString());
	}

	@Test
	public void expandsGroupsOpensTheSubLevelAndReturnsFromIt() {
		final MenuComponent menu = start().menuComponent;
		clickRow(menu.menuList1, 0);
		assertTrue(menu.menuList1.isGroupExpanded(0));

		// Group 1 sits under group 0's two items.
		clickRow(menu.menuList1, 3);
		// The level-2 list fills in asynchronously after the click.
		TestHost.idleUntil(() -> menu.level2Adapter.getGroupCount() > 0);
		assertArrayEquals(new String[] { "新聞稿" }, groupNames(menu.level2Adapter));
		assertEquals(View.VISIBLE, menu.menuList2.getVisibility());
		assertEquals(View.INVISIBLE, menu.menuList1.getVisibility());

		// The footer row of the level-2 list is the way back to level 1.
		menu.menuList2.getChildAt(0).findViewById(R.id.FooterTxt).performClick();
		assertEquals(View.VISIBLE, menu.menuList1.getVisibility());
		assertEquals(View.INVISIBLE, menu.menuList2.getVisibility());
	}

	@Test
	public void choosingAnItemOpensContentAndHighlightsIt() {
		final AppMoxActivity activity = start();
		final MenuComponent menu = activity.menuComponent;
		clickRow(menu.menuList1, 0);
		// With group 0 expanded, flat position 1 is its first item.
		clickRow(menu.menuList1, 1);

		final Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("article", started.getStringExtra("type"));
		// Holds the chosen group's and item's ids and names; intent_title repeats the item name.
		assertArrayEquals(new String[] { "1", "101", "公司簡介", "關於我們" },
				started.getStringArrayExtra("array"));
		assertEquals("關於我們", started.getStringExtra("intent_title"));

		// A null convertView makes the adapter build fresh rows, so the colours come from its
		// highlight state and not from recycled views.
		final View chosen = menu.level1Adapter.getChildView(0, 0, false, null, menu.menuList1);
		final View other = menu.level1Adapter.getChildView(0, 1, false, null, menu.menuList1);
		final int highlight = activity.getResources().getColor(R.color.text_color_highlight);
		assertEquals(highlight, ((TextView) chosen.findViewById(R.id.itemNameTxt)).getCurrentTextColor());
		assertFalse(highlight == ((TextView) other.findViewById(R.id.itemNameTxt)).getCurrentTextColor());
	}

	@Test
	public void restoresExpandedGroupsOnTheNextStart() {
		final MenuComponent menu = start().menuComponent;
		clickRow(menu.menuList1, 0);
		// Flat position 2 is group 0's second item. The test checks only that the expanded group
		// survives the next start.
		clickRow(menu.menuList1, 2);

		final MenuComponent next = start().menuComponent;
		assertTrue(next.menuList1.isGroupExpanded(0));
		// Level 2 stays hidden when the last click was on a level-1 item.
		assertEquals(View.INVISIBLE, next.menuList2.getVisibility());
	}

	@Test
	public void restoresTheSubLevelOnTheNextStart() {
		final MenuComponent menu = start().menuComponent;
		clickRow(menu.menuList1, 1);
		TestHost.idleUntil(() -> menu.level2Adapter.getGroupCount() > 0);
		// Row 0 of the level-2 list is its header.
		clickRow(menu.menuList2, 1);

		final MenuComponent next = start().menuComponent;
		TestHost.idleUntil(() -> next.level2Adapter.getGroupCount() > 0);
		assertEquals(View.VISIBLE, next.menuList2.getVisibility());
		// The level id chosen on the first start is restored along with the level-2 list.
		assertEquals("2", next.getLevelId());
		assertArrayEquals(new String[] { "新聞稿" }, groupNames(next.level2Adapter));
	}
}
