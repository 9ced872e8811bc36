/*
 * Holds a financial period as a start date, an end date and a default flag, and Jackson can build
 * it from JSON through the annotated constructor. The copy constructor gives the new object its
 * own Date instances. isEqualsValues compares two periods by calendar day only, turning each date
 * into a fresh calendar in the default time zone. Both time of day and the default flag are
 * ignored in that comparison.
 */
package com.drarotro.easycapture.core.accounting.accountingEnvironment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FinancialPeriod {
    private Date startDate;
    private Date endDate;
    private boolean isDefault;

    @JsonCreator
    public FinancialPeriod(@JsonProperty("startDate") Date startDate,
                           @JsonProperty("endDate") Date endDate,
                           @JsonProperty("isDefault") boolean isDefault) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.isDefault = isDefault;
    }

    /**
     * Builds new Date objects from the epoch milliseconds, so changing a date in place on the copy
     * does not affect the source. A null date stays null.
     */
    public FinancialPeriod(FinancialPeriod financialPeriod) {
        this((financialPeriod.getStartDate() != null) ? new Date(financialPeriod.getStartDate().getTime()): null,
                (financialPeriod.getEndDate() != null) ? new Date(financialPeriod.getEndDate().getTime()) : null,
                financialPeriod.getIsDefault());
    }

    /**
     * Check if the start date and the end date are equals to the new values
     *
     * @param obj
     * @return true if dates values are equals, false otherwise.
     */
    public boolean isEqualsValues(FinancialPeriod obj) {
        // A null argument gives false. Otherwise all four dates must be non-null, because a
        // calendar cannot be set from a null date. Start times of 08:00 and 17:30 on the same day
        // compare as equal.
        if (obj != null) {
            Calendar startCalendar = this.calendarStartDate();
            Calendar endCalendar = this.calendarEndDate();
            Calendar startObjCalendar = obj.calendarStartDate();
            Calendar endObjCalendar = obj.calendarEndDate();

            return (startCalendar.get(Calendar.DAY_OF_MONTH) == startObjCalendar.get(Calendar.DAY_OF_MONTH)
                    && startCalendar.get(Calendar.MONTH) == startObjCalendar.get(Calendar.MONTH)
                    && startCalendar.get(Calendar.YEAR) == startObjCalendar.get(Calendar.YEAR)
                    && endCalendar.get(Calendar.DAY_OF_MONTH) == endObjCalendar.get(Calendar.DAY_OF_MONTH)
                    && endCalendar.get(Calendar.MONTH) == endObjCalendar.get(Calendar.MONTH)
                    && endCalendar.get(Calendar.YEAR) == endObjCalendar.get(Calendar.YEAR));
        }

        return false;
    }

    /**
     * Creates a new calendar on each call, in the default time zone and locale, so callers can
     * change it without affecting the period. The same date can land on a different day under a
     * different default time zone.
     */
    public Calendar calendarStartDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(this.startDate);
        return calendar;
    }

    public Calendar calendarEndDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(this.endDate);
        return calendar;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
