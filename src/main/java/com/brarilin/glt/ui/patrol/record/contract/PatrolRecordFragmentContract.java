/*
 * Defines the month-query contract. Model returns a Retrofit Call that has not been run, Presenter
 * runs it, and View receives either the parsed bean or a failure message.
 */
package com.brarilin.glt.ui.patrol.record.contract;

import com.brarilin.glt.base.IPresenter;
import com.brarilin.glt.network.bean.patrol.GetquerymonthBean;

import retrofit2.Call;

/**
 * 巡检记录
 */
public interface PatrolRecordFragmentContract {

    interface View {
        /**
         * 获取查询月份成功
         * @param leftBean
         */
        void getquerymonthSuccess(GetquerymonthBean leftBean);

        /**
         * 获取查询月份失败
         * @param msg
         */
        void getquerymonthFail(String msg);

    }

    interface Model {
        /**
         * 获取查询月份
         * @return
         */
        Call<GetquerymonthBean> getquerymonth();
    }

    interface Presenter extends IPresenter {
        /**
         * 获取查询月份
         */
        void getquerymonth();
    }
}
