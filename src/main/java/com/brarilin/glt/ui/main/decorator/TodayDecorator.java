/*
 * Highlights the cell for the device's current date by giving it the today drawable as its
 * selection background.
 */
package com.brarilin.glt.ui.main.decorator;

import android.graphics.drawable.Drawable;

import com.brarilin.glt.R;
import com.brarilin.glt.base.BaseApplication;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

public class TodayDecorator implements DayViewDecorator {

    private final Drawable iconToday = BaseApplication.getApplication().getResources().getDrawable(R.drawable.bg_today);

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The clock is read on every call, so the highlighted day follows the date whenever the
        // calendar re-evaluates decorators; each field comes from a separate Calendar instance.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH and the month in CalendarDay (material-calendarview 1.4.3) are both
        // zero-based.
        int tempMonth = Calendar.getInstance().get(Calendar.MONTH);
        int curDay = Calendar.getInstance().get(Calendar.DATE);

        // All three fields must match; unlike the patrol decorators, no one is added to the month
        // because both sides are zero-based.
        return curDay == day.getDay() && tempMonth == day.getMonth() && curYear == day.getYear();
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(iconToday);
    }
}
