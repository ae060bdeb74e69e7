/*
 * Empty abstract base for models that adds nothing beyond IModel.
 */
package com.brarilin.glt.base;

public abstract class BaseModel implements IModel {

}
