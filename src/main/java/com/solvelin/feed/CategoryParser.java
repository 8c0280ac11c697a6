/*
 * Turns a category XML document into a list of CategoryEntry objects, or finds its first <time>
 * value. parse walks pull events in one loop, keeping a current entry, a current item and a level
 * flag that decides whether id, name and modifytime go to the entry or to the item. An <entry>
 * start begins a new entry, </item> attaches the item, and </entry> adds the entry to the result.
 */
package com.solvelin.feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CategoryParser extends BaseFeedParser
{

    public CategoryParser(InputStream inputStream)
    {
        super(inputStream);
    }

    public ArrayList parse()
        throws IOException, XmlPullParserException
    {
        ArrayList categories = new ArrayList();
        int eventType = parser.getEventType();
        // Placeholders give fields that appear before the first <entry> somewhere to go; nothing
        // reaches the result except through an </entry> end tag.
        CategoryEntry entry = new CategoryEntry();
        CategoryItem item = new CategoryItem(entry);
        // 0 while reading the entry's own fields, 1 while inside an <item>
        int level = 0;
        for(; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.getEventType())
        {
            switch(eventType)
            {
            case XmlPullParser.START_TAG:
                if(isTag("entry"))
                {
                    entry = new CategoryEntry();
                    // getAttributeValue gives null for a missing attribute, so an absent subcats,
                    // thirdlevel or type stays null on the entry.
                    entry.setSubcats(parser.getAttributeValue(null, "subcats"));
                    entry.setThirdLevel(parser.getAttributeValue(null, "thirdlevel"));
                    entry.setType(parser.getAttributeValue(null, "type"));
                    level = 0;
                    break;
                }
                if(isTag("id"))
                {
                    if(level == 0)
                    {
                        // readElementText stops on </id>, and the parser.next() at the loop end
                        // steps past it, so the END_TAG case never sees that tag.
                        entry.setId(readElementText("id"));
                        break;
                    }
                    item.setId(readElementText("id"));
                    break;
                }
                if(isTag("name"))
                {
                    if(level == 0)
                    {
                        entry.setName(readElementText("name"));
                        break;
                    }
                    item.setName(readElementText("name"));
                    break;
                }
                if(isTag("item"))
                {
                    item = new CategoryItem(entry);
                    // Level goes back to 0 only at <entry> or </entry>, so an id, name or
                    // modifytime after a closed </item> in the same entry still goes to the last
                    // item. Example: <entry><id>1</id><item><id>7</id></item></entry> yields entry
                    // id "1" with one item of id "7".
                    level = 1;
                    break;
                }
                if(isTag("modifytime"))
                {
                    if(level == 0)
                    {
                        entry.setModifyTime(readElementText("modifytime"));
                        break;
                    }
                    item.setModifyTime(readElementText("modifytime"));
                }
                break;

            case XmlPullParser.END_TAG:
                if(isTag("item"))
                {
                    entry.addItem(item);
                    break;
                }
                if(isTag("entry"))
                {
                    categories.add(entry);
                    level = 0;
                }
                break;

            default:
                break;
            }
            parser.next();
        }
        return categories;
    }

    /**
     * Scans from the current position to the first <time> start tag and returns its text, or an
     * empty string if the document ends first; parse and parseTime consume the same parser, so
     * after parse has run this returns an empty string.
     */
    public String parseTime()
        throws IOException, XmlPullParserException
    {
        String time = "";
        for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.getEventType())
        {
            switch(eventType)
            {
            case XmlPullParser.START_TAG:
                if(isTag("time"))
                    return readElementText("time");
                break;

            default:
                break;
            }
            parser.next();
        }
        return time;
    }
}
