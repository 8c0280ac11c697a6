/*
 * An Android bound service that fetches XML from a fixed web API into the app's private files
 * directory and follows its links to download more. Clients reach it through the Messenger binder.
 * startMenuTask and startContentTask first refresh the language fields from preferences and then
 * start a background task. downloadContent fetches one file, parses it as categories (type 1) or
 * articles (type 2), and calls itself for each sub-menu, article, gallery or product whose stored
 * modify time differs. The fields language and langDir are shared by every path and URL, so
 * loadLanguage must run before any download.
 */
package com.solvelin.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.solvelin.core.AppUtils;
import com.solvelin.feed.FeedEntry;
import com.solvelin.feed.FeedEntryParser;
import com.solvelin.feed.CategoryEntry;
import com.solvelin.feed.CategoryParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class AppmoxService extends Service {
    
	/**
	 * Both stay empty until loadLanguage runs, and a path built before then lands directly under
	 * the files directory, for example files + "" + "/sub_menu".
	 */
	String language = "";
	String langDir = "";
    /**
     * Created once per service instance, so every bound client sends its messages to this same
     * handler.
     */
    final Messenger messenger = new Messenger(new MessageHandler(this));                // 有新的 task
    HashMap requests = new HashMap();
    
    private SharedPreferences prefs;
    
    @Override 
    public void onCreate() { 
        super.onCreate();
        // Mode 0 is Context.MODE_PRIVATE; onCreate runs before any bind, so prefs is set before
        // loadLanguage or downloadContent read it.
        this.prefs = this.getApplicationContext().getSharedPreferences("config", 0);
        Log.i("onCreate", "Appmox service create");
    } 
    
    @Override 
    public void onDestroy() { 
        super.onDestroy(); 
        Log.i("onDestroy", "Appmox service destroy");
    }
    
    @Override
    public IBinder onBind(Intent intent) {
       return this.messenger.getBinder();                                               // 取出 Messenger 的 Binder 裝置給 onBind 回傳
    }
    
    //=====================================================================================================================================    
	File downloadFile(String name, String path, String url) {         // 下載檔案 (name: 檔名,path: 儲存路徑, url: 下載檔案網路來源)
    	// Returns path/name.xml only when the whole response was read and renamed into place,
    	// otherwise null; a failed download leaves any earlier copy of the file untouched.
    	URL mUrl;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        int data;
        HttpURLConnection conn = null;

        Log.i("downloadXml", "name = " + name);
        Log.i("downloadXml", "path = " + path);
        Log.i("downloadXml", "url = " + url);
        
        AppUtils.prepareNetwork();
        
        File dir = new File(path);
        // The result of mkdirs is not checked; if the directory cannot be made, opening the .part
        // stream throws an IOException, which is caught, and the method returns null.
        if( !dir.exists() ) {
        	dir.mkdirs();
        }
        
        File file = new File(path, name + ".xml");
        // Runs before any network work, so a name such as "../x", which resolves outside path,
        // returns null without a request.
        if( !isInsideDir(dir, file) ) {
        	Log.w("downloadXml", "invalid name = " + name);
        	return null;
        }
        File part = new File(path, name + ".xml.part");                          // 下載中的暫存檔, 完整下載後才取代舊檔
        boolean complete = false;
        
        try {
            mUrl = new URL(url);                                                    // url 資料來源
            conn = (HttpURLConnection) mUrl.openConnection();                       // 建立連線器
            conn.setReadTimeout(10000);                                             // 讀取逾時時間
            conn.setConnectTimeout(15000);                                          // 連線逾時時間
            conn.setRequestMethod("GET");                                           // 取回指定的Web檔案
            conn.setDoInput(true);                                                  // 允許讀取回應
            in = new BufferedInputStream(conn.getInputStream(), 8192);              // 讀取連線資料
            out = new BufferedOutputStream(new FileOutputStream(part), 8192);       // 建立檔案輸出

            // Reads one byte per call, but both ends are buffered with 8192 bytes, so most calls
            // are served from memory; -1 marks end of stream.
            while( (data = in.read()) != -1 ) {
                out.write(data);                                                    // 位元寫入檔案
            }
            out.flush();
            // Set only after the final flush, so an exception anywhere above leaves complete false
            // and takes the delete branch below.
            complete = true;
        } catch( MalformedURLException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {                                                                 // 關閉連線器和資料流
            // Runs on success and failure alike; the output is closed before the input, and one
            // IOException from close stops the input from being closed.
            if( conn != null ) {
                conn.disconnect();
            }
            
            try {
                if( out != null ) {
                    out.close();
                }

                if( in != null ) {
                    in.close();
                }
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }

        if( complete ) {
        	// File.renameTo is platform-dependent when the target exists, so the old file is
        	// removed first; the rename result is not checked, which is why the return below tests
        	// file.exists().
        	if( file.exists() ) {
        		file.delete();
        	}
        	part.renameTo(file);
        } else {
        	part.delete();                                                          // 下載失敗: 保留舊檔
        }
        return complete && file.exists() ? file:null;
	}
	
    private static boolean isInsideDir(File dir, File file) {                      // 檢查檔案是否位於儲存路徑之內
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling directory from matching, for example base
            // "/a/xml" must not accept "/a/xml2/f.xml".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch( IOException e ) {
            e.printStackTrace();
            return false;
        }
    }
	
    /**
     * Returns the raw response body, or "" when the URL, connection or read fails, so an empty
     * reply and a failure look the same to the caller.
     */
    String fetchState(String timestamp) {                                   // 從系統戳取得最後更新狀態
    	HttpURLConnection conn = null;
        InputStream is = null;
    
        AppUtils.prepareNetwork();
        
        // URLEncoder turns a space into "+" and ":" into "%3A"; the two replaces give "%20" and a
        // plain colon, so "a b:c" becomes "a%20b:c".
        String checkTime = URLEncoder.encode(timestamp); 
        checkTime = checkTime.replace("+", "%20");
        checkTime = checkTime.replace("%3A", ":");
        
        String url = "http://api.example/appmox/core/appmox/content/check/0?checktime=" + checkTime;
        
        Log.i("feedback", "url = " + url);
        
        String state = "";
        try {
            URL mUrl = new URL(url);                                                                        // url 資料來源
            
            conn = (HttpURLConnection) mUrl.openConnection();                                               // 建立連線器
            conn.setReadTimeout(10000);                                                                     // 讀取逾時時間
            conn.setConnectTimeout(15000);                                                                  // 連線逾時時間
            conn.setRequestMethod("GET");                                                                   // 取回指定的Web檔案
            conn.setDoInput(true);                                                                          // 允許讀取回應
            is = conn.getInputStream();                                                                     // 讀取連線資料
    
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte buf[] = new byte[512];
            int len = 0;
            while( (len = is.read(buf)) != -1 ) {
                bytes.write(buf, 0, len);                                                                   // 累積讀取的資料
            }
            // Decodes with the platform default charset.
            state = new String(bytes.toByteArray());
            
            Log.i("feedback", "state = " + state);
        } catch( MalformedURLException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {                                                                                         // 關閉連線器
            if(conn != null) {
                conn.disconnect();
            }
            
            if(is != null) {
                try {
                    is.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
    
        return state;
    }
    
    /**
     * The empty list made up front is returned when the file cannot be opened or parsing throws;
     * otherwise the parser's result is returned.
     */
    private ArrayList parseMenuFile(File file) {                                    // 解析分類檔
        ArrayList list = new ArrayList();
        FileInputStream fis = null;
        CategoryParser parser = null;

        try {
            fis = new FileInputStream(file);    
            parser = new CategoryParser(fis);    
            list = parser.parse(); 
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        } catch( XmlPullParserException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            if( fis != null ) {
                try {
                    fis.close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }    
        
        return list;                                                                        // 回傳值    ArrayList<CategoryEntry>
    }
    
    private void loadLanguage() {
        // A missing key gives "zh-TW", so a fresh install uses the zh-TW directory.
        this.language = prefs.getString("Language", "zh-TW");                               // 從儲存資料取出語系資訊
    	
        if( this.language.equals("zh-TW") ) {
    		this.langDir = "/xml/zh-TW";                                                    // 語系存放路徑
	    } else if( this.language.equals("zh-CN") ) {
	    	this.langDir = "/xml/zh-CN";
	    }
    }

    void startMenuTask(Messenger replyTo, int requestId, String modifyTime) {    // 取得選單的執行緒 (replyTo: 回覆呼叫Service的程序, requestId: 請求代碼, modifyTime: 選單的最後修改時間)
    	// Loaded synchronously on the calling thread before execute, so the task sees the current
    	// language.
    	loadLanguage();                                                                     // 取得語系 
    	new UpdateCheckTask(this, replyTo, requestId).execute(new String[] {modifyTime});
    }
    
    /**
     * Recursive: type 1 files are parsed as categories and type 2 as articles, and each can start
     * further downloads; types 3 and 4 are saved without parsing. Network and disk work run on the
     * calling thread, and the nesting depth follows the sub-menu files.
     */
    final void downloadContent(String name, String path, String url, int content_type) {    // 下載內容
        // These three are reused as scratch values for each child download, so the parameters
        // themselves never change.
        String m_Name = name;
        String m_Path = path;
        String m_Url = url;
        
        File file = downloadFile(m_Name, m_Path, m_Url);                                    // 取出內容
        ArrayList items = null;                                                    
        
        if( file != null ) {
            if( content_type == 1 ) {                                                       // 分類資料
            	items = parseMenuFile(file);                                                // 從檔案中所解出來的分類資料 (回傳值 ArrayList<CategoryEntry>)
            	
            	for( int i = 0; i < items.size(); i++ ) {
            		CategoryEntry entry = (CategoryEntry) items.get(i);
            		
            		String cat_id 			= entry.getId();                                // 分類id
            		String cat_name 		= entry.getName();                              // 分類名稱
            		String cat_modifyTime 	= entry.getModifyTime();                        // 修改時間
            		String cat_thirdLevel 	= entry.getThirdLevel();                        // 第三層分類
            		String cat_type 		= entry.getType();                              // 類型
            		int itemCount 			= entry.getItemCount();                         // 內有幾項
            		
            		// Articles and empty categories are fetched as one category file, while other
            		// categories with items are fetched item by item; for example a gallery with
            		// itemCount 3 takes the else loop and a gallery with 0 items takes this
            		// branch.
            		if( cat_type.equals("article") || itemCount <= 0 ) {                    // 抓取分類內容 (檔案名稱: cat_index_類型_分類id, 本地端更新日期紀錄: cat_name, 網路路徑, 轉入該函數性質)
            			// The key is language plus "_" plus the category name, so each language
            			// tracks its own update time.
            			String last_update = prefs.getString(this.language + "_" + cat_name, "");
	            		if( !last_update.equals(cat_modifyTime) ) {                 
	            			// A third level other than "0" wins over the type: the cat_index file
	            			// goes into sub_menu and is parsed again as categories, which is where
	            			// the recursion into deeper menus comes from.
	            			if( !cat_thirdLevel.equals("0") ) {                             // 第三層分類存在
		            			m_Name = "cat_index" + "_" + cat_type + "_" + cat_id;
		            			m_Path = getFilesDir().getPath() + this.langDir + File.separator + "sub_menu";
		            			m_Url = "http://api.example/appmox/core/appmox/content/cat_index" + File.separator + cat_id + "?type=" + cat_type + "&lang=" + language;
		            			
	    		            	downloadContent(m_Name, m_Path, m_Url, 1);
	    		            }
	            			else if( cat_type.equals("article") ) {                         // 文章型態
		            			m_Name = cat_id;
		            			m_Path = getFilesDir().getPath() + this.langDir + File.separator + "content/article";
		            			m_Url = "http://api.example/appmox/core/appmox/content/articles" + File.separator + cat_id + "?lang=" + language;
		            			
		            			downloadContent(m_Name, m_Path, m_Url, 2);
		            		}
	            			else if( cat_type.equals("gallery") ) {                         // 圖庫
		            			m_Name = cat_id;
		            			m_Path = getFilesDir().getPath() + this.langDir + File.separator + "content/gallery";
		            			m_Url = "http://api.example/appmox/core/appmox/content/galleries" + File.separator + cat_id + "?lang=" + language;
		            			
		            			downloadContent(m_Name, m_Path, m_Url, 3);
		            		}
	            			else if( cat_type.equals("product") ) {                         // 商品
		            			m_Name = cat_id;
		            			m_Path = getFilesDir().getPath() + this.langDir + File.separator + "content/product";
		            			m_Url = "http://api.example/appmox/core/appmox/product/products" + File.separator + cat_id + "?lang=" + language;
		            			
		            			downloadContent(m_Name, m_Path, m_Url, 4);
		            		}
            			}
            		}
            		else {
            			// Each item is checked against its own stored time, keyed by item name, so
            			// one changed item does not refetch its siblings.
            			for( int c = 0; c < itemCount; c++ ) {
            				String item_id 			= entry.getItemId(c);
            				String item_name 		= entry.getItemName(c);
            				String item_modifyTime 	= entry.getItemModifyTime(c);
        					String last_update = prefs.getString(this.language + "_" + item_name, "");
        					
        					if( !last_update.equals(item_modifyTime) ) {
	            				// Only gallery and product items are fetched here; an item of any
	            				// other type is skipped.
	            				if( cat_type.equals("gallery") ) {
	            					m_Name = item_id;
	    	            			m_Path = getFilesDir().getPath() + this.langDir + File.separator + "content/gallery";
	    	            			m_Url = "http://api.example/appmox/core/appmox/content/galleries" + File.separator + item_id + "?lang=" + language;
	            					
	            					downloadContent(m_Name, m_Path, m_Url, 3);
	            				} else if( cat_type.equals("product") ) {
	            					m_Name = item_id;
	    	            			m_Path = getFilesDir().getPath() + this.langDir + File.separator + "content/product";
	    	            			m_Url = "http://api.example/appmox/core/appmox/product/products" + File.separator + item_id + "?lang=" + language;
	            					
	            					downloadContent(m_Name, m_Path, m_Url, 4);
	            				}	            					
        					}
	            		}
            		}    		
            	}       
            } else if( content_type == 2 ) {                                                // 內文
            	// Every entry in the article file is checked for a gallery id.
            	items = parseArticleFile(file);                                             // 從檔案中所解出來的內文資料 (回傳值 ArrayList<FeedEntry>)
            	
            	for( int i = 0; i < items.size(); i++ ) {
            		FeedEntry entry = (FeedEntry) items.get(i);
            		
            		// The whole string is used as one id, both as the file name and as a URL path
            		// segment.
            		String gallery_id = entry.getGalleryIds();                              // 圖庫id                        
            		
            		m_Name = gallery_id;
	            	m_Path = getFilesDir().getPath() + this.langDir + File.separator + "content/gallery";
	            	m_Url = "http://api.example/appmox/core/appmox/content/galleries" + File.separator + gallery_id + "?type=gallery&lang=" + language;
	            	
	            	// The name, path and URL are built first but used only when the id is
	            	// non-empty, so entries without a gallery start no download.
	            	if( !gallery_id.equals("") ) {
	            		downloadContent(m_Name, m_Path, m_Url, 3);     
	            	}
            	}
            } 
        }
    }
    
    /**
     * Follows the same pattern as parseMenuFile: the empty list is returned when opening or
     * parsing throws.
     */
    private ArrayList parseArticleFile(File file) {    
        ArrayList list = new ArrayList();    
        
        FileInputStream fis = null;    
        FeedEntryParser parser = null;    

        try {    
            fis = new FileInputStream(file);    
            parser = new FeedEntryParser(fis);    
            
            list = parser.parse(); 
        } catch(FileNotFoundException e) {    
            e.printStackTrace();    
        } catch(XmlPullParserException e) {    
            e.printStackTrace();    
        } catch(IOException e) {    
            e.printStackTrace();    
        } finally {    
            if(fis != null) {    
                try {    
                    fis.close();    
                } catch(IOException e) {    
                    e.printStackTrace();    
                }    
            }    
        }    
        
        return list; 
    }
    
    final void startContentTask(Messenger replyTo, int contentType, String name) {
    	loadLanguage();
    	// The name is passed as the task's only argument, and contentType is given to the task's
    	// constructor together with the reply Messenger.
    	new ContentDownloadTask(this, replyTo, contentType).execute(new String[] {name});
    }

}
