/*
 * Static helpers that load a Georgia italic face from the app's assets and set it on a TextView;
 * each call builds a new Typeface from the asset file.
 */
package com.solvelin.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper
{
    public FontHelper()
    {
    }

    public static void applyGeorgiaBoldItalic(TextView textView, AssetManager assetManager)
    {
        textView.setTypeface(Typeface.createFromAsset(assetManager, "fonts/Georgia_Bold_Italic.ttf"));
    }

    public static void applyGeorgiaItalic(TextView textView, AssetManager assetManager)
    {
        textView.setTypeface(Typeface.createFromAsset(assetManager, "fonts/Georgia_Italic.ttf"));
    }
}
