/*
 * Binds the fragment's three view fields and its two button clicks to the inflated layout, and
 * clears them again in unbind. Each lookup uses a required-view helper, so a layout missing one of
 * these ids fails at bind time instead of leaving a null field. Clicks go through
 * DebouncingOnClickListener, which adds a second guard on top of the fragment's ClickableUtils
 * check.
 */
package com.brarilin.glt.ui.patrol.forestCampTask;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class TaskUploadContainerFragment_ViewBinding implements Unbinder {
    private TaskUploadContainerFragment target;

    private View viewProblemUpload;    //巡护中   上报问题
    private View viewFinishTask;       //巡护中   结束巡护

    public TaskUploadContainerFragment_ViewBinding(final TaskUploadContainerFragment target, View source) {
        this.target = target;

        target.tv_report_desc = Utils.findRequiredViewAsType(source, R.id.tv_report_desc, "field 'tv_report_desc'", TextView.class);
        target.rv_problem = Utils.findRequiredViewAsType(source, R.id.rv_problem, "field 'rv_problem'", RecyclerView.class);
        target.ll_btn = Utils.findRequiredViewAsType(source, R.id.ll_btn, "field 'll_btn'", LinearLayout.class);

        viewProblemUpload =
                Utils.findRequiredView(source, R.id.btn_problem_upload, "method 'uploadProblem'");
        viewProblemUpload.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.uploadProblem();
            }
        });

        viewFinishTask =
                Utils.findRequiredView(source, R.id.btn_finish_task, "method 'finishTask'");
        viewFinishTask.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // The clicked view is forwarded so the popup can anchor to its window.
                target.finishTask(view);
            }
        });
    }

    @Override
    public void unbind() {
        TaskUploadContainerFragment target = this.target;
        // A second unbind call throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tv_report_desc = null;
        target.rv_problem = null;
        target.ll_btn = null;

        viewProblemUpload.setOnClickListener(null);
        viewProblemUpload = null;

        viewFinishTask.setOnClickListener(null);
        viewFinishTask = null;
    }
}
