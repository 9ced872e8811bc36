package com.drarotro.easycapture.core.business.document.helper.regex;

import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;

import java.util.Arrays;

/**
 * Expressions régulières préconfigurées des extracteurs d'éléments par défaut.
 * <p>
 * Every pattern puts the value in capture group 1. A higher priority level is tried first, and
 * the first level that finds a value on the page wins.
 */
public class RegexPatternPreConf {

    private RegexPatternPreConf() {
    }

    // Start and end of a number: not inside another number, date or amount
    private static final String NUMBER_START = "(?<![\\d.,/])";
    private static final String NUMBER_END = "(?![.,]?\\d)";

    /**
     * Numéros de téléphone : français (+33 1 23 45 67 89, 01.23.45.67.89) puis internationaux.
     */
    public static final OBRegexManager PHONE_NUMBER_REGEXPS = manager(
            new OBRegex("(?<![\\d+])((?:\\+33\\s?(?:\\(0\\)\\s?)?|0)[1-9](?:[\\s.\\-]?\\d{2}){4})(?!\\d)", 1),
            new OBRegex("(?<![\\d+])(\\+\\d{2,3}[\\s.\\-]?\\d{1,4}(?:[\\s.\\-]?\\d{2,4}){2,4})(?!\\d)", 0));

    /**
     * Numéros de TVA intracommunautaires : FR12 345 678 901, DE123456789...
     */
    public static final OBRegexManager VAT_NUMBER_REGEXPS = manager(
            new OBRegex("\\b(FR\\s?[0-9A-Z]{2}\\s?\\d{3}\\s?\\d{3}\\s?\\d{3})\\b", 1),
            new OBRegex("\\b((?:AT|BE|BG|CY|CZ|DE|DK|EE|EL|ES|FI|GB|HR|HU|IE|IT|LT|LU|LV|MT|NL|PL|PT|RO|SE|SI|SK)\\s?[0-9A-Z]{8,12})\\b", 0));

    /**
     * Montants avec une ou deux décimales : 120.00, 1 234,56, 1.234,56, -20,5. The one-decimal
     * form is also what a deduced amount looks like (100.0).
     */
    public static final OBRegexManager DECIMAL_CAPT = manager(
            new OBRegex(NUMBER_START + "(-?\\d{1,3}(?:[ .,']\\d{3})+[.,]\\d{1,2}|-?\\d+[.,]\\d{1,2})" + NUMBER_END, 0));

    /**
     * Taux de TVA : 20 %, 5,5%, 20.00 % first; without a percent sign (20.0, 5,50) only when the
     * page holds no rate with one.
     */
    public static final OBRegexManager VAT_RATE_PATTERN = manager(
            new OBRegex(NUMBER_START + "(\\d{1,2}(?:[.,]\\d{1,2})?)\\s?%", 1),
            new OBRegex(NUMBER_START + "(\\d{1,2}[.,]\\d{1,2})" + NUMBER_END, 0));

    // Month names and their abbreviations, French and English
    private static final String MONTHS = "(?:janv?|f[ée]vr?|feb|mars?|avr|apr|mai|may|juin|june?|juil|july?|ao[uû]t?|aug|sept?|oct|nov|d[ée]c)[a-zéû]*\\.?";

