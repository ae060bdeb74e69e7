/*
 * Declares the MVP contract for the patrol to-do list: the model supplies a Retrofit Call, the
 * presenter runs it, and the view receives either the bean or a failure message.
 */
package com.brarilin.glt.ui.patrol.MapFragment.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.patrol.PatrolToDoList;

import retrofit2.Call;

public interface MapFragmentContract {

    interface View {
        void patrolListSuccess(PatrolToDoList bean);

        void patrolListFail(String msg);
    }

    interface Model {
        Call<PatrolToDoList> patrolToDoList();
    }

    interface Presenter extends IPresenter {
        void patrolToDoList();
    }
}
