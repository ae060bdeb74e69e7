/*
 * Response holding the patrol records of one query as a list of rows; the whole bean is
 * Serializable through BaseResData and Data.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.io.Serializable;
import java.util.List;

/**
 * <p>描述：巡护记录列表</p>
 */
public class RecordlistBean extends BaseResData {

    /**
     * Null when the response has no Data.
     */
    private List<Data> Data;

    public List<Data> getData() {
        return Data;
    }

    /**
     * One patrol record row; Serializable so it can be handed to the detail screen.
     */
    public static class Data implements Serializable {
        /**
         * Every field of a row is a String or an int, so a row serializes without further work.
         */
        private int ID;
        private String ImgSrc;
        /**
         * Reads as 0 when absent, and its values are not interpreted here.
         */
        private int IsValid;
        private String StartTime;
        private int EventCount;
        /**
         * Length and DifTime are kept as the text that was sent, so any arithmetic on them needs
         * parsing first.
         */
        private String Length;
        private String DifTime;
        private String Position;
        private String UserName;

        public int getID() {
            return ID;
        }

        public String getImgSrc() {
            return ImgSrc;
        }

        public int getIsValid() {
            return IsValid;
        }

        public String getStartTime() {
            return StartTime;
        }

        public int getEventCount() {
            return EventCount;
        }

        public String getLength() {
            return Length;
        }

        public String getDifTime() {
            return DifTime;
        }

        public String getPosition() {
            return Position;
        }

        public String getUserName() {
            return UserName;
        }
    }
}
