/*
 * Registration screen fragment that only supplies its layout; onFindView adds nothing beyond the
 * base lookup.
 */
package com.cyriren.app.fragment.init;

import android.view.View;

import com.bralaren.framework.fragment.BaseFragment;
import com.cyriren.R;

public class RegistFragment extends BaseFragment {

    @Override
    protected int getContentResId() {
        return R.layout.fragment_regist;
    }

    @Override
    protected void onFindView(View rootView) {
        super.onFindView(rootView);
    }
}
