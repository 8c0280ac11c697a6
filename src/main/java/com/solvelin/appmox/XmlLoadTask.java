package com.solvelin.appmox;

import android.os.AsyncTask;
import android.util.Log;

import com.solvelin.feed.ProductParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs loadXml on a background thread, then shows the result through the owner fragment's fields
 * on the UI thread.
 */
class XmlLoadTask extends AsyncTask
{
    // Loader: 異步讀取XML, 并且在完成后显示内容
    String xmlName;
    final ContentFragment owner;

    XmlLoadTask(ContentFragment owner)
    {
        this.owner = owner;
        xmlName = "";
    }

    /**
     * Reads <filesDir>/<contentDir>/<name>.xml, or the asset <contentDir>/<name>.xml. For example,
     * name "shoes" gives the file name "shoes.xml". Returns null on IOException. A parse error
     * retries from the asset, and gives null when the asset itself fails.
     */
    private ArrayList loadXml(String name, boolean fromAssets)
    {
        ArrayList products = null;
        String fileName = name + ".xml";
        String filesPath = owner.getActivity().getFilesDir().getPath();
        String dirName = owner.contentDir + "/";
        String dirPath = filesPath + File.separator + dirName;
        // The directory is created even when only the asset ends up being read.
        File file = new File(dirPath);
        if(!file.exists())
            file.mkdirs();
        InputStream inputStream = null;
        try
        {
            File xmlFile = new File(dirPath + fileName);
            // A downloaded copy is preferred unless the bundled asset is requested explicitly
            if(xmlFile.exists() && !fromAssets)
            {
                Log.i("product xml parse", "file exist");
                inputStream = new FileInputStream(xmlFile);
            } else
            {
                Log.i("product xml parse", "open assets");
                // dirName already ends with "/", so the asset path is relative to the assets root.
                inputStream = owner.getActivity().getAssets().open(dirName + fileName);
            }
            products = new ProductParser(inputStream).parse();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
            // Unparsable file: fall back to the bundled asset, unless that is what failed
            if(!fromAssets)
                products = loadXml(name, true);
        }
        finally
        {
            // The stream is held open during the asset fallback call and closed only after that
            // call returns.
            if(inputStream != null)
                try
                {
                    inputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
        }
        return products;
    }

    protected ArrayList loadInBackground(String... data)
    {
        // Only index 1 is read, so callers must pass at least two strings. Index 0 is ignored.
        xmlName = data[1];
        return loadXml(data[1], false);
    }

    /**
     * A null list means loading failed: the content views are cleared and the type and name go to
     * sendMessageListener. An empty list still reports onLoadStatus(true) but leaves the adapter
     * untouched.
     */
    protected void showResult(ArrayList products)
    {
        if(products != null)
        {
            if(products.size() > 0)
            {
                owner.adapter.setItems(products);
                owner.adapter.notifyDataSetInvalidated();
                switch(owner.style)
                {
                case 0:
                    owner.gridView.invalidate();
                    // While loading is true, no further delayed message 7 is queued.
                    if(!owner.loading)
                    {
                        owner.handler.sendEmptyMessageDelayed(7, 500L);
                        owner.loading = true;
                    }
                    break;

                case 1:
                    owner.slidePager.requestLayout();
                    break;

                case 2:
                    owner.portraitPager.requestLayout();
                    break;
                }
            }
            owner.listener.onLoadStatus(true);
        } else
        {
            if(owner.contentLayout.getChildCount() > 0)
                owner.contentLayout.removeAllViews();
            owner.sendMessageListener.onSendMessage(owner.contentType, xmlName);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // The array is cast, not converted, so execute must receive a String[].
        return loadInBackground((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showResult((ArrayList)result);
    }
}
