/*
 * Intercepts each link in the article WebView and routes it by pattern. URLs starting with "http"
 * open externally, any URL containing "@" opens a mail chooser, and all others load as in-app
 * articles.
 */
package com.solvelin.appmox;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ArticleWebClient extends WebViewClient {
    
    final ArticleFragment fragment;

    ArticleWebClient(ArticleFragment host)
    {
        fragment = host;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // link style: ...&catid=<category id>&id=<article id>
        
        boolean isWebLink = url.matches("\\bhttp.*");
        
        // matches needs the whole URL to fit the pattern, so only URLs that begin with "http"
        // qualify.
        if (isWebLink)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            
            fragment.getActivity().startActivity(intent);
        }
        else if (url.matches(".*@.*"))
        {
            Log.e("shouldOverrideUrlLoading", "matches");
            
            // The clicked address becomes the recipient of the send intent.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { url.replaceFirst("^mailto:", "") });
            fragment.getActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
        }
        else{
            fragment.linkClicked = true;
            fragment.contentListener.onDataLoaded(fragment.linkClicked,
                    fragment.dataPaths);
            
            String[] paths = new String[2];
            
            // Each replaceAll keeps only the digits after its key; "...&catid=12&id=345" gives
            // ["12", "345"], and a URL without the key comes back unchanged.
            paths[0] = url.replaceAll(".*&catid=(\\d+).*", "$1");
            paths[1] = url.replaceAll(".*&id=(\\d+).*", "$1");
            
            fragment.loadContent(paths);
        }
        
        // Returning true keeps the WebView from loading the URL itself, whichever branch ran.
        return true;
    }
}
