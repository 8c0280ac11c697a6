/*
 * Runs the fragment's delayed work on the handler's thread: RELOAD_DATA starts an ArticleLoadTask
 * with the String[] in msg.obj, and SCROLL_GO_TOP decides whether the back-to-top button shows.
 */
package com.solvelin.appmox;

import android.os.Handler;
import android.os.Message;

class ArticleHandler extends Handler {
    
    static final int RELOAD_DATA = 4;
    static final int SCROLL_GO_TOP = 5;
    
    final ArticleFragment fragment;
    
    ArticleHandler(ArticleFragment host)
    {
        fragment = host;
    }
    
    @Override
    public void handleMessage(Message msg) {
        
        switch (msg.what)
        {
        case RELOAD_DATA:
            String[] paths = (String[]) msg.obj;
            ArticleLoadTask at = new ArticleLoadTask(fragment);
            at.execute(paths);
            break;
        case SCROLL_GO_TOP:
            
            // Example: an 800 px tall WebView scrolled to 500 shows the button, since 500 > 400;
            // at 400 or less the button hides.
            if (fragment.webView.getScrollY() > fragment.webView.getHeight() / 2)
            {
                fragment.setTopButtonVisible(true);
            }
            else
            {
                fragment.setTopButtonVisible(false);
            }
            
            break;
        }
        
    }
}
