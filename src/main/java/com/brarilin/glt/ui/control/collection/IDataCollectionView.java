/*
 * Callbacks for the outcome of submitting a data collection.
 */
package com.brarilin.glt.ui.control.collection;

public interface  IDataCollectionView {
    void dataCollectionSuccess();
    void requestFail(String alert);
}
