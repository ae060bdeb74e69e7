/*
 * Tags the shared media fields with type code 3, the video code.
 */
package com.brarilin.glt.network.bean.reportevent;

/**
 * A video attachment.
 */
public class VideoBean extends BaseMediaBean {

    @Override
    public int getType() {
        return 3;
    }
}
