/*
 * Binds the fragment's rv_problem field to the RecyclerView with that id in the given root view,
 * throwing if it is missing or of another type. unbind clears the field once and throws on a
 * second call.
 */
package com.brarilin.glt.ui.patrol.forestCampTask;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class NeedVerifyProblemContainerFragment_ViewBinding implements Unbinder {
    private NeedVerifyProblemContainerFragment target;

    public NeedVerifyProblemContainerFragment_ViewBinding(NeedVerifyProblemContainerFragment target, View source) {
        this.target = target;

        target.rv_problem = Utils.findRequiredViewAsType(source, R.id.rv_problem, "field 'rv_problem'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        NeedVerifyProblemContainerFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rv_problem = null;
    }
}
