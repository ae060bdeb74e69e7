/*
 * Callbacks through which the presenter hands the screen one page of rows or an error message.
 */
package com.brarilin.glt.ui.control;

import com.brarilin.glt.network.bean.dispatch.DispatchingProcessDataRows;

import java.util.ArrayList;

public interface IControlView {
    void getListSuccess(ArrayList<DispatchingProcessDataRows> rowsBeans);
    void requestFail(String eMsg);
}
