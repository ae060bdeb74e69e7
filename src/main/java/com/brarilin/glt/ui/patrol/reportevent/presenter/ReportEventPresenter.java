/*
 * Collects an event report's attachments and builds its submission parameters. uploadFile wraps
 * each file in an attachment tagged with the presenter's addFrom value and keeps it in an
 * in-memory list. It then reports the file to the view as already uploaded, without any network
 * call. createParams assembles the form fields, and getAttachmentList exposes the collected
 * attachments so the caller can submit them with those fields.
 */
package com.brarilin.glt.ui.patrol.reportevent.presenter;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.base.BasePresenter;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.patrol.reportevent.ReportEventActivity;
import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;
import com.brarilin.glt.ui.patrol.reportevent.model.ReportEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportEventPresenter extends BasePresenter<ReportEventActivity, ReportEventModel> implements ReportEventContract.Presenter {

    /**
     * Grows by one on each uploadFile call and is not cleared anywhere in this class, so
     * duplicates are kept.
     */
    private final List<AttachmentEntity> attachmentList = new ArrayList<>();
    private final int addFrom;

    public ReportEventPresenter(ReportEventActivity view, int addFrom) {
        super(view);
        this.addFrom = addFrom;
    }

    @Override
    public ReportEventModel initModel() {
        return new ReportEventModel();
    }

    @Override
    public void uploadFile(int attachmentType, String url, int during) {
        AttachmentEntity attachmentEntity = new AttachmentEntity(attachmentType, url, during);
        attachmentEntity.addFrom = addFrom;
        attachmentList.add(attachmentEntity);
        addFileTypeAttachment(attachmentEntity);
    }

    /**
     * Builds a success result locally, with FileName taken from the entity's filePath and an empty
     * thumbnail. The view callback then runs synchronously on the caller's thread.
     */
    private void addFileTypeAttachment(AttachmentEntity attachmentEntity) {
        UploadFileBean.UploadFileData data = new UploadFileBean.UploadFileData();
        data.IsSuccess = true;
        data.FileName = attachmentEntity.filePath;
        data.ThumbnailFile = "";
        getView().uploadFileSuccess(data, attachmentEntity.attachmentType, attachmentEntity.during);
    }

    /**
     * IsCheckRepeat is always sent as "1", and UID comes from a getUUID call made on each
     * invocation.
     */
    public HashMap<String, String> createParams(int userInputEventType, String desc, String eventTypeId, String address) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ReportingType", String.valueOf(userInputEventType));
        params.put("EventTypeID", eventTypeId);
        params.put("Description", desc);
        params.put("IsCheckRepeat", "1");
        params.put("Address", address);
        params.put("UID", CustomUtils.getUUID());
        return params;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter the
     * presenter's state.
     */
    public List<AttachmentEntity> getAttachmentList() {
        return attachmentList;
    }
}
