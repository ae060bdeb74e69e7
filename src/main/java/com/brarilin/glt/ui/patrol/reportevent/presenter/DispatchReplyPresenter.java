/*
 * Collects the attachments captured for a reply to a dispatch command and sends them in one
 * request, together with the reply fields from createParams. uploadFile only adds each file to the
 * local list and reports it to the view as done; the actual transfer happens in reply(). Progress
 * is shown through the contract view, and the result goes to the IDispatchReplyView.
 */
package com.brarilin.glt.ui.patrol.reportevent.presenter;

import android.text.TextUtils;

import com.brarilin.glt.base.BasePresenter;
import com.brarilin.glt.base.BaseResData;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.control.reply.IDispatchReplyView;
import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;
import com.brarilin.glt.ui.patrol.reportevent.model.ReportEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the photos and videos of one dispatch reply and submits them with the reply in one
 * multipart request.
 */
public class DispatchReplyPresenter extends BasePresenter<ReportEventContract.View, ReportEventModel> implements ReportEventContract.Presenter {

    /**
     * The presenter itself only appends to this list; getAttachmentList returns this same
     * instance.
     */
    private final List<AttachmentEntity> attachmentList = new ArrayList<>();
    private IDispatchReplyView replyView;

    public DispatchReplyPresenter(ReportEventContract.View view, IDispatchReplyView replyView) {
        super(view);
        this.replyView = replyView;
    }

    @Override
    public ReportEventModel initModel() {
        return new ReportEventModel();
    }

    /**
     * The file stays local until the submit; a cancelled capture (no path) is dropped.
     */
    @Override
    public void uploadFile(int attachmentType, String url, int during) {
        if (url == null) {
            return;
        }
        AttachmentEntity attachmentEntity = new AttachmentEntity(attachmentType, url, during);
        attachmentList.add(attachmentEntity);
        // A success result built locally: FileName holds the local path and ThumbnailFile is
        // empty.
        UploadFileBean.UploadFileData data = new UploadFileBean.UploadFileData();
        data.IsSuccess = true;
        data.FileName = url;
        data.ThumbnailFile = "";
        getView().uploadFileSuccess(data, attachmentType, during);
    }

    /**
     * type 1 is a reply. The member names and IDs come comma-joined in the same order.
     */
    public HashMap<String, String> createParams(int type, String description, String commandID, String memberNames, String memberIDs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", String.valueOf(type));
        params.put("Description", description);
        params.put("CommandID", commandID);
        // Null names or IDs are still put in the map, as null values, which HashMap allows.
        params.put("ReplyMemberNames", memberNames);
        params.put("ReplyMemberIDs", memberIDs);
        return params;
    }

    public List<AttachmentEntity> getAttachmentList() {
        return attachmentList;
    }

    public void reply(HashMap<String, String> params, List<AttachmentEntity> files) {
        // Opened before the call is queued; each callback closes it only while the view is still
        // present.
        getView().showProgressDialog();
        HttpService.getInstance().dispatchingReply(params, files).enqueue(new Callback<BaseResData>() {
            @Override
            public void onResponse(Call<BaseResData> call, Response<BaseResData> response) {
                // With no view the result is dropped, and neither the dialog nor replyView is
                // touched.
                if (getView() == null) {
                    return;
                }
                getView().dissProgressDialog();
                BaseResData bean = response.body();
                // An empty body counts as a failure with its own message.
                if (bean == null) {
                    replyView.requestFail("请求结果为空");
                } else if (TextUtils.equals(bean.getCode(), "200")) {
                    replyView.replySuccess();
                } else {
                    // Server errors show errorMsg when present, else the generic retry text; e.g.
                    // code "500" with an empty errorMsg shows "请求失败，请重试".
                    replyView.requestFail(TextUtils.isEmpty(bean.getErrorMsg()) ? "请求失败，请重试" : bean.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseResData> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                getView().dissProgressDialog();
                replyView.requestFail("请求失败，请重试");
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        replyView = null;
    }
}
