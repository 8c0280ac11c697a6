/*
 * Receives a menu-load result as a saved flag, a title and clickLinks.
 */
package com.solvelin.appmox;

public interface MenuLoadListener {
    public void onMenuLoaded(boolean hasFileSaved, String newTitle, String[] clickLinks);
}
