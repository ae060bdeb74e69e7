/*
 * Parses a work-record response (code, error text, level and a nested DataBean) from JSON with
 * Gson, either from the whole string or from the value under one key of an outer object.
 * Single-object helpers return null when the outer JSON is malformed or the key is missing. List
 * helpers return an empty list on those failures instead, except where noted. DataBean repeats the
 * same four helpers for the nested payload alone.
 */
package com.brarilin.glt.network.bean.patrol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkRecordBean {

    /**
     * Gson matches JSON keys to these field names exactly, so Code, Data, ErrorMsg and Level must
     * keep this capitalisation; an absent Level stays 0 and absent objects stay null.
     */
    private String Code;
    private DataBean Data;
    private String ErrorMsg;
    private int Level;

    public static WorkRecordBean objectFromData(String str) {

        return new Gson().fromJson(str, WorkRecordBean.class);
    }

    /**
     * The outer text is parsed with org.json, the value under key is read as a string and handed
     * to Gson a second time; a missing key throws JSONException, which is printed and turns into a
     * null result.
     */
    public static WorkRecordBean objectFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);

            // Only JSONException is caught here, so a Gson parse error on the inner text
            // propagates to the caller.
            return new Gson().fromJson(jsonObject.getString(key), WorkRecordBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<WorkRecordBean> arrayWorkRecordBeanFromData(String str) {

        // The anonymous TypeToken subclass keeps the ArrayList<WorkRecordBean> generic type at
        // runtime, so Gson builds WorkRecordBean elements rather than maps.
        Type listType = new TypeToken<ArrayList<WorkRecordBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Never returns null: a missing key, malformed outer JSON, a Gson parse error or a null Gson
     * result all end in a new empty list.
     */
    public static List<WorkRecordBean> arrayWorkRecordBeanFromData(String str, String key) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            Type listType = new TypeToken<ArrayList<WorkRecordBean>>() {
            }.getType();

            List<WorkRecordBean> list = new Gson().fromJson(jsonObject.getString(key), listType);
            // Gson yields null when the value under key is empty or JSON null; that case falls
            // through to the empty list below.
            if (list != null) {
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    /**
     * Nested payload of the response; its field names must match the JSON keys exactly, and absent
     * numbers read as 0 and absent flags as false.
     */
    public static class DataBean {

        private int WorkRecordID;
        private int ReportCount;
        private int LZID;
        private boolean IsShowWorkRecord;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public static DataBean objectFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);

                return new Gson().fromJson(jsonObject.getString(key), DataBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public static List<DataBean> arrayDataBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<DataBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        /**
         * Unlike the outer class's keyed list helper, only JSONException is caught, and a null
         * Gson result is returned as is, so callers can get null here.
         */
        public static List<DataBean> arrayDataBeanFromData(String str, String key) {

            try {
                JSONObject jsonObject = new JSONObject(str);
                Type listType = new TypeToken<ArrayList<DataBean>>() {
                }.getType();

                return new Gson().fromJson(jsonObject.getString(key), listType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ArrayList();
        }

        public int getWorkRecordID() {
            return WorkRecordID;
        }

        public void setWorkRecordID(int WorkRecordID) {
            this.WorkRecordID = WorkRecordID;
        }

        public int getReportCount() {
            return ReportCount;
        }

        public void setReportCount(int ReportCount) {
            this.ReportCount = ReportCount;
        }

        public int getLZID() {
            return LZID;
        }

        public void setLZID(int LZID) {
            this.LZID = LZID;
        }

        public boolean getIsShowWorkRecord() {
            return IsShowWorkRecord;
        }

        public void setIsShowWorkRecord(boolean IsShowWorkRecord) {
            this.IsShowWorkRecord = IsShowWorkRecord;
        }
    }
}
