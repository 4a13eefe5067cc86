/*
 * Hosts PostFragment as the root fragment and hands it the Uri read from the "postcamera" extra.
 * The field stays null when the extra is absent, and the fragment then receives null.
 */
package com.cyriren.app.activity;

import android.content.Intent;
import android.net.Uri;

import com.bralaren.framework.fragment.BaseFragment;
import com.cyriren.app.fragment.PostFragment;
import com.cyriren.fragment.BaseFragmentActivity;

public class PostActivity extends BaseFragmentActivity
{
    private Uri mPostCamera;

    @Override
    protected void onQueryArguments(Intent intent)
    {
        super.onQueryArguments(intent);
        mPostCamera = (Uri) intent.getParcelableExtra("postcamera");
    }

    @Override
    protected BaseFragment getRootFragment()
    {
        return new PostFragment(mPostCamera);
    }
}
