/*
 * Declares the MVP contract for a patrol record list requested with a mobile string: the model
 * returns a Retrofit Call, the presenter triggers it, and the view gets the bean or a failure
 * flagged as empty or not.
 */
package com.brarilin.glt.ui.patrol.child.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.patrol.RecordlistBean;

import retrofit2.Call;

public interface PatrolRecordChildFragmentContract {
    interface View {
        void getrecordlistSuccess(RecordlistBean bean);

        void getrecordlistFail(String msg,boolean isEmpty);
    }

    interface Model {
        Call<RecordlistBean> getrecordlist(String mobile);
    }

    interface Presenter extends IPresenter {
        void getrecordlist(String mobile);
    }
}
