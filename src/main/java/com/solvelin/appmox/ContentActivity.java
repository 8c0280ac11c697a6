package com.solvelin.appmox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import com.solvelin.service.AppmoxService;
import com.solvelin.slidecomponent.SlideViewGroup;

/**
 * Shows the content ContentLaunchTask asks for under the toolbar, with the menu sliding in from
 * the side. Content missing on the device is asked of AppmoxService.
 */
public class ContentActivity extends FragmentActivity implements OnSendMessageListener {
	ToolbarFragment fragmentContainer;
	Messenger serviceMessenger;
	private final Handler handler = new ContentActivityHandler(this);
	final Messenger clientMessenger = new Messenger(handler);
	private final MessengerConnection connection = new MessengerConnection(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The content is built again from the intent below, so no fragment is restored.
		super.onCreate(null);
		setContentView(R.layout.activity_content_layout);
		final SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
		final SlideViewGroup slideViewGroup = (SlideViewGroup) findViewById(R.id.SlideViewGroup);

		fragmentContainer = new ToolbarFragment(this, slideViewGroup, prefs, prefs.edit());
		final MenuComponent menuComponent = new MenuComponent(this, fragmentContainer, prefs,
				prefs.edit());
		fragmentContainer.initViews();
		menuComponent.initViews();
		menuComponent.setLastTitle(getIntent().getStringExtra("intent_title"));
		slideViewGroup.setMenuAndContent(menuComponent, fragmentContainer);

		fragmentContainer.loadContent(getIntent().getStringExtra("type"),
				getIntent().getStringArrayExtra("array"), true);

		bindService(new Intent(this, AppmoxService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Takes the content messenger out of the service before unbinding.
		if (serviceMessenger != null) {
			try {
				serviceMessenger.send(Message.obtain(null, 4, 2, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(connection);
		super.onDestroy();
	}

	/**
	 * Asks the service for a missing file: type is "article", "gallery" or "product" and name the
	 * file's name. The progress bar shows until onUpdateFinished.
	 */
	@Override
	public void onSendMessage(final String type, final String content) {
		int contentType = 0;
		if (type.equals("article")) {
			contentType = 1;
		} else if (type.equals("gallery")) {
			contentType = 2;
		} else if (type.equals("product")) {
			contentType = 3;
		}
		fragmentContainer.setLoading(true);
		handler.obtainMessage(8, contentType, 0, content).sendToTarget();
	}

	public void onUpdateFinished() {
		fragmentContainer.setLoading(false);
	}

	@Override
	public void onBackPressed() {
		// After a link inside an article, BACK returns to the article before it.
		if (fragmentContainer.isLoading()) {
			fragmentContainer.reloadContent();
		} else {
			finish();
			overridePendingTransition(0, R.anim.activity_fade_out_fast);
		}
	}
}
