/*
 * Callbacks through which DispatchDetailPresenter reports a loaded detail or a failure message to
 * its screen.
 */
package com.brarilin.glt.ui.control.detail;

import com.brarilin.glt.network.bean.dispatch.DispatchProcessDetailBean;

public interface IDispatchDetailView {
    void getDetailSuccess(DispatchProcessDetailBean bean);
    void requestFail(String message);
}
