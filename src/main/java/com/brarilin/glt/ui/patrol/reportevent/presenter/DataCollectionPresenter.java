/*
 * Collects the attachments captured for a data collection and sends them to the server in one
 * request, together with the form fields built by createParams. uploadFile only records each file
 * locally and reports it to the view as uploaded, so nothing leaves the device until
 * dataCollection runs. The progress dialog goes through the contract view, while the final outcome
 * goes to the separate IDataCollectionView.
 */
package com.brarilin.glt.ui.patrol.reportevent.presenter;

import android.text.TextUtils;

import com.brarilin.glt.base.BasePresenter;
import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.dispatch.DataCollectionBean;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.UploadFileBean;
import com.brarilin.glt.ui.control.collection.IDataCollectionView;
import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;
import com.brarilin.glt.ui.patrol.reportevent.model.ReportEventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the photos and videos of one data collection and submits them with the form in one
 * multipart request.
 */
public class DataCollectionPresenter extends BasePresenter<ReportEventContract.View, ReportEventModel> implements ReportEventContract.Presenter {

    /**
     * Grows with each captured file. getAttachmentList returns this same instance, so callers see
     * and can change the presenter's own list.
     */
    private final List<AttachmentEntity> attachmentList = new ArrayList<>();
    /**
     * Receives the success or failure of the submit; it is set to null in destroy.
     */
    private IDataCollectionView collectionView;

    public DataCollectionPresenter(ReportEventContract.View view, IDataCollectionView collectionView) {
        super(view);
        this.collectionView = collectionView;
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
        // The view gets a success result built locally: FileName is the local path and the
        // thumbnail is empty, because no server upload has happened.
        UploadFileBean.UploadFileData data = new UploadFileBean.UploadFileData();
        data.IsSuccess = true;
        data.FileName = url;
        data.ThumbnailFile = "";
        getView().uploadFileSuccess(data, attachmentType, during);
    }

    /**
     * type 2 is a data collection. The coordinates are left out while no fix has arrived (-1).
     */
    public HashMap<String, String> createParams(int type, String description, double latitude, double longitude, String address, String commandID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", String.valueOf(type));
        params.put("Description", description);
        // Both keys are added only when both values are strictly positive; e.g. (-1, -1) or (30.5,
        // 0) leaves latitude and longitude out.
        if (latitude > 0 && longitude > 0) {
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
        }
        params.put("Address", address);
        params.put("CommandID", commandID);
        return params;
    }

    public List<AttachmentEntity> getAttachmentList() {
        return attachmentList;
    }

    public void dataCollection(HashMap<String, String> params, List<AttachmentEntity> files) {
        // Shown before the call is queued and dismissed in both callbacks, unless the view is
        // already gone.
        getView().showProgressDialog();
        HttpService.getInstance().dispatchingDataCollection(params, files).enqueue(new Callback<DataCollectionBean>() {
            @Override
            public void onResponse(Call<DataCollectionBean> call, Response<DataCollectionBean> response) {
                // When getView() returns null the reply is ignored, without touching the dialog or
                // collectionView.
                if (getView() == null) {
                    return;
                }
                getView().dissProgressDialog();
                DataCollectionBean bean = response.body();
                if (bean == null) {
                    collectionView.requestFail("请求结果为空");
                } else if (TextUtils.equals(bean.getCode(), "200")) {
                    collectionView.dataCollectionSuccess();
                } else {
                    // A non-200 reply with no errorMsg gets the generic retry text.
                    collectionView.requestFail(TextUtils.isEmpty(bean.getErrorMsg()) ? "请求失败，请重试" : bean.getErrorMsg());
                }
            }

            @Override
            public void onFailure(Call<DataCollectionBean> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                getView().dissProgressDialog();
                // Any failure of the call shows the same retry text; the Throwable is not used.
                collectionView.requestFail("请求失败，请重试");
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        collectionView = null;
    }
}
