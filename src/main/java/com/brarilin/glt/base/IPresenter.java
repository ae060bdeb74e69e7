package com.brarilin.glt.base;

/**
 * Presenter contract used by BaseFragment on destroy.
 */
public interface IPresenter {

    /**
     * Releases the view held by the presenter.
     */
    void destroy();
}
