/*
 * Common base for the device-binding screens: it hides the title bar, applies the theme, reads the
 * ticket from the launching intent, wires an optional back arrow and narrows the content on
 * tablets. Views are looked up by their R.id field name through reflection, so a missing name
 * prints the error and looks up id 0 instead.
 */
package com.baidu.eap.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.bpit.android.utils.ViewConfigurationHelper;
import com.baidu.eap.lib.R;
import com.baidu.eap.lib.internal.TicketBundles;
import com.baidu.eap.lib.models.Ticket;
import com.baidu.eap.lib.ui.drawables.DrawableWrapper;

public abstract class BaseBindDeviceActivity extends BaseActivity {
	/**
	 * Set from the intent extra "ticket"; stays null when no intent has carried one.
	 */
	Ticket ticket;
	
	// Looks the view id up by its field name in R.id.
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewByName(String name) {
		int ridValue = 0;
		try {
			// Reads the static int field of that name; on any failure ridValue stays 0.
			ridValue = (Integer)R.id.class.getDeclaredField(name).get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unchecked cast: the caller's declared type must match the found view, or the assignment
		// throws ClassCastException.
		return (T)findViewById(ridValue);
	}
	
	/**
	 * @return the ticket
	 */
	protected Ticket getTicket() {
		return ticket;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, so this runs before
		// super.onCreate; any exception here is ignored.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setTheme(getThemeResId());
		} catch(Exception ex) {
			
		}
		super.onCreate(savedInstanceState);
		// Reuses onNewIntent to read the ticket from the starting intent.
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Without the extra, the ticket read earlier is kept.
		if(intent.hasExtra("ticket")) {
			ticket = TicketBundles.bundleToTicket(intent.getBundleExtra("ticket"));
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		ImageView imageViewBack = findViewByName("imageViewBack");
		// Layouts without a back arrow skip the wiring.
		if(imageViewBack != null) {
			imageViewBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});
			imageViewBack.setImageDrawable(new DrawableWrapper(imageViewBack.getDrawable()));
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// On tablets the contentHolder view gets the helper's standard width; if the layout has no
		// ViewGroup with that id, nothing changes.
		if(ViewConfigurationHelper.isTablet(this)) {
			View contentHolder = findViewById(R.id.contentHolder);
			if(contentHolder instanceof ViewGroup) {
				ViewGroup.LayoutParams params = contentHolder.getLayoutParams();
				params.width = ViewConfigurationHelper.getStandardWidthInPx(this);
				contentHolder.requestLayout();
			}
		}
	}
}
