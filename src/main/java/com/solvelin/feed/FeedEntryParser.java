/*
 * Reads a feed XML document into a list of FeedEntry objects. parse steps through pull events
 * once: an <entry> start tag creates a fresh entry, each known field element's text is stored on
 * it through readElementText, and the </entry> end tag appends it to the result.
 */
package com.solvelin.feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedEntryParser extends BaseFeedParser
{

    public FeedEntryParser(InputStream inputStream)
    {
        super(inputStream);
    }

    public ArrayList parse()
        throws IOException, XmlPullParserException
    {
        ArrayList entries = new ArrayList();
        // Placeholder so fields seen before any <entry> have a target; it enters the result only
        // if an </entry> end tag comes before the first <entry>.
        FeedEntry entry = new FeedEntry();
        for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.getEventType())
        {
            switch(eventType)
            {
            case XmlPullParser.START_TAG:
                if(isTag("entry"))
                {
                    entry = new FeedEntry();
                    break;
                }
                if(isTag("id"))
                {
                    // readElementText leaves the parser on </id> and the next() at the loop end
                    // moves past it, so field end tags never reach the END_TAG case. A repeated
                    // field overwrites the earlier value.
                    entry.setId(readElementText("id"));
                    break;
                }
                if(isTag("last_modified"))
                {
                    entry.setLastModified(readElementText("last_modified"));
                    break;
                }
                if(isTag("name_en"))
                {
                    entry.setNameEn(readElementText("name_en"));
                    break;
                }
                if(isTag("name_zh"))
                {
                    entry.setNameZh(readElementText("name_zh"));
                    break;
                }
                if(isTag("desc_en"))
                {
                    entry.setDescEn(readElementText("desc_en"));
                    break;
                }
                if(isTag("desc_zh"))
                {
                    entry.setDescZh(readElementText("desc_zh"));
                    break;
                }
                if(isTag("url"))
                {
                    entry.setUrl(readElementText("url"));
                    break;
                }
                if(isTag("cat_id"))
                {
                    entry.setCatId(readElementText("cat_id"));
                    break;
                }
                // Any other start tag is ignored but its children are still visited, so a known
                // field nested inside an unknown element is still stored on the current entry.
                if(isTag("gallery_ids"))
                    entry.setGalleryIds(readElementText("gallery_ids"));
                break;

            case XmlPullParser.END_TAG:
                if(isTag("entry"))
                    entries.add(entry);
                break;

            default:
                break;
            }
            parser.next();
        }
        return entries;
    }
}
