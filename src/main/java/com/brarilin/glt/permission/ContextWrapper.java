package com.brarilin.glt.permission;

/**
 * 传递参数wrapper
 * @param <T> Activity Fragment context
 */
public class ContextWrapper<T> {

    private T t;
    /**
     * The wrapped object is stored as given, and null is accepted.
     */
    public ContextWrapper(T t) {
        this.t = t;
    }

    public T getContextWrapper() {
        return t;
    }

}
