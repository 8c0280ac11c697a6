/*
 * Builds the product list that XmlLoadTask shows from a product XML document. parse walks pull
 * events once: an <entry> start tag starts a new Product, each recognised field element copies its
 * text into it, and the </entry> end tag appends it. A document with no entries gives an empty
 * list, and parse errors raised while walking surface as XmlPullParserException, on which
 * XmlLoadTask retries from the bundled asset.
 */
package com.solvelin.feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProductParser extends BaseFeedParser
{

    public ProductParser(InputStream inputStream)
    {
        super(inputStream);
    }

    public ArrayList parse()
        throws IOException, XmlPullParserException
    {
        ArrayList products = new ArrayList();
        // Placeholder so field tags before the first <entry> do not hit a null product.
        Product product = new Product();
        for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.getEventType())
        {
            switch(eventType)
            {
            case XmlPullParser.START_TAG:
                if(isTag("entry"))
                {
                    product = new Product();
                    break;
                }
                if(isTag("id"))
                {
                    product.setId(readElementText("id"));
                    break;
                }
                if(isTag("last_modified"))
                {
                    product.setLastModified(readElementText("last_modified"));
                    break;
                }
                if(isTag("name_en"))
                {
                    product.setNameEn(readElementText("name_en"));
                    break;
                }
                if(isTag("name_zh"))
                {
                    product.setNameZh(readElementText("name_zh"));
                    break;
                }
                if(isTag("desc_en"))
                {
                    product.setDescEn(readElementText("desc_en"));
                    break;
                }
                if(isTag("desc_zh"))
                {
                    product.setDescZh(readElementText("desc_zh"));
                    break;
                }
                // Tag names are compared with equals, so image_s and image never match each other
                // and the order of these checks does not matter; unknown tags such as a wrapper
                // element are skipped, but their children are still read.
                if(isTag("image_s"))
                {
                    product.setImageS(readElementText("image_s"));
                    break;
                }
                if(isTag("image"))
                {
                    product.setImage(readElementText("image"));
                    break;
                }
                if(isTag("url"))
                {
                    product.setUrl(readElementText("url"));
                    break;
                }
                if(isTag("cat_id"))
                {
                    product.setCatId(readElementText("cat_id"));
                    break;
                }
                if(isTag("url_source"))
                    product.setUrlSource(readElementText("url_source"));
                break;

            case XmlPullParser.END_TAG:
                // Only the closing tag adds the product, so a Product enters the list after all of
                // its fields have been read.
                if(isTag("entry"))
                    products.add(product);
                break;

            default:
                break;
            }
            parser.next();
        }
        return products;
    }
}
