/*
 * Interface bounding BasePresenter's view type; implementers supply both methods.
 */
package com.brarilin.glt.base;

public interface IView {
    void showProgressDialog();

    void dissProgressDialog();
}
