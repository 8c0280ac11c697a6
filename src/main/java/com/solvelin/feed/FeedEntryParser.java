package com.solvelin.feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds FeedEntry objects from <entry> elements, matching child tags by exact name.
 */
public class FeedEntryParser extends BaseFeedParser
{

    public FeedEntryParser(InputStream inputstream)
    {
        super(inputstream);
    }

    public ArrayList parse()
        throws IOException, XmlPullParserException
    {
        ArrayList entries = new ArrayList();
        // Placeholder entry: fields read before the first <entry> land here and are then
        // discarded.
        FeedEntry feedentry = new FeedEntry();
        for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.getEventType())
        {
            switch(eventType)
            {
            case XmlPullParser.START_TAG:
                if(isTag("entry"))
                {
                    // Each <entry> starts a fresh object, so values never carry over between
                    // entries.
                    feedentry = new FeedEntry();
                    break;
                }
                // If a field repeats within one entry, the last value wins. Unknown tags are
                // skipped, but their children are still visited.
                if(isTag("id"))
                {
                    feedentry.setId(readElementText("id"));
                    break;
                }
                if(isTag("last_modified"))
                {
                    feedentry.setLastModified(readElementText("last_modified"));
                    break;
                }
                if(isTag("name_en"))
                {
                    feedentry.setNameEn(readElementText("name_en"));
                    break;
                }
                if(isTag("name_zh"))
                {
                    feedentry.setNameZh(readElementText("name_zh"));
                    break;
                }
                if(isTag("desc_en"))
                {
                    feedentry.setDescEn(readElementText("desc_en"));
                    break;
                }
                if(isTag("desc_zh"))
                {
                    feedentry.setDescZh(readElementText("desc_zh"));
                    break;
                }
                if(isTag("url"))
                {
                    feedentry.setUrl(readElementText("url"));
                    break;
                }
                if(isTag("cat_id"))
                {
                    feedentry.setCatId(readElementText("cat_id"));
                    break;
                }
                if(isTag("gallery_ids"))
                    feedentry.setGalleryIds(readElementText("gallery_ids"));
                break;

            case XmlPullParser.END_TAG:
                // An entry is added only at its </entry>. A document cut off mid-entry loses that
                // entry.
                if(isTag("entry"))
                    entries.add(feedentry);
                break;

            default:
                break;
            }
            parser.next();
        }
        return entries;
    }
}
