/*
 * Loads a menu XML in the background and applies it on the UI thread. doInBackground reads the
 * file through CategoryParser, preferring a local copy over the asset. onPostExecute drops empty
 * article entries. It then either saves the top-level menu and its sub menus and shows them in the
 * first list, or, in side mode, shows them in the second list with a slide. Shared state lives on
 * the MenuComponent host: menuTitle, preferences, both lists and adapters, and needsReload.
 */
package com.solvelin.appmox;

import android.os.AsyncTask;
import android.view.View;

import com.solvelin.feed.CategoryEntry;
import com.solvelin.feed.CategoryParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

class MenuLoadTask extends AsyncTask<String, Void, ArrayList> {
    
    final MenuComponent host;
    /**
     * True selects the second-level list and also stops readMenuFile from overwriting
     * host.menuTitle.
     */
    private boolean sideMode;
    /**
     * When true, host.restoreExpandedGroups runs after the menus are applied.
     */
    private boolean notifyWhenDone;

    public MenuLoadTask(MenuComponent host, boolean sideMode, boolean notify)
    {
        this.host = host;
        this.sideMode = sideMode;
        this.notifyWhenDone = notify;
    }
    
    /**
     * fullPath is relative to both the files dir and the assets. When ignoreTitle is true,
     * host.menuTitle is left unchanged.
     */
    private ArrayList readMenuFile(String fullPath, boolean ignoreTitle)
    {
        // local file takes priority over the bundled asset
        InputStream menuFileStream = null;
        // Stays empty if opening or parsing fails, because those errors are only printed.
        ArrayList<CategoryEntry> menus = new ArrayList<CategoryEntry>();

        try {
            
            File localMenuFile = new File(host.activityContext.getFilesDir().getPath() + File.separator
                    + fullPath);
            if (localMenuFile.exists())
            {
                menuFileStream = new FileInputStream(localMenuFile);
            }
            else
            {
                menuFileStream = host.activityContext.getAssets().open(fullPath);
            }
            
            CategoryParser parser = new CategoryParser(menuFileStream);
            if (!ignoreTitle)
            {
                // parseTime runs before parse on the same parser, so the title is read first.
                host.menuTitle = parser.parseTime();
            }
            menus = parser.parse();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (menuFileStream != null)
            {
                try {
                    menuFileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return menus;
        
    }
    
    /**
     * Reads only the first path passed to execute.
     */
    protected ArrayList loadMenus(String... menuPaths) {
        
        return readMenuFile(menuPaths[0], sideMode);
    }
    
    protected void applyMenus(ArrayList result) {
        
        // Walks backwards so a removal does not shift entries still to be checked; removing index
        // 3 of 5 leaves indices 0 to 2 in place.
        for (int i = result.size() - 1; i >= 0; i--)
        {
            CategoryEntry oneEntry = (CategoryEntry) result.get(i);
            
            // drop article entries that have no items and no sub level
            if (oneEntry.getItemCount() == 0 && oneEntry.getThirdLevel().equals("0") && oneEntry.getType().equals("article"))
            {
                result.remove(i);
            }
        }
        
        if (!sideMode)
        {
        	// The title is stored under a key for each language; for any other language nothing is
        	// stored, but commit still runs.
        	if (host.language.equals("zh-TW"))
            {
                host.prefsEditor.putString("zh_TW_MenuModifyTime", host.menuTitle);
            }
            else if (host.language.equals("zh-CN"))
            {
                host.prefsEditor.putString("zh_CN_MenuModifyTime", host.menuTitle);
            }
            host.prefsEditor.commit();
            
            host.saveMenuItems(result);
            
            for (int i = 0; i < result.size(); i++)
            {
                CategoryEntry mainE = (CategoryEntry) result.get(i);
                
                // An entry whose third level is not "0" has its own sub menu file; langPath "en",
                // type "article" and id "7" read en/sub_menu/cat_index_article_7.xml. These reads
                // run on the UI thread inside onPostExecute.
                if (Integer.parseInt(mainE.getThirdLevel()) != 0)
                {
                    String subMenuDir = host.langPath + "/sub_menu/";
                    
                    String fullPath = subMenuDir + "cat_index_" + mainE.getType() + "_" + mainE.getId() + ".xml";
                    
                    // Passing true keeps host.menuTitle as the main menu's title.
                    ArrayList subMenus = readMenuFile(fullPath, true);
                    
                    host.saveMenuItems(subMenus);
                }
            }
            
            host.level1Adapter.setGroups(result);
            host.menuList1.setAdapter(host.level1Adapter);
            host.level1Adapter.notifyDataSetInvalidated();
            host.menuList1.invalidate();
        }
        else
        {
            host.level2Adapter.setGroups(result);
            host.menuList2.setAdapter(host.level2Adapter);
            host.level2Adapter.notifyDataSetInvalidated();
            host.menuList2.invalidate();
            
            // The slide runs only while the second list is not shown; later loads just refresh its
            // data.
            if (!host.menuList2.isShown())
            {
                host.menuList2.setVisibility(View.VISIBLE);
                host.menuList1.startAnimation(host.leftOutAnim);
                host.menuList2.startAnimation(host.rightInAnim);
                
                host.menuList1.setVisibility(View.INVISIBLE);
            }
            
        }
        
        // The version listener is told once, after the first load that finds needsReload false;
        // the flag then stays true.
        if (!host.needsReload)
        {
            if (host.versionListener != null)
            {
                host.versionListener.onVersionChecked(host.menuTitle);
            }
            
            host.needsReload = true;
        }
        
        if (notifyWhenDone)
        {
            host.restoreExpandedGroups();
        }
    }
    
    @Override
    protected ArrayList doInBackground(String... menuPath) {
        return loadMenus(menuPath);
    }
    
    @Override
    protected void onPostExecute(ArrayList result) {
        applyMenus(result);
    }
}
