/*
 * Holds the settings for splitting a line by period: start and end index ids, three integer limits
 * and flags for monthly and yearly division. It has no logic of its own; AccountEntryLine keeps
 * one as its autoDivision and duplicates it through the copy constructor here when the line is
 * copied.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DivisionLineByPeriod {
    private String startIndexID;
    private String endIndexID;
    private int dayLimit;
    private int dateDayLimit;
    private int dateMonthLimit;
    private boolean divideMonthly;
    private boolean divideYearly;

    /**
     * Jackson builds it from these properties; under default settings a missing int or boolean
     * property arrives as 0 or false, and a missing id stays null.
     */
    @JsonCreator
    public DivisionLineByPeriod(@JsonProperty("startIndexID") String startIndexID,
                                @JsonProperty("endIndexID") String endIndexID,
                                @JsonProperty("dayLimit") int dayLimit,
                                @JsonProperty("dateDayLimit") int dateDayLimit,
                                @JsonProperty("dateMonthLimit") int dateMonthLimit,
                                @JsonProperty("divideMonthly") boolean divideMonthly,
                                @JsonProperty("divideYearly") boolean divideYearly) {
        this.startIndexID = startIndexID;
        this.endIndexID = endIndexID;
        this.dayLimit = dayLimit;
        this.dateDayLimit = dateDayLimit;
        this.dateMonthLimit = dateMonthLimit;
        this.divideMonthly = divideMonthly;
        this.divideYearly = divideYearly;
    }

    public DivisionLineByPeriod(DivisionLineByPeriod pDivisionLineByPeriod) {
        // All fields are strings or primitives, so this field-by-field copy leaves the two objects
        // fully independent.
        this(pDivisionLineByPeriod.getStartIndexID(), pDivisionLineByPeriod.getEndIndexID(),
                pDivisionLineByPeriod.getDayLimit(), pDivisionLineByPeriod.getDateDayLimit(),
                pDivisionLineByPeriod.getDateMonthLimit(), pDivisionLineByPeriod.getDivideMonthly(), pDivisionLineByPeriod.getDivideYearly());
    }

    public String getEndIndexID() {
        return endIndexID;
    }

    public void setEndIndexID(String endIndexID) {
        this.endIndexID = endIndexID;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getStartIndexID() {
        return startIndexID;
    }

    public void setStartIndexID(String startIndexID) {
        this.startIndexID = startIndexID;
    }

    public int getDateDayLimit() {
        return dateDayLimit;
    }

    public void setDateDayLimit(int dateDayLimit) {
        this.dateDayLimit = dateDayLimit;
    }

    public int getDateMonthLimit() {
        return dateMonthLimit;
    }

    public void setDateMonthLimit(int dateMonthLimit) {
        this.dateMonthLimit = dateMonthLimit;
    }

    /**
     * Both boolean getters use the get prefix, which still maps to the divideMonthly and
     * divideYearly property names the constructor reads.
     */
    public boolean getDivideMonthly() {
        return divideMonthly ;
    }

    public void setDivideMonthly(boolean divideMonthly ) {
        this.divideMonthly  = divideMonthly ;
    }

    public boolean getDivideYearly() {
        return divideYearly;
    }

    public void setDivideYearly(boolean divideYearly) {
        this.divideYearly = divideYearly;
    }

}
