/*
 * Empty marker interface bounding the model type of BasePresenter.
 */
package com.brarilin.glt.base;

public interface IModel {

}
