package com.fenvalio.android.maps.renderoption;

/**
 * 圆形覆盖物的绘制属性，与面覆盖物相同。
 */
public class CircleOption extends PlaneOption {
}
