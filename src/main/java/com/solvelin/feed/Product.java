/*
 * Value object for one product entry, filled by ProductParser and handed as a list by XmlLoadTask
 * to the content adapter. Every field is a String that stays null until its matching element is
 * read, and since each field is a String the whole object can go through Java serialization.
 */
package com.solvelin.feed;

import java.io.Serializable;

public class Product
    implements Serializable
{

    private String id;
    private String catId;
    private String lastModified;
    private String nameEn;
    private String nameZh;
    private String descEn;
    private String descZh;
    private String image;
    private String imageS;
    private String url;
    /**
     * Set from the url_source element, separately from url; the two tags fill different fields.
     */
    private String urlSource;

    public Product()
    {
    }

    public String getNameEn()
    {
        return nameEn;
    }

    public void setId(String s)
    {
        id = s;
    }

    public String getNameZh()
    {
        return nameZh;
    }

    public void setLastModified(String s)
    {
        lastModified = s;
    }

    public String getDescEn()
    {
        return descEn;
    }

    public void setNameEn(String s)
    {
        nameEn = s;
    }

    public String getDescZh()
    {
        return descZh;
    }

    public void setNameZh(String s)
    {
        nameZh = s;
    }

    public String getImage()
    {
        return image;
    }

    public void setDescEn(String s)
    {
        descEn = s;
    }

    public String getCatId()
    {
        return catId;
    }

    public void setDescZh(String s)
    {
        descZh = s;
    }

    public String getUrlSource()
    {
        return urlSource;
    }

    public void setImage(String s)
    {
        image = s;
    }

    public void setImageS(String s)
    {
        imageS = s;
    }

    public void setUrl(String s)
    {
        url = s;
    }

    public void setCatId(String s)
    {
        catId = s;
    }

    public void setUrlSource(String s)
    {
        urlSource = s;
    }
}
