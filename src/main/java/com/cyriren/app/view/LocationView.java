/*
 * A loading layout with its own loading and error layouts that starts a location request each time
 * its data is applied. setErrorDesc writes a description into the error view.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralaren.framework.widget.MLoadingLayout;
import com.cyriren.AppLocation;
import com.cyriren.R;

public class LocationView extends MLoadingLayout {

	public LocationView(Context context) {
		super(context);
	}

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLoadingResId() {
		return R.layout.view_location_loading;
	}

	@Override
	protected int getErrorResId() {
		return R.layout.view_location_error;
	}

	@Override
	public void onApplyData() {
		super.onApplyData();
		AppLocation.get().startLocation();
	}

	public void setErrorDesc(String value) {
		try {
			// If this lookup or cast fails, the exception is printed and the text is left
			// unchanged.
			TextView tvdesc = (TextView) ErrorView.findViewById(R.id.errorview_desc);
			tvdesc.setText(value);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
