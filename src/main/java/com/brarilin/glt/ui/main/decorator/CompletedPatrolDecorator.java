/*
 * Marks each day of one configured month whose day number appears in a list by giving it the
 * completed-patrol drawable as its selection background.
 */
package com.brarilin.glt.ui.main.decorator;

import android.graphics.drawable.Drawable;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class CompletedPatrolDecorator implements DayViewDecorator {

    private final Drawable iconYes = BaseApplication.getApplication().getResources().getDrawable(R.drawable.bg_patrol_completed);

    /**
     * decorateMonth is one-based: shouldDecorate adds one to the zero-based CalendarDay month, so
     * March is 3.
     */
    private int decorateYear;
    private int decorateMonth;
    private List<Integer> yesList;

    public void setDecorateYear(int decorateYear) {
        this.decorateYear = decorateYear;
    }

    public void setDecorateMonth(int decorateMonth) {
        this.decorateMonth = decorateMonth;
    }

    public void setYesList(List<Integer> yesList) {
        this.yesList = yesList;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Every condition must hold; a null or empty list decorates nothing, and day numbers match
        // only within the set year and month.
        return yesList != null
                && !yesList.isEmpty()
                && day.getMonth() + 1 == decorateMonth
                && day.getYear() == decorateYear
                && yesList.contains(day.getDay());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(iconYes);
    }
}
