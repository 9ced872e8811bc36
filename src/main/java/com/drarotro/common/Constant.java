package com.drarotro.common;

/**
 * This class has a list of static Constant that will of course never changes
 * even after update.
 */
public final class Constant {

    /**
     * Phone number
     */
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    /**
     * VAT number
     */
    public static final String VAT_NUMBER = "VAT_NUMBER";
    /**
     * Pattern for All decimal
     */
    public static final String DECIMAL = "DECIMAL";
    /**
     * Pattern for VAT Rate
     */
    public static final String VAT_RATE_PATTERN = "VAT_RATE_PATTERN";
    /**
     * Pattern for Date under any format.
     */
    public static final String DATE_ELEMENT = "DATE_ELEMENT";

// <editor-fold defaultstate="collapsed" desc="Element Constant List">
    /**
     * Here there is a list of all inner field element use by the application
     * Field element are internal representation of a key value.
     */
    public static final String PHONE_ELEMENT_MARKER = "PHONE_ELEMENT_MARKER";
    public static final String SERVICE_INDEX_ELEMENT_MARKER = "SERVICE_INDEX_ELEMENT_MARKER";
    public static final String FAX_ELEMENT_MARKER = "FAX_ELEMENT_MARKER";
    public static final String DATE_ELEMENT_MARKER = "DATE_ELEMENT_MARKER";
    public static final String DUE_DATE_ELEMENT_MARKER = "DUE_DATE_ELEMENT_MARKER";
    public static final String INVOICE_NUMBER_ELEMENT_MARKER = "INVOICE_NUMBER_ELEMENT_MARKER";
    public static final String INVOICE_NUMBER_ELEMENT = "INVOICE_NUMBER_ELEMENT";
    public static final String NUM_ENGAGEMENT_ELEMENT_MARKER = "NUM_ENGAGEMENT_ELEMENT_MARKER";
    public static final String EMPTY_MARKER = "EMPTY_MARKER";
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Index Constant List">
    /**
     * Here there is a list of all inner field Position use by the application
     * Field Position are internal representation of a other triplet.
     */
    public static final String TRIPLET_GROUP_INDEX = "TRIPLET_GROUP_INDEX";
    public static final String NUM_ENGAGEMENT_INDEX = "NUM_ENGAGEMENT_INDEX";
    public static final String BUDGET_INDEX = "BUDGET_INDEX";
    public static final String PROCEDURE_INDEX = "PROCEDURE_INDEX";
    public static final String SERVICE_INDEX = "SERVICE_INDEX";
    public static final String DEVISE_INDEX = "DEVISE_INDEX";
    public static final String DEVISE_INDEX_ELEMENT_MARKER = "DEVISE_INDEX_ELEMENT_MARKER";
    public static final String DEVISE_INDEX_ELEMENT = "DEVISE_INDEX_ELEMENT";
    public static final String TYPEDOC_INDEX_ELEMENT = "TYPEDOC_INDEX_ELEMENT";
    public static final String TYPEDOC_INDEX_ELEMENT_MARKER = "TYPEDOC_INDEX_ELEMENT_MARKER";
    public static final String TYPEDOC_INDEX = "TYPEDOC_INDEX";
    public static final String URL_ELEMENT = "URL_ELEMENT";
    public static final String MAIL_ELEMENT = "MAIL_ELEMENT";
    public static final String AMOUNT_EX_VAT_ELEMENT_MARKER = "AMOUNT_EX_VAT_ELEMENT_MARKER";
    public static final String VAT_RATE_ELEMENT_MARKER = "VAT_RATE_ELEMENT_MARKER";
    public static final String VAT_AMOUNT_ELEMENT_MARKER = "VAT_AMOUNT_ELEMENT_MARKER";
    public static final String AMOUNT_INCLUDING_VAT_ELEMENT_MARKER = "AMOUNT_INCLUDING_VAT_ELEMENT_MARKER";
    public static final String VAT_NUMBER_INDEX = "VAT_NUMBER_INDEX";
    public static final String FAX_INDEX = "FAX_INDEX";
    public static final String PHONE_INDEX = "PHONE_INDEX";
    // The buyer (corporate) name index is stored under "URL_INDEX" (see CORPORATE_NAME_INDEX), so
    // the URL index has a key of its own.
    public static final String URL_INDEX = "WEB_URL_INDEX";
    public static final String MAIL_INDEX = "MAIL_INDEX";
    public static final String SIRET_INDEX = "SIRET_INDEX";
    public static final String CORPORATE_NAME_INDEX = "URL_INDEX";
    public static final String KEYWORD_INDEX = "KEYWORD_INDEX";
    public static final String AMOUNT_EX_VAT_INDEX = "AMOUNT_EX_VAT_INDEX";
    public static final String VAT_AMOUNT_INDEX = "VAT_AMOUNT_INDEX";
    public static final String VAT_RATE_INDEX = "VAT_RATE_INDEX";
    public static final String AMOUNT_INCLUDING_VAT_INDEX = "AMOUNT_INCLUDING_VAT_INDEX";
    public static final String DATE_INDEX = "DATE_INDEX";
    public static final String DUE_DATE_INDEX = "DUE_DATE_INDEX";
    public static final String INVOICE_NUMBER_INDEX = "INVOICE_NUMBER_INDEX";

    public static final String BEAN_DOCUMENTNUMBER = "BEAN_DOCUMENTNUMBER";
    public static final String BEAN_HANDLINGDATE = "BEAN_HANDLINGDATE";
    public static final String BEAN_THIRDPARTNAME = "BEAN_THIRDPARTNAME";
    public static final String BEAN_BUYERNAME = "BEAN_BUYERNAME";
    public static final String BEAN_STATE = "BEAN_STATE";
    public static final String BEAN_DOCUMENTTYPE = "BEAN_DOCUMENTTYPE";
    public static final String BUYER_INDEX = "BUYER_INDEX";
    public static final String THIRDPART_INDEX = "THIRDPART_INDEX";
// </editor-fold>

    /**
     * AcceptedError parameter.
     */
    public static final double AMOUNT_INCLUDING_VAT_COMPARE_ACCEPTED_ERROR = 0.03d;
    public static final double VAT_RATE_COMPARE_ACCEPTED_ERROR = 0.15d;

    /**
     * Repository name for local storage
     */
    public static final String DB_NAME_EASYCAPTURE_BEAN = "doc-bean";

    /**
     * zone fixe variable
     */
    public static final int MAX_X_VALUE = 11;
    public static final int MAX_Y_VALUE = 2;
    public static final int ZONE_FIXE_MARGIN = 50;

    /**
     * NbRate max authorized. Concahge TVA.
     */
    public static final int NB_MAX_TVA_RATES_BL = 1;
    public static final int NB_MAX_TVA_RATES_OB = 3;

    /**
     * Actuel version of database.
     */
    public static final String DATABASE_VERSION = "Update20171031";

    /**
     * ID search for service
     */
    public static final String ID_ALL = "CAPTURE_GENERIC_CONSTANT";

    /**
     * DECIMAL_SEPARATOR
     */
    public static final char DECIMAL_SEPARATOR = '.';
    
    /**
     * User System ID for reinterpret tasks
     */
    public static final String USER_SYSTEM_REINTERPRET_ID = "SYSTEM_CAPTURE_SERVER";
    
    /**
     * Date format for application and serveur
     */
    public static final String DATE_FORMAT_SERVEUR = "dd/MM/yyyy";

    /**
     * private constructor
     */
    private Constant() {}
}
