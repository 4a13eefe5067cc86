/*
 * Pages through the comments of one post, posting the current user's id, the post id, its author's
 * id and the page index. No cache file is named, so comments are not cached.
 */
package com.cyriren.app.model;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.cyriren.app.entity.CommentEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.CommentListParser;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListModel extends BaseListModel<CommentEntity> {

    private String mPostId;
    private String mPostUId;
    
    /**
     * Call this before the first load; until then post_id and post_uid go into the parameters as
     * null.
     */
    public void setPostId(String postId, String postUId){
        mPostId = postId;
        mPostUId = postUId;
    }
    
    public CommentListModel(ITaskContext context) {
        super(context);
    }

    @Override
    protected IParser<ArrayList<CommentEntity>> createParser() {
        return new CommentListParser();
    }

    @Override
    protected String getUrl() {
        return "http://api.backend.example/v1.1/zs/post/comments/list";
    }

    @Override
    protected void getPostParam(HashMap<String, Object> param) {
        param.put("uid", UserEntity.get().id);
        param.put("post_id", mPostId);
        param.put("post_uid", mPostUId);
        param.put("page", mPageIndex);
    }
}
