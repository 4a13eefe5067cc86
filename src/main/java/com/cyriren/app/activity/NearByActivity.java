/*
 * Shows a list of nearby posts together with a map view and an address label, and keeps the three
 * in step. When the list reports a location through its location listener, the coordinates and
 * address held by AppLocation.get() are pushed into the map view and the label. The back icon
 * finishes the activity. A tap on publish opens PostActivity, and a long press opens
 * CameraActivity. A local receiver registered in onCreate and released in onDestroy reacts to
 * "refresh_posttimeline" and "refresh_user", and the activity forwards its own lifecycle steps to
 * the map view.
 */
package com.cyriren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralaren.framework.activity.BaseActivity;
import com.cyriren.AppLocation;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.model.NearbyListModel;
import com.cyriren.app.view.MapView;
import com.cyriren.app.view.nearby.ListView;
import com.cyriren.widget.TitleBar;

public class NearByActivity extends BaseActivity
{
    private TitleBar        titleBar;
    private TextView        tvPublish;
    private MapView         uvMap;
    private TextView        tvAddr;
    private ListView        lstPost;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

        // Paired with unregisterReceiver in onDestroy, and both use the same mReceiver instance.
        registerReceiver();
    }

    @Override
    protected void onFindView()
    {
        super.onFindView();
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        tvPublish = (TextView) findViewById(R.id.tvpublish);
        uvMap = (MapView) findViewById(R.id.uvmap);
        tvAddr = (TextView) findViewById(R.id.tvaddr);
        lstPost = (ListView) findViewById(R.id.lstpost);
    }

    @Override
    protected void onBindListener()
    {
        super.onBindListener();
        titleBar.setLeftIconOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        tvPublish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(NearByActivity.this, PostActivity.class);
                startActivity(intent);
            }
        });

        tvPublish.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(NearByActivity.this, CameraActivity.class);
                startActivity(intent);
                // Returning true consumes the long press, so the tap listener does not also start
                // PostActivity for the same gesture.
                return true;
            }
        });

        titleBar.setTitleOnDoubleClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A double tap on the title hands off to the list's scrollToTop.
                lstPost.scrollToTop();
            }
        });

        uvMap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                double lat = AppLocation.get().getLatitude();
                double lon = AppLocation.get().getLongitude();
                // A value of -1 in either coordinate counts as no location, so the map screen
                // opens only when both are set. For example, lat 31.2 with lon -1 leaves the tap
                // with no effect.
                if(lat != -1 && lon != -1)
                {
                	Intent intent = new Intent(NearByActivity.this, BaiduMapActivity.class);
                	// The coordinates travel as double extras under the keys "latitude" and
                	// "longitude", which is where BaiduMapActivity finds them.
                	intent.putExtra("latitude", lat);
                	intent.putExtra("longitude", lon);
                	startActivity(intent);
                }
            }
        });

        lstPost.setLocationListener(new NearbyListModel.ILocationListener()
        {
            @Override
            public void onReceivedLocation()
            {
                // The callback carries no data, so both coordinates and the address string are
                // read again from AppLocation.get() at the moment the list reports a location.
                double lat = AppLocation.get().getLatitude();
                double lon = AppLocation.get().getLongitude();
                uvMap.setLocation(lat, lon);
                tvAddr.setText(AppLocation.get().getAddrStr());
            }
        });
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// The map view gets the same resume, pause, save and restore steps as the activity, each
    	// one right after the matching superclass call.
    	uvMap.onResume();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	uvMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	uvMap.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	uvMap.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * ProfileActivity sends "refresh_posttimeline" after a successful mark and "refresh_user"
     * after a name edit. The first goes to lstPost.refresh(), while the second only calls
     * notifyDataSetChanged() on the list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("refresh_posttimeline".equals(action))
            {
                lstPost.refresh();
            }
            else if("refresh_user".equals(action))
            {
                lstPost.notifyDataSetChanged();
            }
        }
    };

    private void registerReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("refresh_posttimeline");
        intentfilter.addAction("refresh_user");
        // Registration goes through the application object's local receiver set, so it picks up
        // intents passed to Application.get().sendLocalBroadcast, as ProfileActivity does.
        Application.get().registerLocalReceiver(mReceiver, intentfilter);
    }

    private void unregisterReceiver()
    {
        if(mReceiver != null)
        {
            Application.get().unregisterLocalReceiver(mReceiver);
        }
    }
}
