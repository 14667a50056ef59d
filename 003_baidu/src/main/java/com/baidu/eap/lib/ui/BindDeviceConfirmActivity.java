/*
 * Final binding step: it shows the message passed in the intent and closes when confirmed. Its
 * result is set to OK as soon as it is created, so leaving by back also returns OK to
 * BindDeviceActivity, which then finishes with the ticket.
 */
package com.baidu.eap.lib.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.eap.lib.R;
import com.baidu.eap.lib.ui.drawables.RoundedButtonDrawable;

public final class BindDeviceConfirmActivity extends BaseBindDeviceActivity {
	private View confirmButton;
	private TextView infoView;
	
	private void closeScreen() {
		finish();
	}
	
	public void didClickConfirm(View view) {
		closeScreen();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bind_device_confirm);
		setResult(RESULT_OK);
		
		infoView = (TextView)findViewById(R.id.textViewInfo);
		confirmButton = findViewByName("buttonConfirm");
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				didClickConfirm(v);
			}
		});
		confirmButton.setBackgroundDrawable(new RoundedButtonDrawable(this, null, null, null, null));
		// LinkMovementMethod lets links in the message text respond to taps.
		infoView.setMovementMethod(LinkMovementMethod.getInstance());
		infoView.setText(getIntent().getStringExtra("message"));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the base onPostCreate has wired the back arrow, and hides it so the confirm
		// button is the way out.
		findViewByName("imageViewBack").setVisibility(View.INVISIBLE);
	}
}
