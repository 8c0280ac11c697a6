/*
 * Starts ContentActivity for a selected menu entry when run, carrying its type, data array and the
 * menu's last title as extras.
 */
package com.solvelin.appmox;

import android.content.Intent;

class ContentLaunchTask implements Runnable {
	final AppMoxActivity activity;
	private final String type;
	private final String[] data;

	ContentLaunchTask(final AppMoxActivity activity, final String type,
			final String[] data) {
		this.activity = activity;
		this.type = type;
		this.data = data;
	}

	@Override
	public void run() {
		final Intent launchContentIntent = new Intent(
				activity.getApplicationContext(), ContentActivity.class);

		launchContentIntent.putExtra("type", type);
		launchContentIntent
				.putExtra("array", data);
		launchContentIntent.putExtra("intent_title",
				activity.menuComponent.getLastTitle());
		// Persists the expanded groups and menu level before leaving, so restoreState can rebuild
		// the same menu later.
		activity.menuComponent.saveState();

		activity.startActivity(launchContentIntent);
		activity.overridePendingTransition(R.anim.activity_fade_in, 0);
	}
}
