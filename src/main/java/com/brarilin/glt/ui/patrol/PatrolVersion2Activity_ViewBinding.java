/*
 * Binds PatrolVersion2Activity's views in the ButterKnife generated style. The constructor looks
 * up each required view by id, checks its type, stores it in the activity's fields and attaches
 * debouncing click listeners that call startedPtrol, patrolRecord and responsibilityZone. unbind
 * reverses this once by clearing the fields and removing those listeners, and a second call
 * throws.
 */
package com.brarilin.glt.ui.patrol;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;

public class PatrolVersion2Activity_ViewBinding implements Unbinder {
    private PatrolVersion2Activity target;

    /**
     * Kept so unbind can remove the click listeners. uploadTaskInfo has no entry here because its
     * listener is set in the activity's initView.
     */
    private View startedPatrolView;
    private View patrolRecordView;
    private View responsibilityZoneView;

    /**
     * Binds against the window's decor view, so any view in the activity's layout can be found.
     */
    public PatrolVersion2Activity_ViewBinding(PatrolVersion2Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PatrolVersion2Activity_ViewBinding(final PatrolVersion2Activity target, View source) {
        this.target = target;

        View view;
        // The findRequired calls throw an exception naming the field when the id is missing from
        // the layout, so a layout that drops one of these ids fails at binding time rather than
        // later.
        target.map_view = Utils.findRequiredViewAsType(source, R.id.head_iv, "field 'map_view'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.started_patrol, "field 'started_patrol' and method 'startedPtrol'");
        target.started_patrol = Utils.castView(view, R.id.started_patrol, "field 'started_patrol'", FrameLayout.class);
        startedPatrolView = view;
        // ButterKnife's DebouncingOnClickListener ignores clicks that arrive right after one it
        // has accepted, on top of the ClickableUtils check inside each target method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startedPtrol();
            }
        });
        view = Utils.findRequiredView(source, R.id.patrol_record, "field 'patrol_record' and method 'patrolRecord'");
        target.patrol_record = Utils.castView(view, R.id.patrol_record, "field 'patrol_record'", LinearLayout.class);
        patrolRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.patrolRecord();
            }
        });
        view = Utils.findRequiredView(source, R.id.responsibility_zone, "field 'responsibility_zone' and method 'responsibilityZone'");
        target.responsibility_zone = Utils.castView(view, R.id.responsibility_zone, "field 'responsibility_zone'", LinearLayout.class);
        responsibilityZoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.responsibilityZone();
            }
        });
        target.uploadTaskInfo = Utils.findRequiredViewAsType(source, R.id.tv_uploading_info, "field 'uploadTaskInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        PatrolVersion2Activity target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.map_view = null;
        target.started_patrol = null;
        target.patrol_record = null;
        target.responsibility_zone = null;
        target.uploadTaskInfo = null;

        // The listeners capture target, so they are removed; left in place, they would keep the
        // activity reachable from the views.
        startedPatrolView.setOnClickListener(null);
        startedPatrolView = null;
        patrolRecordView.setOnClickListener(null);
        patrolRecordView = null;
        responsibilityZoneView.setOnClickListener(null);
        responsibilityZoneView = null;
    }
}
