/*
 * Shows the agreement with two actions: agree stores the flag on the user held by Deeper, opens
 * the title screen and closes this one, while back closes it without storing anything.
 */
package com.belroria.eliveandroid.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;

/**
 * The live agreement, shown before a user's first live. Agreeing is remembered for the user and
 * opens LiveTitleActivity.
 */
public class AgreementActivity extends BaseActivityMonitorService implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agree:
			// The flag is stored before the next screen starts, and finish removes this screen, so
			// going back from LiveTitleActivity does not return here.
			Deeper.getInstance().mUser.setAgreement(true);
			startActivity(new Intent(this, LiveTitleActivity.class));
			finish();
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
