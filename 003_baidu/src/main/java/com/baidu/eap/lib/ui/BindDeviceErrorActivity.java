/*
 * Shows the two tip texts that BindDeviceActivity passes as message1 and message2, in the content
 * and sub-content views.
 */
package com.baidu.eap.lib.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.eap.lib.R;

public final class BindDeviceErrorActivity extends BaseBindDeviceActivity {
	private TextView contentView, subContentView, infoView, titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bind_device_error);
		
		infoView = findViewByName("textViewInfo");
		titleView = findViewByName("textViewTitle");
		contentView = findViewByName("textViewContent");
		subContentView = findViewByName("textViewSubContent");
		// A missing extra gives null, which leaves the view empty.
		contentView.setText(getIntent().getStringExtra("message1"));
		subContentView.setText(getIntent().getStringExtra("message2"));
	}


}
