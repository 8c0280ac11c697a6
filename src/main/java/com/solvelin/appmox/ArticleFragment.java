/*
 * Shows an article in a WebView next to a collapsible horizontal gallery strip, and handles taps
 * and touches on both. Arguments set the font size, language, data paths and whether content loads
 * at once. onCreate sizes the thumbnails and builds the image fetcher and fade animations, and
 * onCreateView wires the views. onActivityCreated then starts the first load, either directly or
 * through ArticleHandler after 400 ms. A touch on the WebView posts a delayed message whose
 * handler decides whether the back-to-top button shows. ArticleHandler and ArticleWebClient read
 * and write the package-private fields directly, so those fields are shared state.
 */
package com.solvelin.appmox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.customview.HiddenViewGroup;
import com.solvelin.customview.OnToggleListener;
import com.solvelin.feed.Product;
import com.solvelin.feed.ProductParser;
import com.solvelin.core.AppUtils;
import com.solvelin.core.ImageCache;
import com.solvelin.core.ImageCacheParams;
import com.solvelin.core.ImageFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ArticleFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Package-private so ArticleHandler can read its scroll position and height.
     */
    WebView webView;
    private Button topButton;
    private TextView hideButton;
    private View buttonView;
    private View hiddenContainer;
    private HorizontalScrollView hiddenScroll;
    private LinearLayout hiddenLayout;
    /**
     * Same object as hiddenGroupHelper; this typed reference is used for isHidden() checks and the
     * other for onToggled calls.
     */
    HiddenViewGroup hiddenViewGroup;
    private OnToggleListener hiddenGroupHelper;
    private ImageFetcher imageLoader;
    private LayoutInflater inflater;
    
    /**
     * Default used until setArguments supplies "FontSize".
     */
    private int fontSize = 16;
    /**
     * Read from the "ShowAtonce" argument; false makes onActivityCreated defer the first load by
     * 400 ms through the handler.
     */
    private boolean showAtOnce;
    /**
     * Only "zh-CN" changes the button labels in onCreateView; any other value keeps the layout's
     * text.
     */
    private String language = "zh-TW";
    public String langPath;
    /**
     * Holds one null element until setArguments replaces it with the "Data" array; reloadContent
     * and the first load both pass this array to ArticleLoadTask.
     */
    String[] dataPaths = new String[1];
    
    /**
     * Set to true by ArticleWebClient when an in-app link is followed, just before it reports to
     * contentListener.
     */
    protected boolean linkClicked;
    
    /**
     * Raw list of Product entries from the last loadGallery; its indices match the thumbnail tags,
     * and the whole list is sent to GalleryActivity.
     */
    private ArrayList galleryItems;
    
    /**
     * Thumbnail size in pixels, chosen in onCreate from screen density and used both by the
     * fetcher and as each gallery item's layout size.
     */
    private int itemWidth;
    private int itemHeight;
    
    ContentListener contentListener;
    OnSendMessageListener sendListener;
    
    /**
     * Runs the deferred first load and the delayed back-to-top check; it keeps a reference to this
     * fragment.
     */
    private Handler handler = new ArticleHandler(this);
    private int animDuration;
    Animation fadeInAnim;
    private Animation fadeOutAnim;
    /**
     * X of the previous touch event, compared on each move to detect horizontal drags.
     */
    private float lastTouchX;
    
    /**
     * Changes visibility and plays a fade only when the shown state differs from the request, so
     * repeated calls from touches do not restart the animation.
     */
    void setTopButtonVisible(boolean show)
    {
        if (show)
        {
            if (!topButton.isShown())
            {
                topButton.setVisibility(View.VISIBLE);
                topButton.setAnimation(fadeInAnim);
                topButton.startAnimation(fadeInAnim);
            }
        }
        else
        {
            if (topButton.isShown())
            {
                topButton.setVisibility(View.INVISIBLE);
                topButton.setAnimation(fadeOutAnim);
                topButton.startAnimation(fadeOutAnim);
            }
        }
    }
    
    /**
     * Runs after onCreate, which builds the animations and the loader, and after setArguments,
     * because fontSize and language are read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        this.inflater = inflater;
        
        View view = inflater.inflate(R.layout.fragment_article_layout, container, false);
        
        webView = (WebView) view.findViewById(R.id.ArticleWebview);
        
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, and goes to the
        // network only when no copy exists.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setDefaultFontSize(fontSize);
        webView.setVisibility(View.GONE);
        webView.setOnTouchListener(this);
        
        webView.setWebViewClient(new ArticleWebClient(this));
        
        topButton = (Button) view.findViewById(R.id.ArticleTopBtn);
        topButton.setOnClickListener(this);
        topButton.setVisibility(View.INVISIBLE);
        
        // The toggle button and the gallery container are both inflated without a parent and
        // handed to the HiddenViewGroup as one pair.
        buttonView = inflater.inflate(R.layout.hiddenviewgroup_btn_layout, null);
        hideButton = (TextView) buttonView.findViewById(R.id.HideBtn);
        hideButton.setOnClickListener(this);
        
        hiddenContainer = inflater.inflate(R.layout.hiddenviewgroup_view_layout, null);
        
        hiddenScroll = (HorizontalScrollView) hiddenContainer.findViewById(R.id.HiddenScrollView);
        hiddenScroll.setHorizontalScrollBarEnabled(false);
        
        hiddenLayout = (LinearLayout) hiddenContainer.findViewById(R.id.HiddenScrollLayout);
        
        // set hiddenviewgroup
        hiddenViewGroup = (HiddenViewGroup) view.findViewById(R.id.HiddenViewGroup);
        hiddenGroupHelper = hiddenViewGroup;
        hiddenViewGroup.setOrientation(1);
        
        hiddenViewGroup.addPair(buttonView, hiddenContainer);
        
        if (language.equals("zh-CN"))
        {
            hideButton.setText(R.string.btn_gallery_zh_cn);
            topButton.setText(R.string.btn_top_zh_cn);
        }
        
        return view;
        
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // The host activity must implement OnSendMessageListener; otherwise the failed cast is
            // rethrown with a message naming the activity.
            sendListener = (OnSendMessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSendMessageListener");
        }
        
    }
    
    @Override
    public void setArguments(Bundle bundle) {
        // These keys replace the field defaults, so the bundle must carry them before the views
        // are created.
        fontSize = bundle.getInt("FontSize");
        language = bundle.getString("Language");
        langPath = bundle.getString("LangPath");
        dataPaths = bundle.getStringArray("Data");
        showAtOnce = bundle.getBoolean("ShowAtonce");
    }
    
    public void setContentListener(ContentListener newListener)
    {
        contentListener = newListener;
    }
    
    /**
     * galleryName is a file name without ".xml". A copy under the files dir takes priority over the
     * asset of the same path.
     */
    public void loadGallery(String galleryName)
    {
        
        InputStream galleryDataStream = null;
        
        // Reset before reading, so a failed read or parse leaves an empty list and the strip ends
        // up cleared.
        galleryItems = new ArrayList(); 
        
        String tmpFileName = galleryName + ".xml";
        
        // Example: galleryName "spring" with langPath "en" looks first for
        // <filesDir>/en/content/gallery/spring.xml and then for the asset
        // en/content/gallery/spring.xml.
        String tmpPath = getActivity().getFilesDir().getPath() + File.separator
                + langPath + File.separator + "content/gallery" + File.separator;
        
        String assetTmpPath = langPath + File.separator
                + "content/gallery" + File.separator;
        
        File tmpFilePath = new File(tmpPath);
        // The directory under the files dir is created when missing, even when only the asset
        // exists.
        if (!tmpFilePath.exists())
        {
            tmpFilePath.mkdirs();
        }
        
        try {
            
            File localGalleryFile = new File(tmpPath + tmpFileName);
            if (localGalleryFile.exists())
            {
                galleryDataStream = new FileInputStream(localGalleryFile);
            }
            else
            {
                galleryDataStream = getActivity().getAssets().open(
                        assetTmpPath + tmpFileName);
            }
            
            ProductParser parser = new ProductParser(galleryDataStream);
            galleryItems = parser.parse();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException e2) {
            e2.printStackTrace();
        } finally {
           if (galleryDataStream != null)
           {
               try {
                galleryDataStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
           }
        }
        
        //fill gallery frame
        hiddenLayout.removeAllViews();
        
        // Each product gets an inflated item whose image is fetched by the loader. The item is
        // tagged with its list index as a string for onClick and added at the thumbnail size.
        for (int i = 0; i < galleryItems.size(); i++)
        {
            Product p = (Product) galleryItems.get(i);
            
            View view = inflater.inflate(R.layout.scrollview_item_layout, null);
            
            ImageView img = (ImageView) view.findViewById(R.id.ScrollImageView);
            
            // Images are grouped per category id under this folder path and fetched from a URL
            // built from the product's image name.
            String imageFolder = "image/content/gallery/" + p.getCatId() + "/";
            
            String imageUrl = "http://pro2.content.example/appmox/core/" + p.getImage();
            
            imageLoader.loadImage(imageFolder, imageUrl, img);
            
            img.setTag(String.valueOf(i));
            img.setOnClickListener(this);
            
            hiddenLayout.addView(view, itemWidth, itemHeight);
        }
        
        // Resets the strip to its first item after it has been refilled.
        hiddenScroll.scrollTo(0, 0);
        hiddenScroll.invalidate();
        
        // When the panel reports hidden, it is toggled with false, the same call the hide button
        // makes in that state.
        if (hiddenViewGroup.isHidden())
        {
            hiddenGroupHelper.onToggled(false);
        }
    }
    
    /**
     * Each call starts a new ArticleLoadTask; ArticleWebClient calls this with a category id and
     * an article id.
     */
    public void loadContent(String[] paths)
    {
        ArticleLoadTask aTask = new ArticleLoadTask(this);
        aTask.execute(paths);
    }
    
    /**
     * Stores the size and applies it to the WebView at once, so onCreateView must have run first.
     */
    public void setFontSize(int sizeToSet)
    {
        fontSize = sizeToSet;
        webView.getSettings().setDefaultFontSize(fontSize);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Example: a memory class of 48 gives 1024*1024*48/3 = 16777216 bytes; multiplying before
        // dividing keeps any fraction of a megabyte.
        ImageCacheParams cacheParams = new ImageCacheParams("");
        // The memory cache gets a third of the reported size, in bytes
        cacheParams.memCacheSize = 1024 * 1024 * AppUtils.getMemoryClass(getActivity()) / 3;
        
        int density = getActivity().getResources().getDisplayMetrics().densityDpi;
        
        // Densities above 240 dpi get 240x180 thumbnails and all others 160x120, both 4:3; 320 dpi
        // gives 240x180, while exactly 240 dpi gives 160x120.
        if (density > 240)
        {
            itemWidth = 240;
            itemHeight = 180;
        }
        else
        {
            itemWidth = 160;
            itemHeight = 120;
        }
        
        imageLoader = new ImageFetcher(getActivity(), itemWidth, itemHeight);
        
        ImageCache cache = new ImageCache(getActivity(), cacheParams);
        imageLoader.setImageCache(cache);
        imageLoader.setUseLoadingBackground(false);
        
        // Retrieve and cache the system's default "long" animation time.
        animDuration = getActivity().getResources().getInteger(android.R.integer.config_longAnimTime);
        
        // Both fades last the system's long animation time; the fade-in also applies its starting
        // alpha of 0 before it begins.
        fadeInAnim = new AlphaAnimation(0F, 1F);
        fadeInAnim.setFillBefore(true);
        fadeInAnim.setDuration(animDuration);
        fadeInAnim.initialize(1, 1, 1, 1);
        
        fadeOutAnim = new AlphaAnimation(1F, 0F);
        fadeOutAnim.setDuration(animDuration);
        fadeOutAnim.initialize(1, 1, 1, 1);
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // With showAtOnce the first load starts now; otherwise a RELOAD_DATA message carrying
        // dataPaths starts it 400 ms later through ArticleHandler.
        if (showAtOnce)
        {
            ArticleLoadTask at = new ArticleLoadTask(this);
            at.execute(dataPaths);
        }
        else
        {
            Message msg = new Message();
            msg.what = ArticleHandler.RELOAD_DATA;
            msg.obj = dataPaths;
            handler.sendMessageDelayed(msg, 400);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.ScrollImageView:
            // loadGallery set the tag to the item's index, so it parses back to the position
            // within galleryItems.
            String position = (String) ((ImageView) v).getTag();
            
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            
            // The whole list goes to GalleryActivity as "array" and the tapped index as "pos"; the
            // new activity fades in with no exit animation.
            intent.putExtra("array", galleryItems);
            intent.putExtra("pos", Integer.parseInt(position));
            
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_fade_in, 0);
            
            break;
        case R.id.HideBtn:
            
            // Toggles the panel: false when it reports hidden, true otherwise.
            if (hiddenViewGroup.isHidden())
            {
                hiddenGroupHelper.onToggled(false);
            }
            else
            {
                hiddenGroupHelper.onToggled(true);
            }
            
            break;
        case R.id.ArticleTopBtn:
            // Jumps the WebView to the top and hides the button right away instead of waiting for
            // the delayed check.
            webView.scrollTo(0, 0);
            webView.invalidate();
            setTopButtonVisible(false);
            break;
        }
        
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        switch (event.getAction())
        {
        // Every press schedules a SCROLL_GO_TOP check one second later, which shows the button
        // once the page is scrolled past half the WebView's height.
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX(0);
            handler.sendEmptyMessageDelayed(ArticleHandler.SCROLL_GO_TOP, 1000);
            break;
        case MotionEvent.ACTION_MOVE:
            // A horizontal move of more than 5 px since the previous event closes an open panel
            // with true; lastTouchX updates on every move, so the threshold applies per event, not
            // to the whole drag.
            if (Math.abs(event.getX(0) - lastTouchX) > 5)
            {
                if (!hiddenViewGroup.isHidden())
                {
                    hiddenGroupHelper.onToggled(true);
                }
            }
            lastTouchX = event.getX(0);
            break;
        }
        
        // Returning false lets the WebView still receive and handle every touch.
        return false;
    }
    
    /**
     * Reloads the paths from the arguments, not any article opened through a link since then.
     */
    public void reloadContent()
    {
        ArticleLoadTask at = new ArticleLoadTask(this);
        at.execute(dataPaths);
    }
    
}
