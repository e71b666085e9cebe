/*
 * Every subclass gets one loading dialog built in onCreate and is listed in AppManager until
 * onDestroy, so overrides must call both supers; the ProgressBar methods only forward to the
 * dialog ones.
 */
package com.belroria.eliveandroid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens: each is kept by AppManager while it lives, and has a progress dialog.
 */
public class BaseActivityMonitorService extends FragmentActivity {

	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.toast_network_loading));
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		// A dialog left showing when its activity is destroyed leaks its window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public void showDialog() {
		// Showing a dialog on a finishing activity can fail with a bad window token, and a repeat
		// call while it shows does nothing.
		if (!isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showProgressBar() {
		showDialog();
	}

	public void hideProgressBar() {
		hideDialog();
	}
}