    /**
     * Dates et leur format. The patterns also match the lower-cased text, since the format of a
     * value is chosen on it. Formats starting with M or y are used only for American dates or
     * when no other format fits.
     */
    public static final OBRegexManager DATE_FORMAT_REGEXPS = manager(
            new OBRegexDate(NUMBER_START + "(\\d{1,2}/\\d{1,2}/\\d{4})(?!\\d)", 0, "dd/MM/yyyy"),
            new OBRegexDate(NUMBER_START + "(\\d{1,2}-\\d{1,2}-\\d{4})(?!\\d)", 0, "dd-MM-yyyy"),
            new OBRegexDate(NUMBER_START + "(\\d{1,2}\\.\\d{1,2}\\.\\d{4})(?!\\d)", 0, "dd.MM.yyyy"),
            new OBRegexDate(NUMBER_START + "(\\d{1,2}/\\d{1,2}/\\d{2})(?![\\d/])", 0, "dd/MM/yy"),
            new OBRegexDate(NUMBER_START + "(\\d{1,2}-\\d{1,2}-\\d{2})(?![\\d-])", 0, "dd-MM-yy"),
            new OBRegexDate(NUMBER_START + "(\\d{1,2}\\.\\d{1,2}\\.\\d{2})(?![\\d.])", 0, "dd.MM.yy"),
            new OBRegexDate("(?iu)(?<!\\d)(\\d{1,2}(?:er)?\\s+" + MONTHS + "\\s+\\d{4})(?!\\d)", 0, "dd MMMM yyyy"),
            new OBRegexDate("(?iu)\\b(" + MONTHS + "\\s+\\d{1,2},?\\s+\\d{4})(?!\\d)", 0, "MMMM dd, yyyy"),
            new OBRegexDate("(?<![\\d-])(\\d{4}-\\d{2}-\\d{2})(?![\\d-])", 0, "yyyy-MM-dd"));

    /**
     * Numéros de facture : at least three digits, with an optional prefix of up to four capitals
     * (1234, FA-2024-001, F2024/0012). Dates and amounts are not matched.
     */
    public static final OBRegexManager INVOICE_NUMBER_REGEXPS = manager(
            new OBRegex("(?<![\\w/.,\\-])([A-Z]{0,4}[\\-/]?\\d{3,}[A-Z0-9/\\-]*)" + NUMBER_END, 0));

    /**
     * Devises : symboles et codes de l'euro, du dollar et de la livre.
     */
    public static final OBRegexManager DEVISE_REGEX = manager(
            new OBRegex("(€|\\$|£)", 1),
            new OBRegex("(?i)\\b(EUR|euros?|USD|dollars?|GBP|pounds?)\\b", 0));

    /**
     * Types de document : facture, avoir et leurs traductions.
     */
    public static final OBRegexManager TYPEDOC_REGEX = manager(
            new OBRegex("(?iu)\\b(facture d'avoir|facture avoir|nota di credito|nota di accredito|nota de abono|nota de credito|credit note|stornorechnung"
                    + "|gutschrift|avoir|facture|invoice|fattura|factura|rechnung)\\b", 0));

    /**
     * Adresses de sites web.
     */
    public static final OBRegexManager URL_REGEX = manager(
            new OBRegex("(?i)\\b((?:https?://|www\\.)[\\w\\-]+(?:\\.[\\w\\-]+)+(?:/[\\w./?%&=\\-]*)?)", 0));

    /**
     * Adresses électroniques.
     */
    public static final OBRegexManager MAIL_REGEX = manager(
            new OBRegex("\\b([\\w.+\\-]+@[\\w\\-]+(?:\\.[\\w\\-]+)*\\.[A-Za-z]{2,})\\b", 0));

    /**
     * SIRET : 14 chiffres, groupés 3 3 3 5 ou non.
     */
    public static final OBRegexManager SIRET_REGEX = manager(
            new OBRegex("(?<![\\d ])(\\d{3}\\s?\\d{3}\\s?\\d{3}\\s?\\d{5})(?!\\d)", 0));

    // Forms of companies
    private static final String LEGAL_FORM = "(?:SARL|SASU|SAS|SA|EURL|SNC|SCI|SCOP|GmbH|AG|SpA|SRL|Ltd|LLC|Inc)\\.?";

    /**
     * Raisons sociales : a name of up to five capitalised words with its legal form, before or
     * after it (ACME SARL, SAS Dupont et Fils).
     */
    public static final OBRegexManager CORPORATE_NAME_INDEX = manager(
            new OBRegex("\\b((?:[A-Z0-9][\\w&'.\\-]*\\s+){1,5}" + LEGAL_FORM + ")(?!\\w)", 1),
            new OBRegex("\\b(" + LEGAL_FORM + "(?:\\s+[A-Z0-9][\\w&'.\\-]*){1,5})", 0));

    private static OBRegexManager manager(AOBRegex... regexps) {
        return new OBRegexManager(Arrays.asList(regexps));
    }
}
