package com.drarotro.easycapture.core.model.licence;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One licence activated on the application: its key, its period of validity (dates dd/MM/yyyy,
 * both days included), whether it is a demo licence, and what it allows.
 */
public class LicenceInfo {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private String activationKey;

    private String activationDate;

    private String expirationDate;

    private boolean demo;

    /**
     * Number of consoles that may be connected at the same time.
     */
    private int maxConsole;

    /**
     * Number of documents that may be processed.
     */
    private int maxDocumentPerYear;

    @JsonCreator
    public LicenceInfo(@JsonProperty("activationKey") String activationKey,
                       @JsonProperty("activationDate") String activationDate,
                       @JsonProperty("expirationDate") String expirationDate,
                       @JsonProperty("demo") boolean demo,
                       @JsonProperty("maxConsole") int maxConsole,
                       @JsonProperty("maxDocumentPerYear") int maxDocumentPerYear) {
        this.activationKey = activationKey;
        this.activationDate = activationDate;
        this.expirationDate = expirationDate;
        this.demo = demo;
        this.maxConsole = maxConsole;
        this.maxDocumentPerYear = maxDocumentPerYear;
    }

    /**
     * A licence is valid on a day when it has a key and the day is within its activation and
     * expiration dates. A licence lacking one of them is not valid.
     */
    public boolean checkIsValid(Date day) {
        if (activationKey == null || activationKey.trim().isEmpty()) {
            return false;
        }
        Date activation = parseDate(activationDate);
        Date expiration = parseDate(expirationDate);
        if (activation == null || expiration == null) {
            return false;
        }
        String dayString = new SimpleDateFormat(DATE_FORMAT).format(day);
        Date dayOnly = parseDate(dayString);
        return !dayOnly.before(activation) && !dayOnly.after(expiration);
    }

    /**
     * @return the date, or null if it is not a date dd/MM/yyyy
     */
    static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getActivationKey() {
        return activationKey;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public boolean isDemo() {
        return demo;
    }

    public int getMaxConsole() {
        return maxConsole;
    }

    public int getMaxDocumentPerYear() {
        return maxDocumentPerYear;
    }
}
