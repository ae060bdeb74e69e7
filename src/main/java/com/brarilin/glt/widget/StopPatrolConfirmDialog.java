/*
 * A plain Dialog built from the given context; it adds no content, layout or behaviour of its own.
 */
package com.brarilin.glt.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Confirmation before a patrol is ended. TaskUploadContainerFragment keeps a field of this type;
 * the confirmation it shows is its own popup window.
 */
public class StopPatrolConfirmDialog extends Dialog {

    public StopPatrolConfirmDialog(Context context) {
        super(context);
    }
}
