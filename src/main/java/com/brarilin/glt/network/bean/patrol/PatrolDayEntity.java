/*
 * Response whose Data holds a string-to-integer map and a total; toString prints those when Data
 * is set and otherwise falls back to BaseResData's toString.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.Map;

public class PatrolDayEntity extends BaseResData{
    public Data Data;

    public static class Data{
        public Map<String,Integer> result;
        public int total;

        @Override
        public String toString() {
            return "result:"+result+",total:"+total;
        }
    }

    @Override
    public String toString() {
        if(Data!=null){
            return Data.toString();
        }else {
            return super.toString();
        }
    }
}
