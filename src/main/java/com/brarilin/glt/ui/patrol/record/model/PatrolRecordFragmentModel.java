/*
 * Supplies the month query from the shared HttpService instance. It returns the Call without
 * running it, so the presenter decides when and how it runs.
 */
package com.brarilin.glt.ui.patrol.record.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.GetquerymonthBean;
import com.brarilin.glt.ui.patrol.record.contract.PatrolRecordFragmentContract;

import retrofit2.Call;

/**
 * 巡检记录
 */
public class PatrolRecordFragmentModel implements PatrolRecordFragmentContract.Model {

    /**
     * 获取查询月份
     */
    @Override
    public Call<GetquerymonthBean> getquerymonth() {
        return HttpService.getInstance().getquerymonth();
    }
}
