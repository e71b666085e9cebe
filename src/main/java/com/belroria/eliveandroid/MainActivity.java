/*
 * Hosts the three tab fragments in fl_content. A switch hides the current fragment and then shows
 * the chosen one, or adds it on its first visit, so each tab keeps its state. onCreate wires the
 * radio group, shows the initially checked tab by calling the listener itself, and starts one
 * update check whose reply arrives on updateHandler.
 */
package com.belroria.eliveandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.belroria.eliveandroid.download.FileDownloadManager;
import com.belroria.eliveandroid.entity.CheckUpdate;
import com.belroria.eliveandroid.index.fragment.IndexFragment;
import com.belroria.eliveandroid.myself.MySelfFragment;
import com.belroria.eliveandroid.protocol.CheckUpdateProtocol;
import com.belroria.eliveandroid.square.fragment.SquareFragment;

/**
 * The main screen: the live home, square and "me" tabs under a bottom tab bar. At start it asks
 * the server for an update.
 */
public class MainActivity extends BaseActivityMonitorService implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup rg_nav;
	/**
	 * The fragment now visible; null before the first switch or when the checked id maps to no
	 * tab.
	 */
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rg_nav = (RadioGroup) findViewById(R.id.rg_nav);
		rg_nav.setOnCheckedChangeListener(this);
		// A RadioGroup does not report its initial check, so the first tab is shown by hand; with
		// nothing checked the id is -1, createTab returns null and nothing is added.
		onCheckedChanged(rg_nav, rg_nav.getCheckedRadioButtonId());
		new CheckUpdateProtocol(updateHandler).execute();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The tag is the button id as text, so findFragmentByTag finds a fragment that was already
		// added, including one the FragmentManager restored, instead of adding a second.
		String tag = String.valueOf(checkedId);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			fragment = createTab(checkedId);
			if (fragment != null) {
				ft.add(R.id.fl_content, fragment, tag);
			}
		} else {
			ft.show(fragment);
		}
		current = fragment;
		ft.commit();
	}

	/**
	 * The fragment of a tab.
	 */
	private Fragment createTab(int checkedId) {
		switch (checkedId) {
		case R.id.rb_index:
			return new IndexFragment();
		case R.id.rb_square:
			return new SquareFragment();
		case R.id.rb_myself:
			return new MySelfFragment();
		default:
			return null;
		}
	}

	private final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CheckUpdateProtocol.MSG_SUCCESS) {
				final CheckUpdate update = (CheckUpdate) msg.obj;
				// The dialog is not shown on a screen that is already finishing; the negative
				// button only dismisses it.
				if (update != null && update.isNeedToUpdate() && !isFinishing()) {
					new AlertDialog.Builder(MainActivity.this)
							.setTitle(R.string.update_title)
							.setMessage(update.getInfo())
							.setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									FileDownloadManager.getInstance(MainActivity.this)
											.startDownload(update.getUrl(), update.getFileName());
								}
							})
							.setNegativeButton(R.string.update_no, null)
							.show();
				}
			}
		}
	};
}
