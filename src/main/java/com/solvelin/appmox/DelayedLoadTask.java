/*
 * When run, calls activity.load(false, target), so a load can be queued as a Runnable.
 */
package com.solvelin.appmox;

class DelayedLoadTask implements Runnable {
	final AppMoxActivity activity;
	private final String target;

	DelayedLoadTask(final AppMoxActivity activity, final String target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void run() {
		activity.load(false, target);
	}
}
