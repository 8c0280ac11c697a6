/*
 * Models one category with its own id, name and modification time plus a list of child items;
 * CategoryParser fills it while reading an <entry>. The header fields are kept in an internal
 * CategoryItem, so they start as empty strings rather than null, while subcats, thirdLevel and
 * type stay null until set.
 */
package com.solvelin.feed;

import java.util.ArrayList;

public class CategoryEntry
{

    private String subcats;
    private String thirdLevel;
    private String type;
    private CategoryItem info;
    /**
     * Holds only CategoryItem objects; the getItem accessors cast each element and pass the index
     * straight to ArrayList.get, so an index outside 0 to getItemCount()-1 throws.
     */
    private ArrayList items;

    public CategoryEntry()
    {
        info = new CategoryItem(this);
        items = new ArrayList();
    }

    public String getId()
    {
        return info.getId();
    }

    public String getItemId(int i)
    {
        return ((CategoryItem)items.get(i)).getId();
    }

    public void addItem(CategoryItem item)
    {
        items.add(item);
    }

    public void setId(String s)
    {
        info.setId(s);
    }

    public String getName()
    {
        return info.getName();
    }

    public String getItemName(int i)
    {
        return ((CategoryItem)items.get(i)).getName();
    }

    public void setName(String s)
    {
        info.setName(s);
    }

    public int getItemCount()
    {
        return items.size();
    }

    public CategoryItem getItem(int i)
    {
        return (CategoryItem)items.get(i);
    }

    public void setModifyTime(String s)
    {
        info.setModifyTime(s);
    }

    public String getModifyTime()
    {
        return info.getModifyTime();
    }

    public String getItemModifyTime(int i)
    {
        return ((CategoryItem)items.get(i)).getModifyTime();
    }

    public void setSubcats(String s)
    {
        subcats = s;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String s)
    {
        type = s;
    }

    public String getThirdLevel()
    {
        return thirdLevel;
    }

    public void setThirdLevel(String s)
    {
        thirdLevel = s;
    }
}
