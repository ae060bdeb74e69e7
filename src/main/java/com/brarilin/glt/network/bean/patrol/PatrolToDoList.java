/*
 * Response wrapper whose Data holds the patrollingTasks list.
 */
package com.brarilin.glt.network.bean.patrol;

import com.brarilin.glt.base.BaseResData;

import java.util.List;

public class PatrolToDoList extends BaseResData {

    private Datainif Data;

    public Datainif getData() {
        return Data;
    }

    public void setData(Datainif Data) {
        this.Data = Data;
    }

    /**
     * An inner rather than static class, so every instance is tied to an enclosing PatrolToDoList.
     */
    public class Datainif {
        public List<PatrollingTasksinif> patrollingTasks;
    }
}
