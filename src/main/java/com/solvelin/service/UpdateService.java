package com.solvelin.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvelin.core.AppUtils;
import com.solvelin.appmox.R;
import com.solvelin.feed.CategoryEntry;
import com.solvelin.feed.CategoryParser;
import com.solvelin.feed.FeedEntry;
import com.solvelin.feed.FeedEntryParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Intents are handled one at a time on a worker thread. onStartCommand runs first on the main
 * thread, so prefs, language, xmlDir and manualUpdate are set before the matching onHandleIntent
 * runs.
 */
public class UpdateService extends IntentService
{
	private SharedPreferences prefs = null;
	private String language;
	private boolean manualUpdate = false;
	private String xmlDir = "";

	public UpdateService()
	{
		super("Update Service");
	}
	
	/**
	 * Download the xml file which name is based on id and url is the location of the xmlfile need to download.<br>
	 * 
	 * @param name : The content id.
	 * @param path : The save location.
	 * @param url : The location of the download xml file.
	 * @return The saved file, or null if it does not exist.<br>
	 */
	private File downloadFile(String name, String path, String url)
	{
		Log.i("downloadXml", "name = " + name);
		Log.i("downloadXml", "path = " + path);
		Log.i("downloadXml", "url = " + url);
		
		AppUtils.prepareNetwork();
		// The id comes from server XML, so a name such as "../x" would canonicalise outside
		// path. It is rejected here, before any directory is created or file deleted.
		if (!isWithinDirectory(new File(path), new File(path, name + ".xml")))
		{
			return null;
		}
		File saveDir = new File(path); 
		
		if (!saveDir.exists())
		{ 
			saveDir.mkdirs();
		}
		
		File saveFile = new File(path, name + ".xml");
		// The body goes to a part file first. The old copy is replaced only by a complete download,
		// so a failed one leaves it as it was and returns null.
		File partFile = new File(path, name + ".xml.part");
		boolean complete = false;
		URL connectUrl = null;
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			connectUrl = new URL(url);
	        urlConnection = (HttpURLConnection) connectUrl.openConnection();
	        // Times are in milliseconds: 15 s to connect, and 10 s of silence allowed between
	        // reads.
	        urlConnection.setReadTimeout(10000);
	        urlConnection.setConnectTimeout(15000);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoInput(true);
	        
	        in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
	        out = new BufferedOutputStream(new FileOutputStream(partFile), 8192);
	        int b;
	        // Bytes are copied one at a time. The 8192-byte buffers on both sides keep this from
	        // touching the socket or the disk per byte.
	        while ((b = in.read()) != -1)
	        {
	            out.write(b);
	        }
	        out.flush();
	        complete = true;
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			try
			{
				// Closing out flushes the last buffered bytes to the file. Without it the tail of
				// the XML would be lost.
				if (out != null)
				{
					out.close();
				}
				if (in != null)
				{
					in.close();
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		if (complete)
		{
			if (saveFile.exists())
			{ 						
				saveFile.delete();	
			}
			partFile.renameTo(saveFile);
		}
		else
		{
			partFile.delete();
		}
		// Null here covers a malformed URL or a failed connection or read.
		if (complete && saveFile.exists())
		{
			return saveFile;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Canonical paths resolve "." and ".." segments. The separator is appended so "/a/xml" does
	 * not match "/a/xml2/f.xml". A file equal to dir, or a path that cannot be resolved, yields
	 * false.
	 */
	private static boolean isWithinDirectory(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Parse the category xml file and convert it to the entry list.<br>
	 * 
	 * @param catefile : The category xml file.
	 * @return A CategoryEntry List..<br>
	 */
	private ArrayList parseMenuFile(File catefile)
	{
		InputStream stream = null;
	    // Any read or parse failure leaves this empty list, never null, so callers can loop over
	    // the result directly.
	    ArrayList entries = new ArrayList();

	    try
	    {
	        stream = new FileInputStream(catefile);
	        entries = new CategoryParser(stream).parse();
	    }
	    catch(FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    catch(XmlPullParserException e)
	    {
	        e.printStackTrace();
	    }
	    catch(IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if(stream != null)
	        {
	            try
	            {
	                stream.close();
	            }
	            catch(IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	    return entries;
	}
	
	 /**
	  * A result of "true" means the server reported changes. For menus, Reload is always set, and
	  * UpdateState text is added only on a manual update. For articles, only success adds text.
	  * Any other action sends an intent with no action or extras.
	  */
	 private void broadcastUpdate(String action, String result)
	 {
		 final Intent intent = new Intent();
		 if (action.equals("UpdateMenuList"))
		 {
			 intent.setAction("MenuUpdate");
			 if (result.equals("true"))
			 {
				 if (manualUpdate)
				 {
					 intent.putExtra("UpdateState", getResources().getString(R.string.toast_update_success));
				 }
				 intent.putExtra("Reload", true);
			 }
			 else
			 {
				 if (manualUpdate)
				 {
					 intent.putExtra("UpdateState", getResources().getString(R.string.toast_no_update));
				 }
				 intent.putExtra("Reload", false);
			 }
		 }
		 else if (action.equals("UpdateArticleList"))
		 {
			 intent.setAction("ArticleUpdate");
			 if (result.equals("true"))
			 {
				 intent.putExtra("UpdateState", getResources().getString(R.string.toast_update_success));
			 }
		 }
		 sendBroadcast(intent);
	 }
	
	/**
	 * Download xml file and then the changed files that it lists.<br>
	 * 
	 * @param cat_id : The category id or subcateory id or article id or product id.
	 * @param saveLoc : The file save location.
	 * @param url : The xml file url.
	 * @param fileType : The update file type ( 1 : menu list , 2 : article list , 3 : gallery xml , 4 : product xml ).
	 */
	private void syncContent(String cat_id, String saveLoc, String url, int fileType)
	{
		// Recursive: menus (1) fan out to sub-menus, articles, galleries and products. Article
		// lists (2) fan out to galleries. Types 3 and 4 are only downloaded, not parsed.
		File file = downloadFile(cat_id, saveLoc, url); // Download the specific xml file.
		
		if (file != null)
		{
			// Parse the downloaded xml file.
			if (fileType == 1)
			{
				ArrayList result = parseMenuFile(file);
				for (int index = 0; index < result.size(); index++)
				{
					CategoryEntry category = (CategoryEntry) result.get(index);

					final String id = category.getId();
					final String name = category.getName();
					final String modify_time = category.getModifyTime();
					final String hasSub = category.getThirdLevel();
					final String feed_type = category.getType();
					final int itemCount = category.getItemCount();
					
					// Article categories, and categories with no items, are compared as a whole.
					// Other categories are compared item by item.
					if (feed_type.equals("article") || itemCount <= 0)
					{
						// The key is "<language>_<name>", e.g. "zh-TW_News". A missing key gives
						// "", so any non-empty modify time triggers a download. This class only
						// reads these keys.
						String saveTime = prefs.getString(String.format("%s_%s", language, name), ""); 
						if (!saveTime.equals(modify_time))
						{
							// Check the article sub menu has any sub menu or not.
							if (!hasSub.equals("0"))
							{
								// Download the xml file of the new sub menu list.
								syncContent("cat_index_" + feed_type + "_" + id, getFilesDir().getPath() + xmlDir + File.separator + "sub_menu", "http://content.example/appmox/core/appmox/content/cat_index" + File.separator + id + "?type=" + feed_type + "&lang=" + language, 1);
							}
							else // No sub-menu.
							{
								// Article sub-menu.
								if (feed_type.equals("article"))
								{
									// Download the xml file of the new article list.
									syncContent(id, getFilesDir().getPath() + xmlDir + File.separator + "content/article", "http://content.example/appmox/core/appmox/content/articles" + File.separator + id + "?lang=" + language, 2);
								}
								else if (feed_type.equals("gallery")) // Gallery sub-menu.
								{
									// Download the xml file of the new gallery list.
									syncContent(id, getFilesDir().getPath() + xmlDir + File.separator + "content/gallery", "http://content.example/appmox/core/appmox/content/galleries" + File.separator + id + "?lang=" + language, 3);
								}
								else if (feed_type.equals("product")) // Product sub-menu.
								{
									// Download the xml file of the new product list.
									syncContent(id, getFilesDir().getPath() + xmlDir + File.separator + "content/product", "http://content.example/appmox/core/appmox/product/products" + File.separator + id + "?lang=" + language, 4);
								}
							}
						}
					}
					else // Menu with items, such as a gallery or product menu.
					{
						for (int i = 0; i < itemCount; i++)
						{
							String fid = category.getItemId(i);
							String fname = category.getItemName(i);
							String fmodify_time = category.getItemModifyTime(i);
							String saveTime = prefs.getString(String.format("%s_%s", language, fname), "");
							if (!saveTime.equals(fmodify_time))
							{
								if (feed_type.equals("gallery")) // Gallery.
								{
									// Download the xml file of the new gallery list.
									syncContent(fid, getFilesDir().getPath() + xmlDir + File.separator + "content/gallery", "http://content.example/appmox/core/appmox/content/galleries" + File.separator + fid + "?lang=" + language, 3);
								}
								else if (feed_type.equals("product")) // Product.
								{
									// Download the xml file of the new product list.
									syncContent(fid, getFilesDir().getPath() + xmlDir + File.separator + "content/product", "http://content.example/appmox/core/appmox/product/products" + File.separator + fid + "?lang=" + language, 4);
								}
							}
						}
					}
				}
			}
			else if (fileType == 2)
			{
				// Only the gallery ids of the article list are used.
				ArrayList result = parseArticleFile(file);
				for (int index = 0; index < result.size(); index++)
				{
					final String galleryIds = ((FeedEntry) result.get(index)).getGalleryIds();
					
					final String gallerySaveLocation = getFilesDir().getPath() + xmlDir + File.separator + "content/gallery";
					final String gallery_url = "http://content.example/appmox/core/appmox/content/galleries" + File.separator + galleryIds + "?type=gallery&lang=" + language;
					// The save location and URL are built for every entry, but a download happens
					// only when the entry lists gallery ids.
					if (!galleryIds.equals(""))
					{
						syncContent(galleryIds, gallerySaveLocation, gallery_url, 3);
					}
				}
			}
		}
	}	
	
	/**
	 * Ask the server whether the content changed since the last update time.
	 * 
	 * @param lastUpdateTime : Last update time.
	 * @return The update state sent by the server, or an empty string on failure.
	 */
	private String checkModifiedTime(String requestType, String lastUpdateTime)
	{
		// Replace the special symbols and then convert the string to the url format.
		AppUtils.prepareNetwork();
		// URLEncoder turns spaces into "+" and ":" into "%3A". Both are rewritten, e.g. "12:05 AM"
		// becomes "12:05%20AM".
		String specialTime = URLEncoder.encode(lastUpdateTime);
		specialTime = specialTime.replace("+", "%20");
		specialTime = specialTime.replace("%3A", ":");
		// Only UpdateMenuList builds a URL. For any other type, new URL("") throws
		// MalformedURLException and "" is returned.
		String url = "";
		if (requestType.equals("UpdateMenuList"))
		{
			url = "http://content.example/appmox/core/appmox/content/check/0?checktime=" + specialTime;
		}
		Log.i("feedback", "url = " + url);
		
		// Let the server check the content category have any modified publish item or not.
		URL connectUrl = null;
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		String updateState = "";
		try
		{
			connectUrl = new URL(url);
	        urlConnection = (HttpURLConnection) connectUrl.openConnection();
	        urlConnection.setReadTimeout(10000);
	        urlConnection.setConnectTimeout(15000);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoInput(true);	        
	        in = urlConnection.getInputStream();

	        // At most 512 bytes are kept, and a longer reply is cut off. The loop is needed
	        // because read may return fewer bytes than asked for.
	        int n = 0;
	        byte[] stream = new byte[512];
	        while(n < stream.length)
	        {
	        	int t = in.read(stream, n, stream.length - n);
	        	if(t == -1)
	        	{
	        		break;
	        	}
	        	n += t;
	        }
	        updateState = new String(stream, 0, n);
	        Log.i("feedback", "state = " + updateState);
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			if (in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return updateState;
	}
	
	/**
	 * Parse the article xml file and convert it to the entry list.<br>
	 * 
	 * @param articleFile : The article xml file.
	 * @return A FeedEntry List.
	 */
	private ArrayList parseArticleFile(File articleFile)
	{
		InputStream stream = null;
	    ArrayList entries = new ArrayList();
	
	    try
	    {
	        stream = new FileInputStream(articleFile);
	        entries = new FeedEntryParser(stream).parse();
	    }
	    catch(FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    catch(XmlPullParserException e)
	    {
	        e.printStackTrace();
	    }
	    catch(IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        if(stream != null)
	        {
	            try
	            {
	                stream.close();
	            }
	            catch(IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
	    }
	    return entries;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		Log.e("onDestroy", "update service destroy");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String requestType = intent.getAction(); // UpdateMenuList或UpdateArticleList
		String lastModifiedTime = intent.getStringExtra("modified time");
		// Only the exact text "true" starts a sync; trailing whitespace or a newline would not
		// match. The broadcast is sent either way.
		String updateState = checkModifiedTime(requestType, lastModifiedTime); // If there are some modified item on the server, the updateState is "true"
		if (updateState.equals("true"))
		{	
			// The root menu is saved as cat_index.xml directly under the language directory.
			syncContent("cat_index", getFilesDir().getPath() + xmlDir, "http://content.example/appmox/core/appmox/content/cat_index/0?lang=" + language, 1);
		}
		
		broadcastUpdate(requestType, updateState);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{	
		// Languages other than zh-TW and zh-CN leave xmlDir at its previous value, which starts
		// empty.
		prefs = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		language = prefs.getString("Language", "zh-TW");
		if (language.equals("zh-TW"))
		{
			xmlDir = "/xml/zh-TW";
		}
		else if (language.equals("zh-CN"))
		{
			xmlDir = "/xml/zh-CN";
		}		
		
		manualUpdate = intent.getBooleanExtra("ManualUpdate", false);
		
		return super.onStartCommand(intent, flags, startId);
	}
}
