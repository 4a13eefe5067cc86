/*
 * Shows the result of a location fix on a startup screen. When the shared AppLocation reports a
 * fix, the view switches to a success or error state. On success the address is shown and the
 * hosting activity is sent home about a second later. Views are looked up in onFindView before
 * onBindListener registers the listener that uses them.
 */
package com.cyriren.app.fragment.init;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bralaren.framework.fragment.BaseFragment;
import com.cyriren.AppLocation;
import com.cyriren.R;
import com.cyriren.app.activity.IHome;
import com.cyriren.app.view.LocationView;

public class LocationFragment extends BaseFragment {
    private static final int WHAT_GOTOMAIN = 0;
    /**
     * Delay in milliseconds before going home after a successful fix, passed to
     * sendEmptyMessageDelayed.
     */
    private static final int WHAT_DELAY = 1000;

    private LocationView uvLocation;
    private TextView tvAddr;

    @Override
    protected int getContentResId() {
        return R.layout.fragment_location;
    }

    @Override
    protected void onFindView(View rootView) {
        super.onFindView(rootView);
        
        tvAddr = (TextView) rootView.findViewById(R.id.tvaddr);
        uvLocation = (LocationView) rootView.findViewById(R.id.uvlocation);
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
        
        AppLocation.get().registerLocationListener(new BDLocationListener() {
            
            @Override
            public void onReceivePoi(BDLocation location) {
            }
            
            @Override
            public void onReceiveLocation(BDLocation location) {
                if(AppLocation.get().getLocResult()){ //定位成功
                    setSuccResult();
                }else{ //定位错误
                    setErrorResult();
                }
            }
        });
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, and the
     * delayed message is handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case WHAT_GOTOMAIN:
                // getActivity returns null once the fragment is detached, so the check skips
                // goHome if the screen closed during the delay; the host activity must implement
                // IHome or the cast throws.
                IHome activity = (IHome) getActivity();
                if(activity != null){
                    activity.goHome();
                }
                
                break;
            }
        };
    };

    private void setSuccResult(){
        uvLocation.gotoSuccessful();
        tvAddr.setText(AppLocation.get().getAddrStr());
        // The address is set before going home is scheduled, so it stays visible for the
        // one-second delay.
        mHandler.sendEmptyMessageDelayed(WHAT_GOTOMAIN, WHAT_DELAY);
        
        AppLocation.get().stopLocation();
    }

    private void setErrorResult(){
        uvLocation.gotoError();
        uvLocation.setErrorDesc(AppLocation.get().getErrorDesc());
    }
}
