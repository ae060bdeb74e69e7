/*
 * Response listing the months that have patrol records, each as a display name and a query value.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.List;

/**
 * <p>描述：巡护记录可查询月份</p>
 */
public class GetquerymonthBean extends BaseResData {

    /**
     * Null when the response carries no Data, so callers must check before iterating.
     */
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    /**
     * Name is the tab title; Value is the Time argument of getrecordlist.
     */
    public static class Data {
        private String Name;
        private String Value;

        public String getName() {
            return Name;
        }

        public String getValue() {
            return Value;
        }
    }
}
