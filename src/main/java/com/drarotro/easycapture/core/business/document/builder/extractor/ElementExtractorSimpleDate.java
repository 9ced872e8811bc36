/*
 * Converts date text found by the inherited regex extraction into the server date format,
 * rewriting each value's text in place. When American format is on, each value is first tried with
 * its first two two-digit fields swapped into day.month.year order. formatDateString then takes
 * the input pattern from the first matching date regex in the manager and tries a strict parse
 * under French, English, US, Italian and German, in that order. If none parses, it falls back to
 * reading a month name, a trailing year and a leading day. Text that still cannot be read is kept
 * unchanged.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.Constant;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses are told apart in JSON by a "type" property that holds the type name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")

/**
 *
 * si on a une date mal formé genre 04/-21 on laisse la chaine tel quel
 * si on a une date totalement fausse genre des espaces on laisse la chaine tel quel
 *
 */

public class ElementExtractorSimpleDate extends AElementExtractorRegex {
    /**
     * Never null: when no locale is configured, the constructor stores the JVM default locale.
     */
    public final Locale locale;
    /**
     * When true, each value is first tried with its first two number fields swapped. Date regex
     * formats that begin with a month or a year are also accepted on the first lookup.
     */
    public boolean enabledAmericanFormat;

    @JsonCreator
    public ElementExtractorSimpleDate(@JsonProperty("name")String name, @JsonProperty("locale")Locale locale,
                                      @JsonProperty("zoneExtractorInfo")ZoneExtractorInfo zoneExtractorInfo, @JsonProperty("enabledAmericanFormat") boolean enabledAmericanFormat,
                                      @JsonProperty("regexManager") OBRegexManager regexManager)
    {
        super(name, regexManager, zoneExtractorInfo);
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.enabledAmericanFormat = enabledAmericanFormat;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DocElements extract(RPage rpage, ExtendedZoneSearch searchMode) {
        // The values come from the parent class's regex matching; only their text is rewritten
        // below.
        DocElements res = super.extract(rpage, searchMode);
        for (Value val : res.elements) {
            String formattedSource = val.text;
            if (enabledAmericanFormat) {
                // Groups 2 and 3 are the first two two-digit fields and group 4 is the year, so
                // the replacement swaps the first two fields: 12/25/2021 becomes 25.12.2021, and
                // 03-04-21 becomes 04.03.21.
                Pattern p = Pattern.compile("((\\d{2})[\\/\\-\\.\\s](\\d{2})[\\/\\-\\.\\s](\\d{4}|\\d{2}))");
                Matcher m = p.matcher(val.text);
                formattedSource = m.replaceAll("$3.$2.$4");
            }

            String newValue = formatDateString(formattedSource);
            // formatDateString returns its input unchanged when nothing parses, so equality here
            // means the swapped text failed and the original text is formatted instead.
            if (newValue.equals(formattedSource) && enabledAmericanFormat) {
                formattedSource = val.text;
                newValue = formatDateString(formattedSource);
            }

            val.text = newValue;
        }

        return res;
    }

    public String formatDateString(String beginDate) {
        // A null result means no date regex matched under the current rule. The second lookup also
        // accepts formats that start with a month or a year, so those formats are still reached
        // when American format is off.
        String dateFormat = determineDateFormat(beginDate, enabledAmericanFormat);
        if (dateFormat == null) {
            dateFormat = determineDateFormat(beginDate, true);
        }
        if (dateFormat != null) {

            List<Locale> listFormat = new ArrayList<>();
            listFormat.add(Locale.FRENCH);
            listFormat.add(Locale.ENGLISH);
            listFormat.add(Locale.US);
            listFormat.add(Locale.ITALIAN);
            listFormat.add(Locale.GERMAN);

            // The first locale whose strict parse succeeds decides the result, so a month name
            // readable in several languages is read with the earliest locale in the list.
            for (Locale inLocal : listFormat) {
                try {
                    return formatDateString(beginDate, inLocal, dateFormat, Constant.DATE_FORMAT_SERVEUR);
                } catch (ParseException e) {
                }
            }

            // Reached only after every strict parse has failed. This fallback ignores the matched
            // format and rebuilds the date from a month name and digits.
            for (Locale inLocal : listFormat) {
                try {
                    return formatDateStringLastChance(beginDate, inLocal, Constant.DATE_FORMAT_SERVEUR);
                } catch (ParseException | OBException e) {
                }
            }
        }
        // Unmatched or unparsable text comes back as is, which extract relies on to detect
        // failure.
        return beginDate;
    }

    private String determineDateFormat(String dateString, boolean pAcceptAmericanFormat) {
        // Regexes are checked in the manager's list order and the first allowed match decides, so
        // list order sets priority between overlapping patterns.
        for (AOBRegex regex : getRegexManager().getRegexList()) {
            Pattern regexp = regex.getPatternCompiled();
            if (regexp != null && regex instanceof OBRegexDate) {
                // Matching runs on the lowercased text, so the patterns see month names in
                // lowercase.
                Matcher matcher = regexp.matcher(dateString.toLowerCase());
                if (matcher.find()) {
                    OBRegexDate regexDate = (OBRegexDate) regex;
                    // formats starting with the month or the year are only accepted when American format is allowed
                    if ((pAcceptAmericanFormat) || (!regexDate.getFormat().startsWith("M") && !regexDate.getFormat().startsWith("y"))) {
                        return regexDate.getFormat();
                    }
                }
            }
        }
        return null;
    }

    private String formatDateString(String pBeginDate, Locale localIn, String pFormatIn, String dateFormatOut)
            throws ParseException {
        Date date = null;
        // The first attempt strips spaces from both the format and the text, so 12 / 03 / 2021 is
        // read as 12/03/2021. If that attempt fails, the unstripped pair is tried.
        String formatIn = pFormatIn != null ? pFormatIn.replaceAll(" ", "") : null;
        String beginDate = pBeginDate != null ? pBeginDate.replaceAll(" ", "") : null;
        try {
            date = formatToDate(beginDate, localIn, formatIn);
        } catch (Exception e) {
            try {
                date = formatToDate(pBeginDate, localIn, pFormatIn);
            } catch (Exception e1) {

            }
        }
        if (date == null) {
            throw new ParseException("Unparsable Date", 0);
        }
        // Output is formatted with the default locale, not the locale used for parsing.
        DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);
        return dateFormatterOut.format(date);
    }

