/*
 * Shows patrol records as tabs, one per month entry the server returns. initView creates the
 * presenter, starts the month query and shows a loading dialog. The presenter later calls back
 * either getquerymonthSuccess, which builds one child page per entry and links the tabs to the
 * pager, or getquerymonthFail. Both callbacks close the dialog.
 */
package com.brarilin.glt.ui.patrol.record;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.brarilin.glt.R;
import com.brarilin.glt.adapter.PatrolRecordAdapter;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.network.bean.patrol.GetquerymonthBean;
import com.brarilin.glt.ui.patrol.child.PatrolRecordChildFragment;
import com.brarilin.glt.ui.patrol.record.contract.PatrolRecordFragmentContract;
import com.brarilin.glt.ui.patrol.record.presenter.PatrolRecordFragmentPresenter;
import com.brarilin.glt.widget.LoadingDialog;

/**
 * 巡检记录
 */
public class PatrolRecordFragment extends BaseFragment implements PatrolRecordFragmentContract.View {

    @BindView(R.id.tab_Layout)
    TabLayout tab_Layout;
    @BindView(R.id.view_pager)
    ViewPager view_pager;
    /**
     * Created once in initView and dismissed in both presenter callbacks, so it stays up until the
     * month query ends either way.
     */
    LoadingDialog loadingDialog;


    /**
     * Takes no arguments; all page data comes from the month query after the view is set up.
     */
    public static PatrolRecordFragment getInstance() {
        PatrolRecordFragment fragment = new PatrolRecordFragment();
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patrol_record;
    }

    @Override
    protected void initView() {
        // The query is enqueued and its callback is posted back to the main thread, so the dialog
        // below is shown before either callback can run.
        presenter = new PatrolRecordFragmentPresenter(this);
        ((PatrolRecordFragmentPresenter) presenter).getquerymonth();
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
        // Keeps one month page on each side of the current one alive when swiping.
        view_pager.setOffscreenPageLimit(1);
    }


    @Override
    public void getquerymonthSuccess(GetquerymonthBean bean) {
        // If the list is null or empty, the pager gets no adapter and no tabs, but the dialog is
        // still dismissed below.
        if (bean.getData() != null && bean.getData().size() > 0) {
            PatrolRecordAdapter adapter = new PatrolRecordAdapter(getChildFragmentManager());
            for (int i = 0; i < bean.getData().size(); i++) {
                PatrolRecordChildFragment fragment = PatrolRecordChildFragment.getInstance();
                Bundle data = new Bundle();
                // Each child page gets its entry's Value under the key "Value", and the tab title
                // is the entry's Name. For example, two entries give two tabs in list order.
                data.putString("Value", bean.getData().get(i).getValue());
                fragment.setArguments(data);

                adapter.addFragmentPager(bean.getData().get(i).getName(), fragment);
            }

            view_pager.setAdapter(adapter);
            // Runs after setAdapter so the tabs take their titles from the adapter that was just
            // set.
            tab_Layout.setupWithViewPager(view_pager);
        }

        loadingDialog.dismiss();

    }

    @Override
    public void getquerymonthFail(String msg) {
        // The message is not shown; the page stays empty.
        loadingDialog.dismiss();
    }
}
