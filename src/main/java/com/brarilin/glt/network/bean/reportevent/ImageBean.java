/*
 * Tags the shared media fields with type code 2, the image code.
 */
package com.brarilin.glt.network.bean.reportevent;

/**
 * A image attachment.
 */
public class ImageBean extends BaseMediaBean {

    @Override
    public int getType() {
        return 2;
    }
}
