/*
 * Response whose Data holds a single icon Url string.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

public class ChannelIconEntity extends BaseResData {
    public Icon Data;

    public static class Icon{
        public String Url;
    }
}
