/*
 * Groups process records with a TotalNum count. The two are set separately, so TotalNum is not
 * derived from Rows and can differ from its size.
 */
package com.brarilin.glt.network.bean.dispatch;

import java.util.ArrayList;

public class DispatchingProcessData {

    private int TotalNum;
    private ArrayList<DispatchingProcessDataRows> Rows;

    public int getTotalNum() {
        return TotalNum;
    }

    public void setTotalNum(int TotalNum) {
        this.TotalNum = TotalNum;
    }

    public ArrayList<DispatchingProcessDataRows> getRows() {
        return Rows;
    }

    public void setRows(ArrayList<DispatchingProcessDataRows> Rows) {
        this.Rows = Rows;
    }

}
