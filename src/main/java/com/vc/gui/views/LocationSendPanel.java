/*
 * Panel that shows a location address with a send button and stays hidden until a caller makes it
 * visible. The address text is both the display and the store: setAddressStr writes it, and
 * getAddress reads it back from the TextView.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vc.gui.logic.ThemeChangeListener;
import com.vc.interfaces.SendSelectedView;
import com.vc.videochat.R;

public class LocationSendPanel extends RelativeLayout implements ThemeChangeListener, SendSelectedView {

	private View rootView;
	private TextView tvLocationAddress;
	private View btnSend;

	@Override
	public void showCount(int count) {

	}


	@Override
	public void setClickListener(OnClickListener clickListener) {
		// Wires the caller's listener to the send button only, replacing any earlier one.
		btnSend.setOnClickListener(clickListener);
	}

	public LocationSendPanel(Context context) {
		super(context);
		init();
	}

	public LocationSendPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocationSendPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Starts GONE, so the panel takes no space until it is shown.
		setVisibility(GONE);

		rootView = LayoutInflater.from(getContext()).inflate(R.layout.chat_attach_location_send_panel_layout, this);
		tvLocationAddress = (TextView) rootView.findViewById(R.id.tv_location_address);
		btnSend = rootView.findViewById(R.id.btn_send);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void setTheme() {
		// Uses the default setTheme from ThemeChangeListener unchanged.
		ThemeChangeListener.super.setTheme();
	}

	public void setAddressStr(String addressStr) {
		tvLocationAddress.setText(addressStr);
	}

	public String getAddress() {
		return tvLocationAddress.getText().toString();
	}
}
