/*
 * Registers the device and looks up relations between users against the HTTP API. regist gathers a
 * device id from getUniqueId, the subscriber id and the phone number, then posts them to the reg
 * endpoint. On a successful parse it logs the returned uid into UserEntity before passing the
 * result on. getRelation asks how the current user relates to another uid. Both requests set their
 * own ValueParser, so the model parser, which createParser returns as null, is not used by them.
 */
package com.cyriren.app.model;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;
import com.bralaren.framework.net.http.HttpType;
import com.bralaren.framework.net.http.PostType;
import com.bralaren.framework.utils.DeviceUtils;
import com.cyriren.Application;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.ValueParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class UserModel extends BaseModel<UserEntity>
{
    public static String USER_RELATION_SB = "1";
    
    public UserModel(ITaskContext context)
    {
        super(context);
    }
    
    @Override
    protected IParser<UserEntity> createParser()
    {
        return null;
    }
    
    /**
     * Returns false without sending anything only when both the unique id and the subscriber id
     * are empty. Otherwise it starts the request and returns true, so the result says whether a
     * request was sent, not whether registration succeeded.
     */
    public boolean regist(Callback<String> callback)
    {
        HashMap<String, Object> postParam = new HashMap<String, Object>();
        try
        {
            String imei = getUniqueId();
            String imsi = DeviceUtils.getSubscriberId();
            if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imsi))
            {
                return false;
            }
            postParam.put("imei", imei);
            postParam.put("imsi", imsi);
            postParam.put("mobile", DeviceUtils.getPhoneNumber());
        }
        catch (Exception e)
        {
            // An exception while reading device data is printed and then ignored. The request
            // still goes out with whatever keys were put before the failure, possibly none.
            e.printStackTrace();
        }
        
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/reg");
        
        Entity<String> entity = new Entity<String>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(postParam);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new ValueParser("uid"));
        CallbackProxy<String> callbackProxy = new BaseModel.CallbackProxy<String>(callback)
        {
            // On a successful parse the uid is stored through UserEntity.login before
            // super.onFinish runs, so the user is already logged in when the result is passed on.
            // On failure nothing is stored.
            @Override
            public void onFinish(Entity<String> t)
            {
                IParser<String> parser = t.getParser();
                if (parser.getIsOk())
                {
                    String uid = t.getParsedData();
                    UserEntity.get().login(uid);
                }
                super.onFinish(t);
            }
        };
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
        
        return true;
    }
    
    /**
     * Asks how the current user (uid) relates to another user (third_uid). The callback gets the
     * string read by a ValueParser built with "relation".
     */
    public void getRelation(String uid, Callback<String> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/profile/relation");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("third_uid", uid);
        
        Entity<String> entity = new Entity<String>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new ValueParser("relation"));
        CallbackProxy<String> callbackProxy = new BaseModel.CallbackProxy<String>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Returns the IMEI from DeviceUtils when it is non-empty; an exception there is printed and
     * skipped. Otherwise the method falls back to ANDROID_ID.
     */
    public String getUniqueId()
    {
        String id = "";
        try
        {
            String imei = DeviceUtils.getIMEI();
            if (!TextUtils.isEmpty(imei))
            {
                return imei;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Context context = Application.get();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try
        {
            // ANDROID_ID becomes a name-based UUID, which is the same each time for the same
            // input. The one value listed here is sent down the telephony device-id path instead.
            if (!"9774d56d682e549c".equals(androidId))
            {
                UUID deviceUuid;
                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                id = deviceUuid.toString();
            }
            else
            {
                // A non-empty telephony device id is hashed into a UUID the same way. If it is
                // empty, a random UUID is used, which differs on every call.
                final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                
                if (!TextUtils.isEmpty(deviceId))
                {
                    UUID deviceUuid;
                    deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    id = deviceUuid.toString();
                }
                else
                {
                    id = UUID.randomUUID().toString();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception in the fallbacks, such as a null ANDROID_ID failing at getBytes,
            // yields the current time as 17 digits, year through milliseconds. Every branch
            // assigns id, so the initial empty string is never returned.
            id = (new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        }
        return id;
    }
}
