/*
 * Holds one queued attachment upload: the attachment, its own request parameters and the related
 * event UID.
 */
package com.brarilin.glt.ui.patrol.forestCampTask.model;

import com.brarilin.glt.network.bean.patrol.AttachmentEntity;

import java.util.HashMap;

//每个都单独request
public class TempData {
    public AttachmentEntity attachmentEntity;
    public HashMap<String,String> params;
    public String relateEventUID;
}
