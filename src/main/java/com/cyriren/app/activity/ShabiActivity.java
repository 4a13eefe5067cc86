/*
 * Shows a post list with a title bar and a publish button, but no map or address. The back icon
 * finishes the activity. A tap on publish opens PostActivity, a long press opens CameraActivity,
 * and a double tap on the title scrolls the list to its top. A local receiver registered in
 * onCreate and released in onDestroy listens only for "refresh_user", on which the list is redrawn
 * through notifyDataSetChanged.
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
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.view.shabi.ListView;
import com.cyriren.widget.TitleBar;

public class ShabiActivity extends BaseActivity
{
    private TitleBar        titleBar;
    private TextView        tvPublish;
    private ListView        lstPost;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shabi);
        // Paired with unregisterReceiver in onDestroy, and both use the same mReceiver instance.
        registerReceiver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    protected void onFindView()
    {
        super.onFindView();
        titleBar  = (TitleBar) findViewById(R.id.titlebar);
        tvPublish = (TextView) findViewById(R.id.tvpublish);
        lstPost   = (ListView) findViewById(R.id.lstpost);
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
                Intent intent = new Intent(ShabiActivity.this, PostActivity.class);
                startActivity(intent);
            }
        });

        tvPublish.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(ShabiActivity.this, CameraActivity.class);
                startActivity(intent);
                // Returning true consumes the long press, so the tap listener does not also start
                // PostActivity.
                return true;
            }
        });

        titleBar.setTitleOnDoubleClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                lstPost.scrollToTop();
            }
        });
    }

    /**
     * Unlike NearByActivity, this receiver does not handle "refresh_posttimeline", so a successful
     * mark in ProfileActivity does not refresh this list. Name edits in ProfileActivity reach it
     * as "refresh_user".
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("refresh_user".equals(action))
            {
                lstPost.notifyDataSetChanged();
            }
        }
    };

    private void registerReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("refresh_user");
        // Registered in the application's local receiver set, so it receives intents sent through
        // Application.get().sendLocalBroadcast.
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
