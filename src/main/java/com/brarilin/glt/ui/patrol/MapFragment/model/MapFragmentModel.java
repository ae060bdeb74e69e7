/*
 * Supplies the to-do list request as an unexecuted Retrofit Call from the shared HttpService
 * instance, leaving the presenter to enqueue it and handle the result.
 */
package com.brarilin.glt.ui.patrol.MapFragment.model;

import com.brarilin.glt.network.HttpService;
import com.brarilin.glt.network.bean.patrol.PatrolToDoList;
import com.brarilin.glt.ui.patrol.MapFragment.contract.MapFragmentContract;

import retrofit2.Call;

public class MapFragmentModel implements MapFragmentContract.Model {
    @Override
    public Call<PatrolToDoList> patrolToDoList() {
        return HttpService.getInstance().patrolToDoList();
    }
}
