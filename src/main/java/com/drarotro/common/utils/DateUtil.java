/*
 * Converts between date strings and Dates, using Constant.DATE_FORMAT_SERVEUR as the input pattern
 * and always parsing strictly.
 */
package com.drarotro.common.utils;

import com.drarotro.common.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{
    private DateUtil()
    {

    }

    public static String format(String pdate, String pDateFormat)
    {
        // If pdate does not match the server pattern, it is returned unchanged rather than
        // reformatted.
        Date date = formatStringToDate(pdate);
        if (date != null)
            return format(date, pDateFormat);
        return pdate;
    }

    public static Date formatStringToDate(String pdate)
    {

        // With lenient parsing off, out-of-range fields fail the parse and give null.
        SimpleDateFormat fromFormat = new SimpleDateFormat(Constant.DATE_FORMAT_SERVEUR);
        fromFormat.setLenient(false);
        try
        {
            return fromFormat.parse(pdate);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    public static String format(Date pdate)
    {
        return format(pdate, Constant.DATE_FORMAT_SERVEUR);
    }

    private static String format(Date pdate, String pDateFormat)
    {

        // A null or empty pattern falls back to Date.toString instead of failing.
        if (pDateFormat == null || pDateFormat.isEmpty())
            return pdate.toString();
        SimpleDateFormat toFormat = new SimpleDateFormat(pDateFormat);
        toFormat.setLenient(false);
        return toFormat.format(pdate);
    }
}
