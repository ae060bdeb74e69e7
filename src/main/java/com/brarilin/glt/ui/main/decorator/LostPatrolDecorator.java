/*
 * Gives each day of one configured month whose day number appears in noList the lost-patrol
 * drawable as its background; the match uses the same year, one-based month and day-number test as
 * the completed decorator.
 */
package com.brarilin.glt.ui.main.decorator;

import android.graphics.drawable.Drawable;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;

public class LostPatrolDecorator implements DayViewDecorator {

    private static final int SIZE = 20;

    private final Drawable iconNo = BaseApplication.getApplication().getResources().getDrawable(R.drawable.bg_patrol_lost);

    private int decorateYear;
    private int decorateMonth;
    /**
     * Day-of-month numbers compared against CalendarDay.getDay(); a null or empty list disables
     * the decorator.
     */
    private List<Integer> noList;

    public void setDecorateYear(int decorateYear) {
        this.decorateYear = decorateYear;
    }

    public void setDecorateMonth(int decorateMonth) {
        this.decorateMonth = decorateMonth;
    }

    public void setNoList(List<Integer> noList) {
        this.noList = noList;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return noList != null
                && !noList.isEmpty()
                && day.getMonth() + 1 == decorateMonth
                && day.getYear() == decorateYear
                && noList.contains(day.getDay());
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The single drawable instance is shared by all decorated days, so these bounds are set on
        // it each time a day is decorated.
        iconNo.setBounds(SIZE, SIZE, SIZE, SIZE);
        view.setBackgroundDrawable(iconNo);
    }
}
