/*
 * Feeds a two-level expandable menu from a list of CategoryEntry groups whose CategoryItem entries
 * are the children. A group with one item or none reports no children, and getChildAt returns null
 * for it, so it behaves as a single row. Every row uses one layout with a name and a point image,
 * and the row whose name equals host.lastTitle is highlighted. Group rows also pick their point
 * image by entry type. MenuLoadTask swaps the data in through setGroups after each load.
 */
package com.solvelin.appmox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvelin.customview.MarqueeTextView;
import com.solvelin.feed.CategoryEntry;
import com.solvelin.feed.CategoryItem;

import java.util.ArrayList;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {
    
    final MenuComponent host;
    
    /**
     * Holds CategoryEntry objects; it starts empty, so all counts are zero before the first
     * setGroups.
     */
    private ArrayList groups = new ArrayList();
    private LayoutInflater inflater;

    public MenuExpandableAdapter(MenuComponent component) {
        host = component;
        // The inflater comes from the host's activity context, so host.activityContext must be set
        // before construction.
        inflater = LayoutInflater.from(host.activityContext);
    }
    
    public CategoryEntry getGroupAt(int  groupPosition)
    {
        return (CategoryEntry) groups.get(groupPosition);
    }
    
    public CategoryItem getChildAt( int groupPosition, int  childPosition)
    {
        CategoryEntry e = (CategoryEntry) groups.get(groupPosition);
        
        // A group with at most one item has no children; with getItemCount() of 1, every
        // childPosition returns null, matching the 0 from getChildrenCount.
        if (e.getItemCount() <= 1)
        {
            return null;
        }
        
        // Positions past the end also return null instead of reaching getItem.
        if (childPosition >= e.getItemCount())
        {
            return null;
        }
        
        return e.getItem(childPosition);
    }
    
    public void setGroups(ArrayList newGroups)
    {
        // A null list is ignored and the previous groups stay in place.
        if (newGroups != null)
        {
            groups = newGroups;
        }
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        
        return getChildAt(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        
        RelativeLayout v = null;
        
        // With no child at this position, no row is built.
        if (getChildAt(groupPosition, childPosition) == null)
        {
             return v;
        }
        
        // A recycled row is reused; the text, color and point background are all set again below.
        if (convertView == null)
        {
            v = (RelativeLayout) inflater.inflate(R.layout.menulist_item_layout, null);
        }
        else
        {
            v = (RelativeLayout) convertView;
        }

        CategoryItem e = getChildAt(groupPosition, childPosition);
        
        MarqueeTextView txt = (MarqueeTextView) v.findViewById(R.id.itemNameTxt);
        
        String myName = e.getName();
        
        txt.setText(myName);
        
        ImageView p = (ImageView) v.findViewById(R.id.itemPoint);
        
        // Child rows highlight on a plain name match with host.lastTitle, while group rows also
        // need host.sameTitle to be false.
        if (myName.equals(host.lastTitle))
        {
            txt.setTextColor(host.activityContext.getResources().getColor(R.color.text_color_highlight));
            p.setBackgroundResource(R.drawable.bg_list_point_solid_highlight);
        }
        else
        {
            txt.setTextColor(host.activityContext.getResources().getColorStateList(R.drawable.sidemenu_text_color));
            p.setBackgroundResource(R.drawable.sidemenu_point_solid);
        }
        
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: a group with 1 item reports 0 children, and one with 3 items reports 3.
        int retVal = ((CategoryEntry) groups.get(groupPosition)).getItemCount();
        if (retVal <= 1)
        {
            retVal = 0;
        }
        
        return retVal;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        
        RelativeLayout v = null;
        
        if (convertView == null)
        {
            // Group rows inflate the same item layout as child rows.
            v = (RelativeLayout) inflater.inflate(R.layout.menulist_item_layout, null, false);
        }
        else
        {
            v = (RelativeLayout) convertView;
        }

        CategoryEntry e = getGroupAt(groupPosition);
        
        MarqueeTextView txt = (MarqueeTextView) v.findViewById(R.id.itemNameTxt);
        
        String myName = e.getName();
        
        txt.setText(myName);
        
        ImageView p = (ImageView) v.findViewById(R.id.itemPoint);
        
        // Only "article", "gallery" and "product" set a point background; any other type keeps the
        // background the recycled view already had.
        String entryType = e.getType();
        
        // A matching group is highlighted only while host.sameTitle is false.
        if (myName.equals(host.lastTitle) && !host.sameTitle)
        {
            txt.setTextColor(host.activityContext.getResources().getColor(R.color.text_color_highlight));
            
            if (entryType.equals("article"))
            {
                p.setBackgroundResource(R.drawable.bg_list_point_highlight);
            }
            else if (entryType.equals("gallery"))
            {
                p.setBackgroundResource(R.drawable.bg_list_gallery_highlight);
            }
            else if (entryType.equals("product"))
            {
                p.setBackgroundResource(R.drawable.bg_list_product_highlight);
            }
            
        }
        else
        {
            txt.setTextColor(host.activityContext.getResources().getColorStateList(R.drawable.sidemenu_text_color));
            
            if (entryType.equals("article"))
            {
                p.setBackgroundResource(R.drawable.sidemenu_point);
            }
            else if (entryType.equals("gallery"))
            {
                p.setBackgroundResource(R.drawable.sidemenu_gallery_point);
            }
            else if (entryType.equals("product"))
            {
                p.setBackgroundResource(R.drawable.sidemenu_product_point);
            }
        }
        
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    
}
