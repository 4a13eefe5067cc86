/*
 * Sends the post-related requests to a fixed HTTP API: viewing and publishing posts, publishing
 * and deleting comments, and setting or deleting the zhiyin, shabi and agree marks on a post.
 * Every method follows the same steps. It fills a parameter map that starts with the logged-in
 * user's id from UserEntity, then wraps the URL, that map, the POST method, a body type and a
 * parser in an Entity. It then wraps the caller's callback in a BaseModel.CallbackProxy, builds an
 * ITask through HttpFactory and calls excute on it. Every method returns void, so results reach
 * the caller only through the callback.
 */
package com.cyriren.app.model;

import android.net.Uri;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;
import com.bralaren.framework.net.http.HttpType;
import com.bralaren.framework.net.http.PostType;
import com.cyriren.AppLocation;
import com.cyriren.app.entity.CommentEntity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.BooleanParser;
import com.cyriren.app.parser.CommentParser;
import com.cyriren.app.parser.PostParser;

import java.util.HashMap;

public class PostModel extends BaseModel<PostEntity>
{
    public PostModel(ITaskContext context)
    {
        super(context);
    }
    
    /**
     * Supplies a PostParser built without arguments as the model parser. In this class only
     * addPost reaches a model parser, through getParser; every other method sets its own parser on
     * the entity.
     */
    @Override
    protected IParser<PostEntity> createParser()
    {
        return new PostParser();
    }
    
    /**
     * Fetches one post. Besides the current user's uid, the request names the post by two ids,
     * post_id and post_uid, so the caller must pass both. A null argument is put into the map as
     * null.
     */
    public void getPost(String postId, String postUid, Callback<PostEntity> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/view");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        
        Entity<PostEntity> entity = new Entity<PostEntity>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        // The view response is read by a PostParser constructed with "post", not by the model
        // parser that addPost uses.
        entity.setParser(new PostParser("post"));
        CallbackProxy<PostEntity> callbackProxy = new BaseModel.CallbackProxy<PostEntity>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Publishes a new post with its text, an optional image and the current location. Latitude,
     * longitude and city are read from the AppLocation singleton at call time, so they are
     * whatever it holds at that moment.
     */
    public void addPost(String text, Uri imgUri, Callback<PostEntity> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/publish");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("content", text);
        // With no Uri the image key is left out of the map entirely, so a text-only post sends no
        // image entry rather than a null one.
        if (imgUri != null)
        {
            param.put("image", imgUri);
        }
        param.put("lat", AppLocation.get().getLatitude());
        param.put("lng", AppLocation.get().getLongitude());
        param.put("city", AppLocation.get().getCity());
        
        Entity<PostEntity> entity = new Entity<PostEntity>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        // This is the only request in the class with URL encoding switched off and a MULTIPART
        // body instead of TEXT, which lets the map carry the image Uri next to the text fields.
        entity.setUrlEncode(false);
        entity.setPostData(param);
        entity.setPostType(PostType.MULTIPART);
        // Uses the model's parser from getParser instead of creating a new one, unlike the other
        // methods here.
        entity.setParser(this.getParser());
        CallbackProxy<PostEntity> callbackProxy = new BaseModel.CallbackProxy<PostEntity>(callback);
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Publishes a comment on the post named by post_id and post_uid, with the same location fields
     * as addPost. A CommentParser reads the response, so the callback is typed for CommentEntity
     * rather than PostEntity.
     */
    public void addComment(String postId, String postUid, String text, Callback<CommentEntity> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/comments/publish");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        param.put("content", text);
        param.put("lat", AppLocation.get().getLatitude());
        param.put("lng", AppLocation.get().getLongitude());
        param.put("city", AppLocation.get().getCity());
        
        Entity<CommentEntity> entity = new Entity<CommentEntity>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new CommentParser());
        CallbackProxy<CommentEntity> callbackProxy = new BaseModel.CallbackProxy<CommentEntity>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Sets the zhiyin mark on a post for the current user. This method and the two after it differ
     * only in URL path. Each sends uid, post_id and post_uid and reads a Boolean with a
     * BooleanParser built with "set".
     */
    public void addZhiyin(String postId, String postUid, Callback<Boolean> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/zhiyin/set");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        
        Entity<Boolean> entity = new Entity<Boolean>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new BooleanParser("set"));
        CallbackProxy<Boolean> callbackProxy = new BaseModel.CallbackProxy<Boolean>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Same request shape as addZhiyin, sent to the shabi/set path.
     */
    public void addShabi(String postId, String postUid, Callback<Boolean> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/shabi/set");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        
        Entity<Boolean> entity = new Entity<Boolean>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new BooleanParser("set"));
        CallbackProxy<Boolean> callbackProxy = new BaseModel.CallbackProxy<Boolean>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Same request shape as addZhiyin, sent to the agree/set path.
     */
    public void addAgree(String postId, String postUid, Callback<Boolean> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/agree/set");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        
        Entity<Boolean> entity = new Entity<Boolean>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new BooleanParser("set"));
        CallbackProxy<Boolean> callbackProxy = new BaseModel.CallbackProxy<Boolean>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Undoes addZhiyin by posting the same three ids to the zhiyin/del path. The Boolean is read
     * with a BooleanParser built with "deleted" instead of "set", so the set and delete requests
     * cannot share one parser argument.
     */
    public void removeZhiyin(String postId, String postUid, Callback<Boolean> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/zhiyin/del");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        
        Entity<Boolean> entity = new Entity<Boolean>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new BooleanParser("deleted"));
        CallbackProxy<Boolean> callbackProxy = new BaseModel.CallbackProxy<Boolean>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Undoes addShabi through the shabi/del path, with the same ids and the "deleted" parser as
     * removeZhiyin.
     */
    public void removeShabi(String postId, String postUid, Callback<Boolean> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/shabi/del");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("post_id", postId);
        param.put("post_uid", postUid);
        
        Entity<Boolean> entity = new Entity<Boolean>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new BooleanParser("deleted"));
        CallbackProxy<Boolean> callbackProxy = new BaseModel.CallbackProxy<Boolean>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
    
    /**
     * Deletes a comment. Unlike the post methods, it names its target by comment_id and
     * comment_uid next to the current uid. The result is read with "deleted", like the other
     * removals.
     */
    public void removeComment(String commentId, String commentUid, Callback<Boolean> callback)
    {
        StringBuilder url = new StringBuilder();
        url.append("http://api.service.example/v1.1/zs/post/comments/del");
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("uid", UserEntity.get().id);
        param.put("comment_id", commentId);
        param.put("comment_uid", commentUid);
        
        Entity<Boolean> entity = new Entity<Boolean>();
        entity.setContext(this.getContext());
        entity.setBaseUrl(url.toString());
        entity.setHttpType(HttpType.Post);
        entity.setPostData(param);
        entity.setPostType(PostType.TEXT);
        entity.setParser(new BooleanParser("deleted"));
        CallbackProxy<Boolean> callbackProxy = new BaseModel.CallbackProxy<Boolean>(callback);
        
        ITask task = HttpFactory.get().createHttp(entity, callbackProxy);
        task.excute();
    }
}
