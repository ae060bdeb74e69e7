/*
 * Implements the event-verification Model by delegating every request to the HttpService singleton
 * and returning the unexecuted Retrofit Call; it holds no fields.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;
import com.brarilin.glt.ui.patrol.forestCampTask.contract.ForestCampTaskVerifyEventContract;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ForestCampTaskVerifyEventModel implements ForestCampTaskVerifyEventContract.Model {


    /** 上传文件 */
    @Override
    public Call<UploadFileBean> uploadFile(HashMap<String, String> params, AttachmentEntity entity) {
        return HttpService.getInstance().uploadFile(params,entity);
    }
    //回复事件
    @Override
    public Call<VerifyEventBean> replyEvent(HashMap<String, String> params) {
        // Replying and verifying both yield a VerifyEventBean, so callers tell the results apart
        // by which Call they issued, not by the response type.
        return HttpService.getInstance().replyEvent(params);
    }

    /** verifyEvent 事件确认完成 */
    @Override
    public Call<VerifyEventBean> verifyEvent(HashMap<String, String> params) {
        return HttpService.getInstance().verifyEvent(params);
    }
    /** 获取评论 */
    @Override
    public Call<VerifyEventCommentBean> getComment(HashMap<String, String> params) {
        return HttpService.getInstance().getComment(params);
    }

    //下载
    @Override
    public Call<ResponseBody> downloadFile(String fileUrl) {
        // Only the URL is forwarded; whoever executes the Call must read and close the
        // ResponseBody.
        return HttpService.getInstance().downloadFile(fileUrl);
    }


}
