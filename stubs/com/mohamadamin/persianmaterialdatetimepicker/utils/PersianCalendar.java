/*
 * Stand-in for the Persian date picker library (com.mohamadamin.persianmaterialdatetimepicker):
 * today's date in the Persian (Solar Hijri) calendar, converted by Time4J.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import net.time4j.PlainDate;

import java.util.Calendar;

public class PersianCalendar {

    private final int persianYear;
    private final int persianMonth;
    private final int persianDay;

    /** Today, by the device's clock and time zone. */
    public PersianCalendar() {
        Calendar today = Calendar.getInstance();
        net.time4j.calendar.PersianCalendar date = PlainDate
                .of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
                .transform(net.time4j.calendar.PersianCalendar.class);
        persianYear = date.getYear();
        persianMonth = date.getMonth().getValue() - 1;
        persianDay = date.getDayOfMonth();
    }

    public int getPersianYear() {
        return persianYear;
    }

    /** The month, 0 for Farvardin to 11 for Esfand. */
    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
