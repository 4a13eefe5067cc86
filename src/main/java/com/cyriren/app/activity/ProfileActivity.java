/*
 * Shows one user's profile, reached with a PostEntity in the "postentity" extra whose uid drives
 * every lookup and request here. The name label shows a stored description from DataBaseAdapter.
 * Tapping the label opens an edit box, and when the box loses focus the text is saved,
 * "refresh_user" is broadcast and the label is reloaded. On start the user's relation is fetched
 * through UserModel to set mHasSetSb. The btnSb button, after a confirm dialog, submits a mark
 * through PostModel that broadcasts "refresh_posttimeline" and closes the screen. A Handler clears
 * the box's focus and hides the keyboard, and setIsBusy switches the button and the progress bar
 * around each request.
 */
package com.cyriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaren.framework.activity.BaseActivity;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.utils.OSUtils;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.PostModel;
import com.cyriren.app.model.UserModel;
import com.cyriren.app.view.profile.ListView;
import com.cyriren.database.DataBaseAdapter;
import com.cyriren.utils.DialogUtils;

public class ProfileActivity extends BaseActivity
{
    private PostEntity mPostEntity;

    private PostModel  mPostModel;
    private UserModel  mUserModel;

    private TextView   btnBack;
    private TextView   tvName;
    private EditText   etName;
    private TextView   btnSb;
    private ListView   lstPost;
    private ProgressBar pbBusy;

    /**
     * MSG_WHAT_CLEARFOCUS is the only message code mHandler handles. MSG_DELAY_CLEARFOCUS is the
     * delay in milliseconds used after a save, so that second clear runs 100 ms later.
     */
    private static final int MSG_WHAT_CLEARFOCUS = 0;
    private static final int MSG_DELAY_CLEARFOCUS = 100;

