/*
 * Receives a version string; MenuLoadTask passes host.menuTitle to it after its first load.
 */
package com.solvelin.appmox;

public interface VersionListener {
    public void onVersionChecked(String newVersion);
}
