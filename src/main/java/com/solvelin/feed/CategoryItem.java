/*
 * Holds the id, name and modification time of a category or of one of its child items, each
 * starting as an empty string; owner links an item back to the CategoryEntry it was created for.
 */
package com.solvelin.feed;

public class CategoryItem
{

    final CategoryEntry owner;
    private String id;
    private String name;
    private String modifyTime;

    public CategoryItem(CategoryEntry owner)
    {
        this.owner = owner;
        id = "";
        name = "";
        modifyTime = "";
    }

    public String getId()
    {
        return id;
    }

    public void setId(String s)
    {
        id = s;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    public String getModifyTime()
    {
        return modifyTime;
    }

    public void setModifyTime(String s)
    {
        modifyTime = s;
    }
}
