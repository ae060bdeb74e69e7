/*
 * Shows one page of patrol records in a list, fetching them once through the presenter the first
 * time the fragment is visible, and opens the detail screen when a row is tapped. The fetch can
 * start from initView, when the view is created while already visible, or from setUserVisibleHint,
 * when a pager shows it later and the activity exists; the firstVisible flag lets only the first
 * of these run. Both result callbacks dismiss the loading dialog and may show the empty-data
 * label. The inflated view is cached and reused whenever the view is recreated.
 */
package com.brarilin.glt.ui.patrol.child;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brarilin.glt.R;
import com.brarilin.glt.adapter.PatrolRecordChildAdapter;
import com.brarilin.glt.base.BaseFragment;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;
import com.brarilin.glt.ui.patrol.child.contract.PatrolRecordChildFragmentContract;
import com.brarilin.glt.ui.patrol.child.presenter.PatrolRecordChildFragmentPresenter;
import com.brarilin.glt.ui.patrol.detail.PatrolRecordDetailsActivity;
import com.brarilin.glt.widget.LoadingDialog;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.List;

public class PatrolRecordChildFragment extends BaseFragment implements PatrolRecordChildFragmentContract.View {

    @BindView(R.id.recycler_iew)
    RecyclerView recycler_iew;
    private PatrolRecordChildAdapter mForestCampAdapter;
    SpringView  spring_view ;
    LoadingDialog loadingDialog;
    private View contentView;
    @BindView(R.id.empty_data_view)
    TextView emptyDataView;
    private String value;
    private boolean firstVisible=true;//首次是否可见

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned; re-adding it while still attached would throw.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            return contentView;
        } else {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
            return contentView;
        }
    }


    /**
     * Sets no arguments, so value stays null unless the caller adds a "Value" argument before the
     * fragment is attached.
     */
    public static PatrolRecordChildFragment getInstance(){
        PatrolRecordChildFragment patrolRecordChildFragment = new PatrolRecordChildFragment();
        return patrolRecordChildFragment;
    }

    @Override
    protected void initView() {
        initRecyclerView();
        initData();
    }

    private void initData() {
        if (getArguments() != null) {
            value = getArguments().getString("Value");
        }
        if (presenter == null) {
            presenter = new PatrolRecordChildFragmentPresenter(this);
        }

        // The user-visible hint defaults to true, so a fragment shown outside a pager loads here;
        // in a pager an off-screen page waits for setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (firstVisible){
                firstVisible=false;
                ((PatrolRecordChildFragmentPresenter)presenter).getrecordlist(value);
                // The dialog is created and shown only when none exists yet.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();
                }
            }
        }

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Once the first load has started, becoming visible again does not fetch a second
            // time.
            if (!firstVisible) {
                return;
            }
            // The hint can be set before the fragment is attached; without an activity the flag
            // stays true, so initView can still run the load later.
            if (getActivity() != null) {
                firstVisible=false;
                if (getArguments() != null) {
                    value = getArguments().getString("Value");
                }

                if (presenter == null) {
                    presenter = new PatrolRecordChildFragmentPresenter(this);
                }

                ((PatrolRecordChildFragmentPresenter) presenter).getrecordlist(value);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();
                }
            }
        }
    }

    /**
     * Both listeners end the refresh or load-more animation at once without requesting any data.
     */
    private void initSpringView() {
        spring_view.setHeader(new DefaultHeader(getContext()));
        spring_view.setFooter(new DefaultFooter(getContext()));
        spring_view.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {

                spring_view.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {

                spring_view.onFinishFreshAndLoad();
            }
        });
    }
    /**
     * The adapter starts with null data; getrecordlistSuccess fills it later.
     */
    private void initRecyclerView(){
        recycler_iew.setLayoutManager(new LinearLayoutManager(getContext()));
        mForestCampAdapter = new PatrolRecordChildAdapter(null);
        recycler_iew.setAdapter(mForestCampAdapter);
        mForestCampAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, so the record passed on is the
                // row from the list last given to setNewData.
                PatrolRecordDetailsActivity.start(getActivity(), mForestCampAdapter.getData().get(position));
            }
        });
    }

    @Override
    public void getrecordlistSuccess(RecordlistBean bean) {
        List<RecordlistBean.Data> mdata = bean.getData();
        loadingDialog.dismiss();

        // setNewData replaces the whole list instead of appending, so each result shows only its
        // own rows.
        mForestCampAdapter.setNewData(mdata);

        // Counting after the replacement means a result with no rows shows the empty label, and
        // one with rows hides it again.
        if (mForestCampAdapter.getItemCount() == 0) {
            emptyDataView.setVisibility(View.VISIBLE);
        } else {
            emptyDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getrecordlistFail(String msg,boolean isEmpty) {
        loadingDialog.dismiss();
        // Without isEmpty the label keeps its current state, and rows shown before stay on screen.
        if (isEmpty){
            emptyDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_patrol_record_child;
    }
}
