/*
 * Plain holder for one <entry> of a feed, filled field by field by FeedEntryParser. No field has a
 * default, so any element missing from the XML leaves its value null; only id, gallery ids,
 * English name and English description have getters.
 */
package com.solvelin.feed;

public class FeedEntry
{

    private String id;
    private String catId;
    private String lastModified;
    /**
     * Kept as the raw element text; no splitting into separate ids happens here.
     */
    private String galleryIds;
    private String nameEn;
    private String nameZh;
    private String descEn;
    private String descZh;
    private String url;

    public FeedEntry()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String s)
    {
        id = s;
    }

    public String getGalleryIds()
    {
        return galleryIds;
    }

    public void setCatId(String s)
    {
        catId = s;
    }

    public String getNameEn()
    {
        return nameEn;
    }

    public void setLastModified(String s)
    {
        lastModified = s;
    }

    public String getDescEn()
    {
        return descEn;
    }

    public void setGalleryIds(String s)
    {
        galleryIds = s;
    }

    public void setNameEn(String s)
    {
        nameEn = s;
    }

    public void setNameZh(String s)
    {
        nameZh = s;
    }

    public void setDescEn(String s)
    {
        descEn = s;
    }

    public void setDescZh(String s)
    {
        descZh = s;
    }

    public void setUrl(String s)
    {
        url = s;
    }
}
