/*
 * Model with no members; the report-event presenter makes no data calls through it.
 */
package com.brarilin.glt.ui.patrol.reportevent.model;

import com.brarilin.glt.ui.patrol.reportevent.contract.ReportEventContract;

public class ReportEventModel implements ReportEventContract.Model {

    public ReportEventModel() {
    }
}
