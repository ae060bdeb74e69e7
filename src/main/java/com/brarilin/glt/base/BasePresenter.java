/*
 * Holds a view and a model. destroy drops the view and sets finished, after which getView returns
 * null while getModel still returns the model.
 */
package com.brarilin.glt.base;

public abstract class BasePresenter<V extends IView, M extends IModel> implements IPresenter {
    private M model;
    private V view;
    private boolean finished = false;

    public BasePresenter(V view) {
        this.view = view;
        // initModel runs inside this constructor, before any subclass field initializers, so an
        // override must not rely on them.
        this.model = initModel();
        finished = false;
    }

    public abstract M initModel();

    public V getView() {
        if (finished) return null;
        return view;
    }

    public M getModel() {
        return model;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void destroy() {
        view = null;
        finished = true;
    }
}