    /**
     * Set true only when the fetched relation equals UserModel.USER_RELATION_SB. Once true,
     * setIsBusy stops hiding btnSb while a request runs.
     */
    private boolean     mHasSetSb;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Both calls read mPostEntity and the views, so they need onQueryArguments and onFindView
        // to have filled those fields already.
        refreshUserName();
        refreshSbAction();
    }

    @Override
    protected void onQueryArguments(Intent intent)
    {
        super.onQueryArguments(intent);
        mPostEntity = (PostEntity) intent.getSerializableExtra("postentity");
        // A missing or null extra shows a toast and asks the activity to finish.
        if(mPostEntity == null)
        {
            showToastMessage("参数错误");
            finish();
        }
    }

    @Override
    protected void onFindView()
    {
        super.onFindView();
        btnBack  = (TextView)findViewById(R.id.btnleft);
        tvName   = (TextView)findViewById(R.id.tvname);
        etName   = (EditText)findViewById(R.id.etname);
        btnSb    = (TextView)findViewById(R.id.btnsb);
        pbBusy   = (ProgressBar)findViewById(R.id.prgbusy);
        lstPost  = (ListView)findViewById(R.id.lstpost);
        lstPost.setUid(mPostEntity.uid);
    }

    @Override
    protected void onBindListener()
    {
        super.onBindListener();
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing focus first lets an open name edit pass through the focus listener,
                // which saves it.
                clearUserNameFocus();
                finish();
            }
        });

        tvName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The box is prefilled from getTableUser, while the label is read from
                // getTableUserDesc. The box is then shown, focused and given the soft keyboard.
                String username = DataBaseAdapter.get().getTableUser(mPostEntity.uid);
                etName.setText(username);
                etName.setVisibility(View.VISIBLE);
                etName.requestFocus();
                OSUtils.ShowSoftInput(ProfileActivity.this, etName);
            }
        });

        etName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Losing focus is the only path that saves a name. Whatever the box holds,
                // including empty text, is written for this uid.
                if(!hasFocus)
                {
                    submitUserName();
                }
            }
        });

        btnSb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any open name edit is closed, and so saved, before the dialog appears. The mark
                // itself runs only when the dialog's confirm listener calls doSubmitShabi.
                clearUserNameFocus();

                DialogUtils.showConfirmDialog(ProfileActivity.this, "确定要标记为傻哔?", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        doSubmitShabi();
                    }
                });
            }
        });
        
        lstPost.setTouchCallback(new ListView.ITouchCallback()
        {
            @Override
            public void onTouchEvent(MotionEvent ev)
            {
                // Any touch on the post list ends an open name edit in the same way as the back
                // button.
                clearUserNameFocus();
            }
        });
    }

    /**
     * Does nothing unless etName holds focus. The clear is queued on mHandler rather than done
     * inline, so it runs after the current click or touch has been handled.
     */
    private void clearUserNameFocus()
    {
        if(etName.hasFocus())
        {
            mHandler.sendEmptyMessage(MSG_WHAT_CLEARFOCUS);
        }
    }

    private void refreshUserName()
    {
        String username = DataBaseAdapter.get().getTableUserDesc(mPostEntity.uid);
        // A null or empty stored description falls back to the profile_notset string resource.
        if(TextUtils.isEmpty(username)) username = getResources().getString(R.string.profile_notset);
        tvName.setText(username);
    }

    private void submitUserName()
    {
        // A null Editable is saved as the empty string, so an empty name is stored rather than
        // skipped.
        String username = etName.getText() != null ? etName.getText().toString() : "";
        DataBaseAdapter.get().addTableUser(mPostEntity.uid, username);

        // Receivers for "refresh_user", as in NearByActivity, ShabiActivity and ZhiyinActivity,
        // redraw their lists on this broadcast.
        Intent intent = new Intent("refresh_user");
        Application.get().sendLocalBroadcast(intent);

        etName.setVisibility(View.GONE);
        refreshUserName();
        // A second clear-focus message is queued MSG_DELAY_CLEARFOCUS (100) ms later, and its
        // handler also hides the soft keyboard.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_CLEARFOCUS, MSG_DELAY_CLEARFOCUS);
    }

    private void refreshSbAction()
    {
        // The button is hidden up front, and setIsBusy(false) shows it again on every outcome of
        // the request: success, failure or error.
        btnSb.setVisibility(View.INVISIBLE);
        if(mUserModel == null) mUserModel = new UserModel(this);
        setIsBusy(true);
        mUserModel.getRelation(mPostEntity.uid, new Callback<String>()
        {
            @Override
            public void onFinish(Entity<String> entity)
            {
                IParser<String> parser = entity.getParser();
                String message = parser.getMessage();

                if(parser.getIsOk())
                {
                    String relation = entity.getParsedData();
                    // Any other relation value leaves mHasSetSb as it was.
                    if(UserModel.USER_RELATION_SB.equals(relation))
                    {
                        mHasSetSb = true;
                    }
                    setIsBusy(false);
                }
                else
                {
                    if(TextUtils.isEmpty(message)) message = "取得用户关系失败";
                    showToastMessage(message);
                    setIsBusy(false);
                }
            }

            @Override
            public void onError(Entity<String> entity)
            {
                // An entity status of NETINVALID shows no toast, but the busy state is still cleared.
                if(entity.getEntityStatus() != Entity.NETINVALID)
                {
                    showToastMessage("取得用户关系失败");
                }
                setIsBusy(false);
            }
        });
    }

    /**
     * Creates PostModel on first use and sends the mark for this post's id and uid. On success it
     * shows the parser's message or a fallback toast, broadcasts "refresh_posttimeline" so
     * NearByActivity refreshes its list, and finishes the activity without clearing busy. On
     * failure or error, busy is cleared so the button returns.
     */
    protected void doSubmitShabi()
    {
        if(mPostModel == null) mPostModel = new PostModel(this);
        setIsBusy(true);
        mPostModel.addShabi(mPostEntity.id, mPostEntity.uid, new Callback<Boolean>()
        {
            @Override
            public void onFinish(Entity<Boolean> entity)
            {
                IParser<Boolean> parser = entity.getParser();
                String message = parser.getMessage();
                
                if(parser.getIsOk())
                {
                    if(TextUtils.isEmpty(message)) message = "标记为傻哔成功";
                    showToastMessage(message);
                    Intent intent = new Intent("refresh_posttimeline");
                    Application.get().sendLocalBroadcast(intent);
                    ProfileActivity.this.finish();
                }
                else
                {
                    if(TextUtils.isEmpty(message)) message = "标记为傻哔失败";
                    showToastMessage(message);
                    setIsBusy(false);
                }
            }
            
            @Override
            public void onError(Entity<Boolean> entity)
            {
                if(entity.getEntityStatus() != Entity.NETINVALID)
                {
                    showToastMessage("标记为傻哔失败");
                }
                setIsBusy(false);
            }
        });
    }
    
    /**
     * Busy shows pbBusy and hides btnSb unless mHasSetSb is true. Idle hides pbBusy and shows
     * btnSb whatever mHasSetSb holds.
     */
    private void setIsBusy(boolean isBusy)
    {
        if(isBusy)
        {
            if(!mHasSetSb)
                btnSb.setVisibility(View.INVISIBLE);
            pbBusy.setVisibility(View.VISIBLE);
        }
        else
        {
            btnSb.setVisibility(View.VISIBLE);
            pbBusy.setVisibility(View.GONE);
        }
    }

    /**
     * Built as the activity is created, so it runs on that thread. Its one case clears the box's
     * focus, which fires the focus listener and saves any edit, and then hides the soft keyboard.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case MSG_WHAT_CLEARFOCUS:
                etName.clearFocus();
                OSUtils.hideSoftInput(ProfileActivity.this);
                break;
            }
        }
    };
}
