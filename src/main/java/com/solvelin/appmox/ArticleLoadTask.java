/*
 * Loads one article entry off the UI thread and shows it in the owning fragment's web view.
 * doInBackground reads the article XML, preferring the files-dir copy and falling back to the
 * bundled asset, then picks the entry whose id matches the second parameter and returns its
 * gallery ids and HTML body. onPostExecute wraps that body in a styled page, loads it, shows or
 * hides the gallery group and reports success to the content listener. When no entry is found, it
 * asks the send listener to fetch the article by the name that the background step stored in
 * contentPath.
 */
package com.solvelin.appmox;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvelin.feed.FeedEntry;
import com.solvelin.feed.FeedEntryParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ArticleLoadTask extends AsyncTask<String, Void, String[]>{

	final ArticleFragment owner;
	/**
	 * Set on the background thread in findArticle and read on the UI thread in displayArticle's
	 * fallback branch.
	 */
	String contentPath = "";
	public ArticleLoadTask(ArticleFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * Prefers the copy under the app files directory. Uses the bundled asset when that file is
	 * missing or forceLoad is set. Returns null on an I/O error, or when the asset itself can't be
	 * parsed.
	 */
	private ArrayList<FeedEntry> readArticle(String articleName, boolean forceLoad) {
		ArrayList<FeedEntry> items = null;
		InputStream inputStream = null;
		// The same relative path serves both the files directory and the assets, e.g. langPath
		// "en" gives "en/content/article".
		String dirPath = owner.langPath+File.separator+"content/article";
		try {
			File entryPath = new File(owner.getActivity().getFilesDir().getPath()+File.separator+dirPath, articleName+".xml");
			if (entryPath.exists() && !forceLoad) {
				inputStream = new FileInputStream(entryPath);
			}
			else {
				inputStream = owner.getActivity().getAssets().open(dirPath+File.separator+articleName+".xml");
			}
			FeedEntryParser entryParser = new FeedEntryParser(inputStream);
			items = entryParser.parse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Fall back to the bundled asset copy, unless that is the copy that failed
			if (!forceLoad) {
				// The retry passes forceLoad true, so it reads the asset and recurses at most
				// once; the failed stream is still closed by this call's finally block.
				items = readArticle(articleName, true);
			}
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
		return items;
	}
	
	/**
	 * values[0] is the article name and values[1] the entry id, so at least two values are
	 * required. Both result slots stay null when nothing is read or no id matches.
	 */
	protected String[] findArticle(String... values) {
		contentPath = values[0];
		String aid = values[1];
		ArrayList<FeedEntry> items = readArticle(values[0], false);
		String[] result = new String[2];
		if (items != null) {
			for (int i=0; i<items.size();i++) {
				FeedEntry entry = items.get(i);
				if (entry.getId().equals(aid)) {
					result[0] = entry.getGalleryIds();
					if (entry.getNameEn() != null) {
						// Puts a line break between a word and a following run of Han characters
						// in every such pair, e.g. "Tea 茶" becomes "Tea<br>茶".
						String header = "<h1>"+entry.getNameEn().replaceAll("(\\w*)\\s(\\p{script=Han}+)", "$1<br>$2")+"</h1>";
						result[1] = header + entry.getDescEn();
					}
					else
						result[1] = entry.getDescEn();
					// Removes the CDATA markers that remain in the description text, so they are
					// not shown as page content.
					result[1] = result[1].replace("<![CDATA[", "");
					result[1] = result[1].replace("]]>", "");
					break;
				}
			}
		}
		return result;
	}
	
	protected void displayArticle(String[] result){
		// Both slots are set only when findArticle matched an entry; otherwise the else branch
		// requests the article.
		if (result[0] != null && result[1] != null) {
			owner.webView.getSettings().setDefaultTextEncodingName("utf-8");
			result[1] = "<html><head><style type=\"text/css\">body{color: #333; line-height:150%; padding:8px; padding-bottom:15px; background:#f2f6f9;}h1 {font-size:150%; line-height:130%; margin-bottom:14px; color:#9e2015; font-weight:bold;} a {color: #0ba5de;} img {margin:10px 0; max-width:400px; height:auto;}h2 {font-size:140%;}</style></head><body><p align=\"justify\">"+result[1]+"</p> </body></html>";
			owner.webView.loadDataWithBaseURL(null, result[1], 
					"text/html", "utf-8", null);
			owner.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			owner.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			owner.webView.setVisibility(View.VISIBLE);
			owner.webView.startAnimation(owner.fadeInAnim);
			// An empty gallery id string hides the gallery group, and any other value is passed to
			// loadGallery.
			if (result[0].length() < 1) {
				owner.hiddenViewGroup.setVisibility(View.INVISIBLE);
			}
			else {
				owner.hiddenViewGroup.setVisibility(View.VISIBLE);
				owner.loadGallery(result[0]);
			}
			// Resets the scroll position, so a new article starts at its top rather than at the
			// previous offset.
			owner.webView.scrollTo(0, 0);
			owner.webView.invalidate();
			owner.setTopButtonVisible(false);
			if (owner.contentListener != null) {
				owner.contentListener.onLoadStatus(true);
			}
		}
		else {
			owner.sendListener.onSendMessage("article", contentPath);
		}
	}

	@Override
	protected String[] doInBackground(String... params) {
		return findArticle(params);
	}
	
	@Override
	protected void onPostExecute(String[] result) {
		displayArticle(result);
	}
}
