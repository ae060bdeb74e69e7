/*
 * Detail of one patrol record, held as a Serializable tree: the outer bean keeps Level, Code and
 * ErrorMsg beside a Data object, and Data keeps the record's times, counts, area and user names,
 * text notes, a validity code and a list of Coordinates points. Unlike most beans in this package
 * it does not extend BaseResData and declares its own status fields. Every nested class implements
 * Serializable, as Java serialization requires of each object it writes, and the List in
 * Coordinates must also be a serializable implementation at runtime.
 */
package com.brarilin.glt.network.bean.patrol;

import java.io.Serializable;
import java.util.List;

/**
 * <p>描述：巡护记录详情实体</p>
 */
public class RecorddetailsBean implements Serializable {
    /**
     * Level starts at 0 and Code and ErrorMsg start empty rather than null, so their getters
     * return a value until a setter assigns null.
     */
    private int Level = 0;

    /**
     * Null until setData assigns it, so callers reading through getData must check for that first.
     */
    private Data Data;
    private String Code = "";
    private String ErrorMsg = "";

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }

    public RecorddetailsBean.Data getData() {
        return Data;
    }

    public void setData(RecorddetailsBean.Data Data) {
        this.Data = Data;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    public static class Data implements Serializable {

        /**
         * Named values 1 and -1 for IsValid. setIsValid accepts any int and the field defaults to
         * 0, which matches neither constant, so a record whose validity was never set counts as
         * neither valid nor invalid.
         */
        public static final int VALID = 1;
        public static final int INVALID = -1;

        private int ID = 0;
        private String StartTime = "";
        private String EndTime = "";
        /**
         * Kept as a String, not a number, and has no initializer, so unlike StartTime it reads as
         * null rather than empty until set.
         */
        private String DifTime;//巡护时长
        private int EventCount = 0;
        private String Block = "";
        private String UserName = "";
        private String AreaFullName = "";
        private int LZID;
        /**
         * Trajectory text is stored apart from the Coordinates list, and nothing here derives one
         * from the other.
         */
        private String Trajectory = "";
        /**
         * Like DifTime, a String with no initializer, so null by default.
         */
        private String Length;//轨迹长度
        private String Position = "";//位置
        private String RecordSituation = "";//记录情况
        private String DealResult = "";//处理结果
        private String Weather = "";
        private int IsValid;

        /**
         * Null by default; setCoordinates keeps the given list itself rather than a copy, so later
         * changes to that list show through getCoordinates.
         */
        private List<Coordinates> Coordinates;

        public int getLZID() {
            return LZID;
        }

        public void setLZID(int LZID) {
            this.LZID = LZID;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public int getEventCount() {
            return EventCount;
        }

        public void setEventCount(int EventCount) {
            this.EventCount = EventCount;
        }

        public String getBlock() {
            return Block;
        }

        public void setBlock(String Block) {
            this.Block = Block;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public String getAreaFullName() {
            return AreaFullName;
        }

        public void setAreaFullName(String AreaFullName) {
            this.AreaFullName = AreaFullName;
        }

        public String getTrajectory() {
            return Trajectory;
        }

        public void setTrajectory(String Trajectory) {
            this.Trajectory = Trajectory;
        }

        public String getDifTime() {
            return DifTime;
        }

        public void setDifTime(String DifTime) {
            this.DifTime = DifTime;
        }

        public String getLength() {
            return Length;
        }

        public void setLength(String Length) {
            this.Length = Length;
        }

        public String getPosition() {
            return Position;
        }

        public void setPosition(String position) {
            Position = position;
        }

        public String getRecordSituation() {
            return RecordSituation;
        }

        public void setRecordSituation(String recordSituation) {
            RecordSituation = recordSituation;
        }

        public String getDealResult() {
            return DealResult;
        }

        public void setDealResult(String dealResult) {
            DealResult = dealResult;
        }

        public String getWeather() {
            return Weather;
        }

        public void setWeather(String weather) {
            Weather = weather;
        }

        public int getIsValid() {
            return IsValid;
        }

        public void setIsValid(int isValid) {
            IsValid = isValid;
        }

        public List<Coordinates> getCoordinates() {
            return Coordinates;
        }

        public void setCoordinates(List<Coordinates> Coordinates) {
            this.Coordinates = Coordinates;
        }

        /**
         * One point as longitude and latitude doubles, both 0.0 by default, so an unset point
         * reads as (0, 0) and can't be told apart from a real point there. GetMyForestZoneBean
         * reuses this type.
         */
        public static class Coordinates implements Serializable {
            private double longitude = 0.0;
            private double latitude = 0.0;

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }
        }
    }
}
