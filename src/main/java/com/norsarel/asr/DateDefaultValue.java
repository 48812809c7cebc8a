package com.norsarel.asr;

import com.braju.format.Format;
import com.braju.format.Parameters;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calculates the default value for a date field: the current date moved by the default days, as DDMMYY.
 * 
 */
public abstract class DateDefaultValue implements IDefaultValueRoutine {
    private String propertyName;
    private int defaultDays;

    /**
     * Create the default value date in DDMMYY format.
     * 
     * @param propertyName
     *            The custom property to get the default number of days from.
     * @param defaultDays
     *            Use this number of days in case property is not available.
     */
    public DateDefaultValue(String propertyName, int defaultDays) {
        this.propertyName = propertyName;
        this.defaultDays = defaultDays;
    }

    @Override
    public String getDefaultValue() {
        // The system property, if set, overrides the default number of days. A value that is not
        // an integer throws NumberFormatException.
        int days = Integer.parseInt(System.getProperty(propertyName, "" + defaultDays));

        Calendar currentDate = new GregorianCalendar();
        currentDate.setTime(Calendar.getInstance().getTime());
        // Adding days rolls over month and year correctly; negative values move the date backward.
        currentDate.add(Calendar.DATE, days);

        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        int month = currentDate.get(Calendar.MONTH) + 1;
        int year = currentDate.get(Calendar.YEAR);

        // Gives two digits each for day, month and year. For 5 March 2024, the result is "050324".
        return Format.sprintf("%02i%02i%02i", new Parameters().add(day).add(month).add(year % 100));
    }
}
