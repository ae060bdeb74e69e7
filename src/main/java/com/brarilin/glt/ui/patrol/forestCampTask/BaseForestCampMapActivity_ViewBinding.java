/*
 * Connects BaseForestCampMapActivity's annotated fields and click methods to the views of its
 * layout. The constructor looks up each view by id and stores it in the activity's field. For the
 * four clickable ids it also installs a debouncing listener that calls the matching activity
 * method. Those clickable views are kept in this object's own fields, so unbind can later detach
 * the listeners and null out the activity's references. Binding must happen after the layout
 * exists, and unbind may run only once.
 */
package com.brarilin.glt.ui.patrol.forestCampTask;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brarilin.glt.R;
import com.fenvalio.android.maps.MapView;

public class BaseForestCampMapActivity_ViewBinding implements Unbinder {
    private BaseForestCampMapActivity target;

    private View view2131296604;
    private View view2131296705;
    private View view2131296286;
    private View view2131296554;

    public BaseForestCampMapActivity_ViewBinding(BaseForestCampMapActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public BaseForestCampMapActivity_ViewBinding(final BaseForestCampMapActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is missing or the view has another type, so a layout
        // lacking any of these views fails at bind time rather than later.
        target.map_view = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'map_view'", MapView.class);
        view = Utils.findRequiredView(source, R.id.positioning, "field 'positioning' and method 'positioning'");
        target.positioning = Utils.castView(view, R.id.positioning, "field 'positioning'", ImageView.class);
        view2131296604 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.positioning();
            }
        });
        view = Utils.findRequiredView(source, R.id.subtract, "field 'subtract' and method 'subtract'");
        target.subtract = Utils.castView(view, R.id.subtract, "field 'subtract'", ImageView.class);
        view2131296705 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.subtract();
            }
        });
        view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'add'");
        target.add = Utils.castView(view, R.id.add, "field 'add'", ImageView.class);
        view2131296286 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.add();
            }
        });
        target.map_type_iv = Utils.findRequiredViewAsType(source, R.id.map_type_iv, "field 'map_type_iv'", ImageView.class);
        target.map_type_tv = Utils.findRequiredViewAsType(source, R.id.map_type_tv, "field 'map_type_tv'", TextView.class);
        // map_type_ll has no field on the activity; only its click is bound, so the view is kept
        // here alone.
        view = Utils.findRequiredView(source, R.id.map_type_ll, "method 'mapTypeLl'");
        view2131296554 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.mapTypeLl();
            }
        });
    }

    @Override
    public void unbind() {
        BaseForestCampMapActivity target = this.target;
        // A second unbind throws instead of silently passing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.map_view = null;
        target.positioning = null;
        target.subtract = null;
        target.add = null;
        target.map_type_iv = null;
        target.map_type_tv = null;
        // Clearing the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        view2131296604.setOnClickListener(null);
        view2131296604 = null;
        view2131296705.setOnClickListener(null);
        view2131296705 = null;
        view2131296286.setOnClickListener(null);
        view2131296286 = null;
        view2131296554.setOnClickListener(null);
        view2131296554 = null;
    }
}
