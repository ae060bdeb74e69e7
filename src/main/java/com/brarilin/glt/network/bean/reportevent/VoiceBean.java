/*
 * Tags the shared media fields with type code 1, the voice code.
 */
package com.brarilin.glt.network.bean.reportevent;

/**
 * A voice attachment.
 */
public class VoiceBean extends BaseMediaBean {

    @Override
    public int getType() {
        return 1;
    }
}
