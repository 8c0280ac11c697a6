/*
 * Shared base for the feed parsers. The constructor opens a namespace-unaware pull parser on the
 * stream and moves it to the root start tag, so tag names are matched as written, prefix included.
 * Subclasses walk events from there, using readElementText to take one element's text and isTag to
 * test the current tag name. Exceptions raised during this setup are only printed.
 */
package com.solvelin.feed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseFeedParser
{

    XmlPullParser parser;

    public BaseFeedParser(InputStream inputStream)
    {
        parser = Xml.newPullParser();
        try
        {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
        }
        catch(XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private String readText()
        throws IOException, XmlPullParserException
    {
        String text = "";
        if(parser.next() == XmlPullParser.TEXT)
        {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }

    /**
     * Reads one simple element: the parser must sit on <tag>, and afterwards it sits on </tag>,
     * which the caller's own next() then steps past. For <id>42</id> it returns "42"; for
     * <id></id> it returns an empty string.
     */
    protected String readElementText(String tag)
        throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String text = readText();
        parser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    public boolean isTag(String tag)
    {
        return parser.getName().equals(tag);
    }
}
