package com.solvelin.appmox;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuItem;

import com.solvelin.service.AppmoxService;
import com.solvelin.service.UpdateService;

/**
 * The launcher: shows the category menu and opens the content screen for the chosen item. It is
 * bound to AppmoxService for the update check, and reloads the menu on "MenuUpdate".
 */
public class AppMoxActivity extends Activity implements MenuLoadListener, VersionListener {
	MenuComponent menuComponent;
	Messenger serviceMessenger;
	final Messenger replyMessenger = new Messenger(new UpdateResultHandler(this));

	/**
	 * How long after the menu loads the update check is asked for, so the service is bound.
	 */
	private static final long UPDATE_CHECK_DELAY = 2000;

	private final Handler handler = new Handler();
	private final MessengerServiceConnection connection = new MessengerServiceConnection(this);
	private final MenuUpdateReceiver updateReceiver = new MenuUpdateReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
		menuComponent = new MenuComponent(this, this, prefs, prefs.edit());
		menuComponent.setClickListener(this);
		menuComponent.initViews();
		setContentView(menuComponent.getView());
		menuComponent.restoreState();

		bindService(new Intent(this, AppmoxService.class), connection, BIND_AUTO_CREATE);
		registerReceiver(updateReceiver, new IntentFilter("MenuUpdate"));
	}

	@Override
	protected void onDestroy() {
		// Takes the menu messenger out of the service before unbinding.
		if (serviceMessenger != null) {
			try {
				serviceMessenger.send(Message.obtain(null, 4, 1, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(connection);
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	public void onMenuLoaded(final boolean hasFileSaved, final String newTitle,
			final String[] clickLinks) {
		handler.post(new ContentLaunchTask(this, newTitle, clickLinks));
	}

	@Override
	public void onVersionChecked(final String newVersion) {
		handler.postDelayed(new DelayedLoadTask(this, newVersion), UPDATE_CHECK_DELAY);
	}

	/**
	 * Asks the bound service to check for updates since time. arg2 is the request id: 1 for a
	 * manual request, which answers with a toast, and 0 otherwise. Nothing is sent while unbound.
	 */
	public void load(final boolean manual, final String time) {
		if (serviceMessenger != null) {
			final Message message = Message.obtain(null, 2, 0, manual ? 1 : 0, time);
			try {
				serviceMessenger.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_zh_tw);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_zh_cn);
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_update);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
			menuComponent.selectLanguage(item.getItemId());
			return true;
		case 3:
			final Intent intent = new Intent(this, UpdateService.class);
			intent.setAction("UpdateMenuList");
			intent.putExtra("modified time", menuComponent.menuTitle);
			intent.putExtra("ManualUpdate", true);
			startService(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
