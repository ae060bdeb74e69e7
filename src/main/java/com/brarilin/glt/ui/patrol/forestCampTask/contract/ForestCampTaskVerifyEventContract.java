/*
 * Declares the MVP contract for handling an existing event: confirming it, loading and replying to
 * comments, uploading attachments and downloading files. The Model returns Retrofit Calls, all but
 * the download built from string parameter maps. The Presenter mirrors these operations, and the
 * View gets success callbacks or an error string.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventBean;
import com.brarilin.glt.network.bean.patrol.VerifyEventCommentBean;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 *  巡查 任务 网络请求接口
 */
public interface ForestCampTaskVerifyEventContract {

    /**
     * Progress callback for downloads, given the amount loaded so far and the total.
     */
    interface FileDownloadCallBack {
        void onLoading(long loaded, long total);
    }
    interface Model{
        Call<VerifyEventBean> verifyEvent(HashMap<String,String> params);
        Call<VerifyEventCommentBean> getComment (HashMap<String,String> params);
        Call<VerifyEventBean> replyEvent(HashMap<String,String> params);

        Call<UploadFileBean> uploadFile(HashMap<String,String> params, AttachmentEntity entity);
        /**
         * Takes only a URL and yields the raw ResponseBody, so reading the bytes and writing them
         * out is left to the caller.
         */
        Call<ResponseBody> downloadFile(String url);
    }

    interface Presenter extends IPresenter {
        void verifyEvent(HashMap<String,String> params);
        void getComment (HashMap<String,String> params);
        void replyEvent(HashMap<String,String> params);
        void uploadFile(HashMap<String,String> params,AttachmentEntity entity);
        /**
         * The view's downloadSuccess takes the same position and file path arguments.
         */
        void download(int position, String url, String filePath);

    }


    interface View{
        void verifyEventSuccess();
        void getCommentSuccess(List<VerifyEventCommentBean.EventCommentEntity> list,int position);
        void replyEventSuccess();

        void uploadFileSuccess(UploadFileBean.UploadFileData data,int preProgress,int count);
        void downloadSuccess(int position,String filePath);
        void fail(String err);

    }
}
