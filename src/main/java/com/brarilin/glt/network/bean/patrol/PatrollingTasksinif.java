/*
 * A pending patrol task for one forest area. It holds the start time, the area with its status and
 * centre, and the county, town and village the area lies in, each as a nested object read from the
 * response.
 */
package com.brarilin.glt.network.bean.patrol;

/**
 * <p>描述：待巡护的林班任务</p>
 */
public class PatrollingTasksinif {
    private String StartTime;
    private ForestAreainif ForestArea;
    private Countyinif County;
    /**
     * Town and Village share Regioninif, so both expose a public name field rather than a getter
     * like County.
     */
    private Regioninif Town;
    private Regioninif Village;

    public String getStartTime() {
        return StartTime;
    }

    public ForestAreainif getForestArea() {
        return ForestArea;
    }

    public Countyinif getCounty() {
        return County;
    }

    public Regioninif getTown() {
        return Town;
    }

    public Regioninif getVillage() {
        return Village;
    }

    public static class Countyinif {
        private String Name;

        public String getName() {
            return Name;
        }
    }

    /**
     * Town or village.
     */
    public static class Regioninif {
        public String name;
    }

    /**
     * RecordStatus: 0 waiting, 1 patrolling, 100 done.
     */
    public static class ForestAreainif {
        private String SerialNumber;
        /**
         * Reads as 0 when absent, which is the same value as waiting.
         */
        private int RecordStatus;
        private Centerinif Center;

        public String getSerialNumber() {
            return SerialNumber;
        }

        public int getRecordStatus() {
            return RecordStatus;
        }

        public Centerinif getCenter() {
            return Center;
        }

        /**
         * Centre of the forest area in degrees.
         */
        public static class Centerinif {
            /**
             * Both read 0.0 when the response omits them, and any nested object in this class may
             * also be null when it is missing.
             */
            private double Latitude;
            private double Longitude;

            public double getLatitude() {
                return Latitude;
            }

            public double getLongitude() {
                return Longitude;
            }
        }
    }
}
