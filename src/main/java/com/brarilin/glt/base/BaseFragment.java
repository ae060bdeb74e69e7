/*
 * Abstract fragment base that inflates its layout once, binds ButterKnife views and calls initView
 * only on that first inflation, then hands the same view back whenever the fragment's view is
 * recreated. On destroy it releases the presenter and unregisters from the default EventBus when
 * registered.
 */
package com.brarilin.glt.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    public IPresenter presenter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still sit in its previous parent, so it is detached first, because
        // Android refuses to add a view that already has a parent.
        if (rootView != null) {
            if (rootView.getParent() instanceof ViewGroup)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

}
