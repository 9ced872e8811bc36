/*
 * Collects static helpers: buffering a stream, normalizing amount strings and comparing or
 * rounding doubles, SHA-1 hex digests, cleaning identifier and path strings, scaling percentage
 * rectangles to page coordinates, escaping regex text, strict date parsing and accent stripping.
 * Tolerance and machine identity come from the SharedVariables singleton; the other helpers work
 * only on their arguments.
 */
package com.drarotro.common.utils;

import com.drarotro.common.SharedVariables;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.output.ByteArrayOutputStream;

import play.Logger;

public class DataUtil
{

    private DataUtil()
    {
    }

    /**
     * Reads base to its end into memory and returns a new stream over those bytes; base is left
     * consumed and open, and any read error yields null instead of an exception.
     */
    public static InputStream cloneInputStream(InputStream base)
    {
        InputStream result;
        try
        {

            try (ByteArrayOutputStream baos = new ByteArrayOutputStream())
            {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = base.read(buffer)) > -1)
                {
                    baos.write(buffer, 0, len);
                }
                baos.flush();

                result = new ByteArrayInputStream(baos.toByteArray());
            }
        }
        catch (Exception e1)
        {
            result = null;
        }
        return result;
    }

    /**
     * Keeps the sign, so "-12,50" becomes "-12.50" and then -12.5; input with no digits gives an
     * empty string, which parseDouble rejects, so the result is null.
     */
    public static Double parseStringAmountToDouble(String pAmount)
    {
        try
        {
            return Double.parseDouble(parseStringAmountWithSign(pAmount));
        }
        catch (NumberFormatException n)
        {

            return null;
        }
    }

    public static String parseStringAmount(String pAmount)
    {
        return parseStringAmount(pAmount, '.');
    }

    public static String parseStringAmountWithSign(String pAmount)
    {
        return parseStringAmount(pAmount, '.', true);
    }

    public static String parseStringAmount(String pAmount, char pDecimalSeparator)
    {
        return parseStringAmount(pAmount, pDecimalSeparator, false);
    }

    private static String parseStringAmount(String pAmount, char pDecimalSeparator, boolean keepSign)
    {
        return parseStringAmount(pAmount, pDecimalSeparator, keepSign, Arrays.asList('.', ','));
    }

    /**
     * Scans from the right, keeping every digit; only the rightmost input separator becomes
     * pOutSeparator, and every other character is dropped. A '-' marks the value negative, but any
     * digit to its left clears the mark, so only a minus before all digits counts. Example:
     * "-1.234,56" with '.' as output keeps 6 and 5, turns ',' into '.', drops the '.' further left
     * and yields "1234.56", or "-1234.56" when keepSign is set.
     */
    public static String parseStringAmount(String pAmount, char pOutSeparator, boolean keepSign, List<Character> pInputSeparators)
    {
        StringBuilder parsedAmount = new StringBuilder();
        boolean negativeValue = false;
        boolean foundSeparator = false;
        for (int i = pAmount.length() - 1; i >= 0; i--)
        {
            char val = pAmount.charAt(i);
            if (Character.isDigit(val))
            {
                parsedAmount.insert(0, val);
                negativeValue = false;
            }
            else if (val == '-')
                negativeValue = true;
            else if (!foundSeparator && (isSeparator(val, pInputSeparators)))
            {
                parsedAmount.insert(0, pOutSeparator);
                foundSeparator = true;
            }
        }
        if (keepSign && negativeValue)
            parsedAmount.insert(0, "-");
        return parsedAmount.toString();
    }

    private static boolean isSeparator(char pChar, List<Character> pInputSeparators)
    {
        // A null list means no character counts as a separator.
        if (pInputSeparators == null)
            return false;
        for (Character separator : pInputSeparators)
        {
            if (pChar == separator)
                return true;
        }
        return false;
    }

    public static boolean almostEqual(double a, double b, double eps)
    {
        // Strict comparison: a difference exactly equal to eps does not count as equal.
        return Math.abs(a - b) < eps;
    }

    public static boolean amountAlmostEqual(double a, double b)
    {
        return almostEqual(a, b, SharedVariables.getInstance().getDecimalAcceptableGap());
    }

    public static boolean almostZero(double a)
    {
        return amountAlmostEqual(a, 0);
    }

    public static boolean almostZero(double a, double eps)
    {
        return almostEqual(a, 0, eps);
    }

    public static double amountRounded(double amount, int decimals)
    {
        try
        {
            // NaN and infinities cannot become a BigDecimal, so they are returned unchanged.
            if (!Double.isInfinite(amount) && !Double.isNaN(amount))
            {
                // valueOf goes through the double's shortest decimal string, so 2.675 rounds to
                // 2.68 with HALF_UP rather than following its binary value.
                BigDecimal bd = BigDecimal.valueOf(amount);
                bd = bd.setScale(decimals, RoundingMode.HALF_UP);
                return bd.doubleValue();
            }
        }
        catch (NumberFormatException e)
        {
            Logger.warn("Can not round amount :" + amount + " on " + decimals + "decimals", e);
        }
        return amount;
    }

    public static String getMachineID()
    {
        return SharedVariables.getInstance().getUidcomputer();
    }

    public static String generateSHA1String(String key)
    {
        try
        {
            // Hashes the UTF-8 bytes and returns 40 lowercase hex characters; an empty string
            // signals failure.
            return generateSHA1FromBytes(key.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.error("Can not generate checksum from strange bytes chain", e);
            return "";
        }
    }

    public static byte[] generateSHA1(byte[] key)
    {
        byte[] cle = null;
        try
        {
            MessageDigest cript = MessageDigest.getInstance("SHA-1");
            cript.reset();
            cript.update(key);
            cle = cript.digest();
            return cle;
        }
        catch (Exception e)
        {
            Logger.error("Can not generate checksum", e);
            // An empty array makes generateSHA1FromBytes return an empty string.
            return new byte[0];
        }
    }

    public static String generateSHA1FromBytes(byte[] key)
    {
        return new String(Hex.encodeHex(generateSHA1(key)));
    }

    private static String cleanString(String parameter)
    {
        if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter))
        {
            return "";
        }

        // Removes parentheses, whitespace and hyphens, so "(01) 23-45" becomes "012345".
        return parameter.replaceAll("([\\(\\)\\s\\-])", "");
    }

    public static String cleanWithDotString(String parameter)
    {
        if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter))
        {
            return "";
        }

        return cleanString(parameter).replaceAll("\\.", "");
    }

    public static String cleanPath(String parameter)
    {
        if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter))
        {
            return "";
        }
        return parameter.replace("\\", "/");
    }

    public static Rectangle percentageToFixedValues(Rectangle custom, Rectangle baseRDocument)
    {
        if (custom != null)
        {
            // custom holds percentages of baseRDocument's x2 and y2, used as width and height; the
            // base's x1 and y1 are ignored. Example: custom x1 = 10 with base x2 = 2000 gives 200.
            double x1 = custom.getX1() * baseRDocument.getX2() / 100;
            double x2 = custom.getX2() * baseRDocument.getX2() / 100;
            double y1 = custom.getY1() * baseRDocument.getY2() / 100;
            double y2 = custom.getY2() * baseRDocument.getY2() / 100;
            return new Rectangle(x1, y1, x2, y2);
        }
        return null;
    }

    public static String escapeForRegex(String textRegex)
    {
        // Prefixes each listed regex metacharacter, plus the zero-width characters U+200C and
        // U+200B, with two backslashes, since each escaped backslash pair in the replacement
        // produces one literal backslash; "a.b" becomes a\\.b.
        return textRegex.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\u200c\u200b\\?\\*\\+\\.\\>]", "\\\\\\\\$0");
    }

    public static GregorianCalendar parseJsonDateParameter(String pSDate) throws ParseException
    {
        if (pSDate != null && !pSDate.isEmpty())
        {
            SimpleDateFormat fromFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            // Strict parsing rejects impossible dates such as 31-02-2020 with a ParseException
            // instead of rolling them over; null or empty input returns null.
            fromFormat.setLenient(false);
            Date date = fromFormat.parse(pSDate);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return calendar;
        }
        return null;
    }

    public static String removeDiacritics(String in)
    {
        // NFD splits an accented letter into its base letter and a combining mark, and the mark is
        // then dropped with every other non-ASCII character, so "é" becomes "e" while characters
        // with no ASCII base disappear.
        return Normalizer.normalize(in, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public static String formatJsonValue(String value)
    {
        // Only backslashes are doubled; no other character is escaped.
        return value.replace("\\", "\\\\");
    }
}
