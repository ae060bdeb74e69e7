/*
 * Response with this month's patrol statistics in a single Data object.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

/**
 * <p>描述：本月巡护统计</p>
 */
public class GetrecordschemeBean extends BaseResData {

    private Data Data;

    public Data getData() {
        return Data;
    }

    /**
     * Days patrolled and days required this month; hours patrolled and hours required, as numbers
     * in text.
     */
    public static class Data {
        /**
         * Reads as 0 when absent from the response, and the same holds for Frequency.
         */
        private int RecordCount;
        private int Frequency;
        /**
         * Text, so it must be parsed before it can be compared with MonthHours, for example "12"
         * out of "40" hours.
         */
        private String RecordTime;
        private String MonthHours;

        public int getRecordCount() {
            return RecordCount;
        }

        public int getFrequency() {
            return Frequency;
        }

        public String getRecordTime() {
            return RecordTime;
        }

        public String getMonthHours() {
            return MonthHours;
        }
    }
}
