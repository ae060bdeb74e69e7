/*
 * Response bean for fall-down settings: Data holds an int WaitTime and a Config with two G bounds
 * and two float probabilities.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

public class FallDownConfigBean extends BaseResData {

    public ResultData Data;

    public static class ResultData {
        public int WaitTime;
        public Config Config;
    }

    public static class Config {
        public float G_min;
        public float G_max;
        public float Probability_Walk;
        public float Probability_Fall;
    }
}