    private Date formatToDate(String beginDate, Locale localIn, String formatIn) throws ParseException {
        DateFormat dateFormatterIn = new SimpleDateFormat(formatIn, localIn);
        // Non-lenient parsing rejects impossible fields such as 31.02.2021 instead of rolling them
        // into March. DateFormat.parse still accepts text that follows a parsed prefix.
        dateFormatterIn.setLenient(false);
        return (dateFormatterIn.parse(beginDate));
    }

    private String formatDateStringLastChance(String beginDate, Locale localIn, String dateFormatOut) throws ParseException, OBException {
        int m = -1;
        // Both the text and each month name are lowercased and stripped of accents, so fevrier
        // matches février.
        String formattedSource = DataUtil.removeDiacritics(beginDate.toLowerCase());
        DateFormatSymbols symbols = new DateFormatSymbols(localIn);
        // Only the twelve real month names are checked. If several are contained in the text, the
        // last index wins.
        for (int i = 0; i < 12; i++) {
            String monthWithoutDiacritic = DataUtil.removeDiacritics(symbols.getMonths()[i].toLowerCase());
            if (formattedSource.contains(monthWithoutDiacritic)) {
                m = i;
            }
        }
        if (m < 0) {
            throw new OBException ("Can not find month in given date");
        }
        // Scanning backwards from the end, digits are collected and spaces skipped until the first
        // other character, so 12 mars 2021 yields 2021.
        int i = formattedSource.length()-1;
        boolean continueSearchYear = true;
        StringBuilder strYear = new StringBuilder();
        while (i>= 0 && continueSearchYear) {
            Character val = formattedSource.charAt(i);
            // check if this char is a number
            boolean isInteger = false;
            try {
                Integer intVal = Integer.parseInt(val.toString());
                if ((intVal >= 0) && (intVal <= 9)) {
                    strYear.insert(0, val);
                    isInteger = true;
                }
            } catch (NumberFormatException nfe) {
            }
            if (!isInteger && val != ' ') {
                continueSearchYear = false;
            }
            i--;
        }
        if (strYear.toString().isEmpty()) {
            throw new OBException("Can not find year in given date");
        }
        int y = DataUtil.parseStringAmountToDouble(strYear.toString()).intValue();
        // Two-digit years pivot at 50: 21 becomes 2021 and 87 becomes 1987. Years with three or
        // more digits are kept as they are.
        if (y < 100) {
            if (y < 50) {
                y += 2000;
            } else {
                y += 1900;
            }
        }
        int d = getlastChanceDay(formattedSource);
        // GregorianCalendar takes a zero-based month, which matches the index into the month-name
        // array.
        GregorianCalendar formattedDate = new GregorianCalendar(y, m, d);
        DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);
        return dateFormatterOut.format(formattedDate.getTime());
    }

    /**
     * Mirrors the year scan but starts at the beginning of the text: leading digits and spaces
     * form the day, so 5 mars 2021 yields 5. Text that starts with a letter gets the default day
     * 1.
     */
    private int getlastChanceDay(String formattedSource) {
        int i = 0;
        boolean continueSearchDay = true;
        StringBuilder strDay = new StringBuilder();
        while (i < formattedSource.length() && continueSearchDay) {
            Character val = formattedSource.charAt(i);
            boolean isInteger = false;
            try {
                Integer intVal = Integer.parseInt(val.toString());
                if ((intVal >= 0) && (intVal <= 9)) {
                    strDay.append(val);
                    isInteger = true;
                }
            } catch (NumberFormatException nfe) {
            }
            if (!isInteger && val != ' ') {
                continueSearchDay = false;
            }
            i++;
        }
        if (strDay.length()>0) {
            return DataUtil.parseStringAmountToDouble(strDay.toString()).intValue();
        }
        return 1;
    }

    @Override
    public boolean isValueValid(String pValue) {
        return true;
    }
}
