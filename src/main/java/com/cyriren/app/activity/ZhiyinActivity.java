/*
 * Shows a post list whose notify number follows incoming notifications, beside the same title bar
 * and publish controls as the other list screens. An AppNotify.INotify callback passes each
 * NotifyEntity's zhiyin field to the list, or 0 for a null entity. That callback is registered
 * with AppNotify in onCreate and removed in onDestroy. A local receiver for "refresh_user" redraws
 * the list after name edits. The back icon finishes the activity, a tap on publish opens
 * PostActivity, a long press opens CameraActivity, and a double tap on the title scrolls the list
 * to its top.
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
import com.cyriren.app.AppNotify;
import com.cyriren.app.entity.NotifyEntity;
import com.cyriren.app.view.zhiyin.ListView;
import com.cyriren.widget.TitleBar;

public class ZhiyinActivity extends BaseActivity
{
    private TitleBar        titleBar;
    private TextView        tvPublish;
    private ListView        lstPost;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiyin);
        // Both registrations are undone in onDestroy in the same order, using the same mNotify and
        // mReceiver instances.
        AppNotify.get().registNotify(mNotify);
        registerReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppNotify.get().unregistNotify(mNotify);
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
                Intent intent = new Intent(ZhiyinActivity.this, PostActivity.class);
                startActivity(intent);
            }
        });

        tvPublish.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(ZhiyinActivity.this, CameraActivity.class);
                startActivity(intent);
                // As in the other list screens, returning true stops the long press from also
                // firing the tap.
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

    private AppNotify.INotify mNotify = new AppNotify.INotify()
    {
        @Override
        public void onReceivedNotify(NotifyEntity entity)
        {
            // A notification that arrives before lstPost has been assigned is ignored.
            if(null != lstPost)
            {
                if(entity != null)
                {
                    // For example, an entity with zhiyin 3 sets the list's number to 3, while a
                    // null entity resets it to 0.
                    lstPost.setNotifyNumber(entity.zhiyin);
                }
                else
                {
                    lstPost.setNotifyNumber(0);
                }
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("refresh_user".equals(action))
            {
                // Only notifyDataSetChanged is called here, not a refresh as in NearByActivity.
                lstPost.notifyDataSetChanged();
            }
        }
    };

    private void registerReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("refresh_user");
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
