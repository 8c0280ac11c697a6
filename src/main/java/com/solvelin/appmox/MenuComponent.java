/*
 * Drives a two-level slide menu: menuList1 lists the categories of langPath/cat_index.xml, and
 * menuList2 lists a sub-menu file named after a category's type and id, with each load handed to a
 * new MenuLoadTask. Clicking a group with a third level moves to level 2. Other selections pass
 * the entry's type and a four-string data array to the MenuLoadListener in AppMoxActivity, or to
 * the inherited callback in a ContentActivity. saveState writes the level, id, type and expanded
 * groups to SharedPreferences, and restoreState reads them back.
 */
package com.solvelin.appmox;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.feed.CategoryEntry;
import com.solvelin.slidecomponent.SlideCallback;
import com.solvelin.slidecomponent.SlideMenu;

import java.util.ArrayList;

public class MenuComponent extends SlideMenu implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private LinearLayout menuLayout;
	ExpandableListView menuList1;
	ExpandableListView menuList2;

	private Animation leftInAnim;
	Animation leftOutAnim;
	Animation rightInAnim;
	private Animation rightOutAnim;

	private SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private MenuLoadListener clickListener;

	/**
	 * Id of the category whose sub-menu is on level 2; cleared when going back to level 1.
	 */
	private String levelId = "";
	private String menuLevel = "1";
	/**
	 * Expanded group indices separated by spaces, as getExpandedGroups builds them and
	 * restoreExpandedGroups parses them.
	 */
	private String menuState = "";
	private String menuType = "";

	/**
	 * Title of the last opened entry; each click compares against it to decide whether content
	 * must reload.
	 */
	String lastTitle = "";
	boolean sameTitle = false;
	String language = "zh-TW";
	String langPath = "xml/" + language;

	boolean needsReload = false;

	Context activityContext;
	VersionListener versionListener;

	MenuExpandableAdapter level1Adapter;
	MenuExpandableAdapter level2Adapter;
	String menuTitle;

	/**
	 * Only this constructor keeps a VersionListener. The other leaves versionListener null.
	 */
	public MenuComponent(final Context context,
			final VersionListener listener,
			final SharedPreferences preferences,
			final SharedPreferences.Editor editor) {
		super(context);
		activityContext = context;
		versionListener = listener;

		// Reads the saved language now, so langPath is right before any menu path is built.
		loadPreferences(preferences, editor);
	}

	public MenuComponent(final Context context,
			final SlideCallback slideCallback,
			final SharedPreferences preferences,
			final SharedPreferences.Editor editor) {
		super(context, slideCallback);
		activityContext = context;

		loadPreferences(preferences, editor);
	}

	@Override
	public void initViews() {
		level1Adapter = new MenuExpandableAdapter(this);
		level2Adapter = new MenuExpandableAdapter(this);

		leftInAnim = AnimationUtils.loadAnimation(activityContext, R.anim.menu_left_in);
		leftOutAnim = AnimationUtils.loadAnimation(activityContext,
				R.anim.menu_left_out);
		rightInAnim = AnimationUtils.loadAnimation(activityContext,
				R.anim.menu_right_in);
		rightOutAnim = AnimationUtils.loadAnimation(activityContext,
				R.anim.menu_right_out);

		view = inflateLayout(R.layout.component_menu_layout);
		menuLayout = (LinearLayout) view
				.findViewById(R.id.ComponentMenuLayout);

		menuList1 = (ExpandableListView) view.findViewById(R.id.MenuExList1);
		menuList2 = (ExpandableListView) view.findViewById(R.id.MenuExList2);

		menuList1.setOnGroupClickListener(this);
		menuList2.setOnGroupClickListener(this);
		menuList1.setOnChildClickListener(this);
		menuList2.setOnChildClickListener(this);

		// Level 2 starts hidden; sub-menu reloads happen only while it is shown.
		menuList2.setVisibility(View.INVISIBLE);
		menuList1.setVerticalScrollBarEnabled(false);
		menuList2.setVerticalScrollBarEnabled(false);

		// The header's FooterTxt works as the back button to level 1, handled in onClick.
		final View header = LayoutInflater.from(activityContext).inflate(
				R.layout.list_header_layout, null);

		((TextView) header.findViewById(R.id.FooterTxt))
				.setOnClickListener(this);
		menuList2.addHeaderView(header, null, false);

		// Loads the top-level index; the first flag is true only for sub-menu paths and the second
		// only in restoreState.
		new MenuLoadTask(this, false, false).execute(langPath + "/"
				+ "cat_index.xml");
	}

	/**
	 * Id 1 selects zh-TW and 2 selects zh-CN; any other id keeps the current language but still
	 * saves it and reloads.
	 */
	public void selectLanguage(final int id) {
		switch (id) {
		case 1:
			language = "zh-TW";
			break;
		case 2:
			language = "zh-CN";
			break;
		}
		needsReload = false;
		langPath = "xml/" + language;

		// Saved under Language, the key loadLanguage reads here and in ToolbarFragment.
		prefsEditor.putString("Language", language);
		prefsEditor.commit();

		new MenuLoadTask(this, false, false).execute(langPath + "/"
				+ "cat_index.xml");

		if (menuList2.isShown()) {
			// Example: language zh-CN, menuType product and levelId 7 give
			// xml/zh-CN/sub_menu/cat_index_product_7.xml.
			String subMenuPath = langPath + "/sub_menu/"
					+ "cat_index_" + menuType + "_"
					+ levelId + ".xml";
			new MenuLoadTask(this, true, false).execute(subMenuPath);
		}
	}

	/**
	 * Must run before any method that uses prefs or prefsEditor; both constructors call it.
	 */
	public void loadPreferences(final SharedPreferences prefs,
			final SharedPreferences.Editor prefsEditor) {
		this.prefs = prefs;
		this.prefsEditor = prefsEditor;

		loadLanguage();
	}

	public void setClickListener(final MenuLoadListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLastTitle(final String lastTitle) {
		this.lastTitle = lastTitle;
	}

	/**
	 * Stores each category's modify time under language_name, so zh-TW with category News gives
	 * zh-TW_News, and one commit at the end writes all keys. Elements must be CategoryEntry,
	 * otherwise the cast throws ClassCastException.
	 */
	public void saveMenuItems(final ArrayList groups) {
		for (int i = 0; i < groups.size(); i++) {
			final CategoryEntry currentCat = (CategoryEntry) groups.get(i);
			prefsEditor.putString(language + "_" + currentCat.getName(),
					currentCat.getModifyTime());
			// Item times are stored only for non-article categories that have items.
			if (currentCat.getItemCount() > 0
					&& !currentCat.getType().equals("article")) {
				for (int j = 0; j < currentCat.getItemCount(); j++) {
					prefsEditor.putString(
							language + "_" + currentCat.getItemName(j),
							currentCat.getItemModifyTime(j));
				}
			}
		}
		prefsEditor.commit();
	}

	public void setChanged(final boolean changed) {
		sameTitle = changed;
	}

	/**
	 * Defaults are level 1, no id, no expanded groups and type article. menuState is kept so
	 * restoreExpandedGroups can reopen the groups once the lists hold data.
	 */
	public void restoreState() {
		menuLevel = prefs.getString("MenuLevel", "1");
		levelId = prefs.getString("LevelId", "");
		menuState = prefs.getString("MenuState", "");
		menuType = prefs.getString("MenuType", "article");

		if (menuLevel.equals("2")) {
			String subMenuPath = langPath + "/sub_menu/"
					+ "cat_index_" + menuType + "_"
					+ getLevelId() + ".xml";
			new MenuLoadTask(this, true, true).execute(subMenuPath);
		} else {
			new MenuLoadTask(this, false, true).execute(langPath + "/"
					+ "cat_index.xml");
		}
	}

	// Space-separated indices of expanded groups that have more than one child
	public String getExpandedGroups() {
		String state = "";
		// Only the list of the current level is read. Example: groups 0 and 3 expanded with 2 and
		// 5 children give "0 3 ", and the split in restoreExpandedGroups drops the trailing space.
		if (menuLevel.equals("1")) {
			for (int i = 0; i < level1Adapter.getGroupCount(); i++) {
				if (menuList1.isGroupExpanded(i)
						&& level1Adapter.getChildrenCount(i) > 1) {
					state = state + String.valueOf(i) + " ";
				}
			}
		} else if (menuLevel.equals("2")) {
			for (int i = 0; i < level2Adapter.getGroupCount(); i++) {
				if (menuList2.isGroupExpanded(i)
						&& level2Adapter.getChildrenCount(i) > 1) {
					state = state + String.valueOf(i) + " ";
				}
			}
		}
		state.trim();
		return state;
	}

	/**
	 * Does nothing for an empty state or while the level's adapter has no groups, so call it after
	 * the data is loaded. Each token must be an integer, otherwise Integer.valueOf throws
	 * NumberFormatException.
	 */
	public void restoreExpandedGroups() {
		if (!menuState.equals("")) {
			final String[] expandedGroups = menuState.split("\\s");
			if (menuLevel.equals("1")) {
				if (level1Adapter.getGroupCount() > 0) {
					for (int i = 0; i < expandedGroups.length; i++) {
						menuList1.expandGroup(Integer
								.valueOf(expandedGroups[i]));
					}
					menuList1.invalidate();
				}
			} else if (menuLevel.equals("2")) {
				if (level2Adapter.getGroupCount() > 0) {
					for (int i = 0; i < expandedGroups.length; i++) {
						menuList2.expandGroup(Integer
								.valueOf(expandedGroups[i]));
					}
					menuList2.invalidate();
				}
			}
		}
	}

	public String getLevelId() {
		return levelId;
	}

	public void loadLanguage() {
		language = prefs.getString("Language", "zh-TW");
		langPath = "xml/" + language;
	}

	/**
	 * Recomputes menuState first so the saved value matches the groups now expanded; all four keys
	 * go out in one commit.
	 */
	public void saveState() {
		menuState = getExpandedGroups();
		prefsEditor.putString("MenuLevel", menuLevel);
		prefsEditor.putString("LevelId", levelId);
		prefsEditor.putString("MenuState", menuState);
		prefsEditor.putString("MenuType", menuType);
		prefsEditor.commit();
	}

	public String getLastTitle() {
		return lastTitle;
	}

	public void refreshLists() {
		level1Adapter.notifyDataSetInvalidated();
		level2Adapter.notifyDataSetInvalidated();
		menuList1.invalidate();
		menuList2.invalidate();
	}

	/**
	 * Same reload as selectLanguage, without changing the language; the update receiver and
	 * handler call it.
	 */
	public void reloadMenu() {
		new MenuLoadTask(this, false, false).execute(langPath + "/"
				+ "cat_index.xml");

		if (menuList2.isShown()) {
			String subMenuPath = langPath + "/sub_menu/"
					+ "cat_index_" + menuType + "_"
					+ levelId + ".xml";
			new MenuLoadTask(this, true, false).execute(subMenuPath);
		}
	}

	public String getLanguage() {
		return language;
	}

	@Override
	public boolean onChildClick(final ExpandableListView parent,
			final View v, final int groupPosition, final int childPosition,
			final long id) {
		CategoryEntry currentCat = null;
		if (parent.equals(menuList1)) {
			currentCat = level1Adapter.getGroupAt(groupPosition);
		} else if (parent.equals(menuList2)) {
			currentCat = level2Adapter.getGroupAt(groupPosition);
		}
		final String type = currentCat.getType();
		// Order is category id, item id, category name, item name; ToolbarFragment.loadContent
		// shows data[2] for articles and data[3] for other types.
		final String[] data = { currentCat.getId(),
				currentCat.getItemId(childPosition), currentCat.getName(),
				currentCat.getItemName(childPosition) };
		final String currentTitle = currentCat.getItemName(childPosition);

		boolean titleChanged = false;

		if (currentTitle.equals(data[2])) {
			sameTitle = true;
		} else {
			sameTitle = false;
		}

		// titleChanged is true only when the clicked title differs from the last one, which is
		// then updated.
		if (!currentTitle.equals(getLastTitle())) {
			setLastTitle(currentTitle);
			titleChanged = true;
		}

		// AppMoxActivity needs clickListener set through setClickListener; a ContentActivity uses
		// the callback and then redraws, and other hosts get nothing.
		if (activityContext instanceof AppMoxActivity) {
			clickListener.onMenuLoaded(true, type, data);
		} else if (activityContext instanceof ContentActivity) {
			callback.onAction(type, data, titleChanged);
			refreshLists();
		}
		menuState = getExpandedGroups();
		return false;
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.FooterTxt) {
			// menuList1 is made visible before the animations start so the left-in animation
			// shows; resetting level and id makes later saves and reloads treat the menu as top
			// level.
			menuList1.setVisibility(View.VISIBLE);
			menuList2.startAnimation(rightOutAnim);
			menuList1.startAnimation(leftInAnim);
			menuList2.setVisibility(View.INVISIBLE);
			menuLevel = "1";
			levelId = "";
		}
	}

	@Override
	public boolean onGroupClick(final ExpandableListView parent,
			final View v, final int groupPosition, final long id) {
		CategoryEntry currentCat = null;
		if (parent.equals(menuList1)) {
			currentCat = level1Adapter.getGroupAt(groupPosition);
		} else if (parent.equals(menuList2)) {
			currentCat = level2Adapter.getGroupAt(groupPosition);
		}
		// The third level comes as a string, so non-numeric text throws NumberFormatException; any
		// non-zero value means the category has a sub-menu.
		final int thirdLevel = Integer.parseInt(currentCat.getThirdLevel());
		final int itemCount = currentCat.getItemCount();

		if (thirdLevel != 0) {
			menuType = currentCat.getType();
			levelId = currentCat.getId();
			menuLevel = "2";
			final String subMenuPath = langPath + "/sub_menu/"
					+ "cat_index_" + menuType + "_"
					+ levelId + ".xml";
			new MenuLoadTask(this, true, false).execute(subMenuPath);
		} else {
			final String type = currentCat.getType();

			// Same layout as onChildClick; a category with no items fills the item slots with its
			// own id and name, e.g. {id, id, name, name}.
			final String[] data = new String[] {
					currentCat.getId(),
					itemCount > 0 ? currentCat.getItemId(0) : currentCat
							.getId(),
					currentCat.getName(),
					itemCount > 0 ? currentCat.getItemName(0) : currentCat
							.getName() };

			// Only 0 or 1 items open content directly; with two or more nothing is sent, and
			// returning false lets the list expand the group.
			if (itemCount < 2) {
				boolean titleChanged = false;

				sameTitle = false;
				// Compares the category name with lastTitle; titleChanged tells the onAction
				// receiver whether to reload.
				if (!data[2].equals(getLastTitle())) {
					setLastTitle(currentCat.getName());
					titleChanged = true;
				}

				if (activityContext instanceof AppMoxActivity) {
					clickListener.onMenuLoaded(true, type, data);
				} else {
					callback.onAction(type, data, titleChanged);
					refreshLists();
				}
				menuState = getExpandedGroups();
			}
		}
		return false;
	}
}
