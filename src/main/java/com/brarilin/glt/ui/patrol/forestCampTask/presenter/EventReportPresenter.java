/*
 * Queues a patrol event report in the local database; no network request is made here. It first
 * fills in the event entity and passes it to the transaction's begin. Then, on a background
 * thread, it writes one Attachment row per queued attachment plus a final row holding the event's
 * own parameters, and calls complete. Every row goes through DBHelper's attachment DAO, tagged
 * with the source value, the task id and the event UID.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.presenter;

import android.text.TextUtils;

import com.brarilin.glt.CustomUtils;
import com.brarilin.glt.db.DBHelper;
import com.brarilin.glt.db.entity.Attachment;
import com.brarilin.glt.db.entity.PatrolTask;
import com.brarilin.glt.entity.EventTypeEntity;
import com.brarilin.glt.eventbus.AddEventTypeAttachmentEvent;
import com.brarilin.glt.network.bean.patrol.AttachmentEntity;
import com.brarilin.glt.network.bean.patrol.PatrolEventEntity;
import com.brarilin.glt.ui.patrol.forestCampTask.TaskUploadContainerFragment;
import com.brarilin.glt.ui.patrol.forestCampTask.model.TempData;
import com.brarilin.glt.util.JsonUtils;
import com.brarilin.glt.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventReportPresenter {
    private final ReportTransaction mTransaction;
    /**
     * Source value passed to every Attachment constructor, so all rows written here share it.
     */
    private final int mFrom;

    /**
     * Supplies the current task, the event entity for a UID, and a location array read with index
     * 0 as latitude and index 1 as longitude. begin runs on the caller's thread before any row is
     * written, and complete runs on the worker thread after the last row.
     */
    public interface ReportTransaction{
        PatrolTask getTask();
        PatrolEventEntity getEventEntity(String uuid);
        double[] getLocation();
        void begin(PatrolEventEntity entity);
        void complete();
    }

    public EventReportPresenter(int from, ReportTransaction transaction) {
        this.mFrom = from;
        this.mTransaction = transaction;
    }

    public void report(AddEventTypeAttachmentEvent event){
        double[] location = mTransaction.getLocation();
        List<TempData> requestMap  = new ArrayList<>();

        HashMap<String, String> params = event.getParams();
        String relateEvent = event.getRelateEventUID();
        EventTypeEntity typeEntity = event.getEventTypeEntity();
        List<AttachmentEntity> list = event.getAttachmentList();
        if (list == null) { list = new ArrayList<>(); }

        PatrolEventEntity entity = mTransaction.getEventEntity(relateEvent);

        // Coordinates are added only when both are positive, so a location of 0,0 or any negative
        // value leaves the params without longitude and latitude. For example, location {30.5,
        // 114.3} puts longitude 114.3 and latitude 30.5.
        if (location[1] > 0 && location[0] > 0){
            params.put("longitude",String.valueOf(location[1]));
            params.put("latitude",String.valueOf(location[0]));
        }
        // Attachments are queued only when an event type is given; with a null type, only the
        // event row is stored.
        if (typeEntity != null){
            entity.setEventType(typeEntity.eventTypeParentName);
            entity.setEventChildType(typeEntity.eventTypeChildName);

            //拼接图片地址
            if (!list.isEmpty()){
                for(AttachmentEntity attachmentEntity : list) {
                    if (!TextUtils.isEmpty(attachmentEntity.filePath)) {
                        if(TextUtils.isEmpty(entity.getImagePath())){
                            entity.setImagePath(attachmentEntity.filePath);
                        }
                        else{
                            // Paths accumulate separated by a pipe: files a.jpg then b.jpg give
                            // a.jpg|b.jpg. Files with an empty path are still queued but not added
                            // to the path.
                            entity.setImagePath(entity.getImagePath()+"|"+attachmentEntity.filePath);
                        }
                    }
                    HashMap<String, String> mMap = new HashMap<>();
                    mMap.put("Token", CustomUtils.getToken());
                    mMap.put("IsCheckRepeat", "1");
                    mMap.put("UID",relateEvent);
                    //照片也传经纬度
                    String mLongitude = params.get("longitude");
                    String mLatitude = params.get("latitude");
                    if( !TextUtils.isEmpty(mLatitude) && !TextUtils.isEmpty(mLongitude)){
                        mMap.put("longitude",mLongitude);
                        mMap.put("latitude",mLatitude);
                    }
                    TempData tempData = new TempData();
                    tempData.attachmentEntity = attachmentEntity;
                    tempData.params = mMap;
                    tempData.relateEventUID = relateEvent;
                    requestMap.add(tempData);
                }
            }
        }
        // The entity gets its upload status, an empty event number and the description before
        // begin sees it.
        entity.setStatus("上传中");
        entity.setEventNum("--");
        entity.setDescription(params.get("Description"));
        mTransaction.begin(entity);
        ThreadUtils.execute(() -> {
            PatrolTask mPatrolTask = mTransaction.getTask();
            // Holding the lock on TaskUploadContainerFragment's class keeps these inserts from
            // interleaving with any other code synchronized on that class.
            synchronized (TaskUploadContainerFragment.class) {
                if (requestMap != null && requestMap.size() > 0){
                    for (TempData data : requestMap) {
                        Attachment attachment = new Attachment(mFrom);
                        String attachmentJson = JsonUtils.toJson(data.attachmentEntity);
                        // Each attachment stores its own params (token, event UID, IsCheckRepeat).
                        String paramsJson = JsonUtils.toJson(data.params);
                        if (mPatrolTask != null) {
                            attachment.taskId = mPatrolTask.taskId;
                        }
                        attachment.uuid = relateEvent;
                        attachment.type = data.attachmentEntity.attachmentType;
                        attachment.httpParams = paramsJson;
                        attachment.attachmentJson = attachmentJson;
                        DBHelper.getInstance().getAttachmentDao().addAttachment(attachment);
                    }
                    // Clearing the list drops the queued requests once every row is stored.
                    requestMap.clear();
                }
                Attachment attachment = new Attachment(mFrom);
                if (mPatrolTask != null) {
                    attachment.taskId = mPatrolTask.taskId;
                }
                attachment.uuid = relateEvent;
                // This row uses type 0 and has no attachmentJson. Its params include any
                // coordinates added above.
                attachment.type = 0;
                attachment.httpParams = JsonUtils.toJson(params);
                DBHelper.getInstance().getAttachmentDao().addAttachment(attachment);
                mTransaction.complete();
            }
        });


    }




}
