/*
 * Reacts to "MenuUpdate" broadcasts for AppMoxActivity: any UpdateState text is shown as a short
 * toast, and the menu is reloaded when the Reload extra is true and menuComponent exists.
 */
package com.solvelin.appmox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class MenuUpdateReceiver extends BroadcastReceiver {
    final AppMoxActivity activity;

    MenuUpdateReceiver(final AppMoxActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("MenuUpdate")) {
            final String updateState = intent.getStringExtra("UpdateState");
            if (updateState != null) {
                Toast.makeText(activity.getApplicationContext(), updateState, Toast.LENGTH_SHORT).show();
            }
            // Reload defaults to false when the extra is missing, so such broadcasts never reload.
            if (intent.getBooleanExtra("Reload", false) && activity.menuComponent != null) {
                activity.menuComponent.reloadMenu();
            }
        }
    }
}
