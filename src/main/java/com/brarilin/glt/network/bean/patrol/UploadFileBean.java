/*
 * Response holding a list of UploadFileData entries, each with its own IsSuccess and ErrorMsg
 * beside file and thumbnail names, so success is reported per entry rather than once for the whole
 * response.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.List;

/**
 * <p>描述：上报多媒体灭框实体类</p>
 */
public class UploadFileBean extends BaseResData {
    private List<UploadFileData> Data;

    public List<UploadFileData> getData() {
        return Data;
    }

    public void setData(List<UploadFileData> data) {
        Data = data;
    }



    public static class UploadFileData {
        public String FileName;
        public String ThumbnailFile;
        public String ThumbnailFileName;
        public String ErrorMsg;
        public boolean IsSuccess;
    }
}
