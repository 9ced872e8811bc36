/*
 * Assembles the default capture template used to pull values out of scanned invoices: display and
 * duplicate-check index lists, then lists of DocIndexExtractor objects for invoice, supplier,
 * client and buyer fields. Each public provider rebuilds two name-keyed maps: one of element
 * extractors (keyword markers, regex, decimal and date readers) and one of ElementsCrossingFilter
 * processors. It then looks them up by string and wires each pair into a DocIndexExtractorImpl
 * with a merger, tolerance, zoning type and optional rule lists. The application branding read
 * from ConfigurationFactory decides which invoice indexes are added and how many VAT rates the
 * amount group allows. The private rule helpers tie index codes to each other through arithmetic,
 * date and zone constraints, so the codes used here must match the codes the extractors are
 * registered under.
 */
package com.drarotro.common.utils;

import com.google.inject.Inject;
import com.drarotro.common.Constant;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.business.document.builder.ExtractorZoneType;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorDecimal;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorFullText;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorNull;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductNoCollect;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstants;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstants;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ExpressionRuleComparator;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ValidationLevel;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.document.builder.sorter.VerticalHandicapOrdonner;
import com.drarotro.easycapture.core.business.document.builder.transcoder.TranscodValueVarchar;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.template.IndexToDisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import play.Logger;

/**
 * Holds no mutable state apart from the injected message source, so each call returns freshly
 * built objects and two calls never share extractor, merger or rule instances.
 */
public class ExtractorsProvider {

    /**
     * Pixel tolerances shared by the crossing filters and by several extractors. They appear both
     * directly and with offsets, e.g. BIG_ERROR_IN_PX-5 gives 35 for the invoice number, +10 gives
     * 50 for the document type and +55 gives 95 for the due date.
     */
    private static final double SMALL_ERROR_IN_PX       = 20;
    /**
     * Medium tolerance of 40 px, used as-is for the date, VAT rate, VAT amount and
     * amount-including-VAT extractors, and by the "Right+Left+BigError" and "Right+Down+BigError"
     * filters.
     */
    private static final double BIG_ERROR_IN_PX         = 40;
    /**
     * Widest tolerance of 200 px, used only by the "Right+Down+BigBigError" filter, which most
     * invoice indexes select.
     */
    private static final double BIGBIG_ERROR_IN_PX      = 200;

    /**
     * Zone bounds for topRightExtractorInfo, passed to Rectangle as X_1, Y_1, X_2, Y_2, in percent
     * of the page (the zone filter reads percentages): the address window of an A4 page.
     */
    private static final int X_1            = 40;
    private static final int Y_1            = 14;
    private static final int X_2            = 81;
    private static final int Y_2            = 29;
    
    /**
     * Resolves every display label and rule message by key, so the index names and rule texts
     * produced here follow whatever locale and bundle this instance was given; the static
     * providers do not use it.
     */
    private final MessagesI18n messagesI18n;
    
    /**
     * Guice supplies the message source; there is no other constructor, so instances are expected
     * to come from the injector or be built with an explicit MessagesI18n.
     */
    @Inject
    public ExtractorsProvider(MessagesI18n messagesI18n){
        this.messagesI18n = messagesI18n;
    }
    
    /**
     * Methode statique
     * construire l'index à afficher par défaut
     */
    public static List<IndexToDisplay> provideEmptyIndexToDisplay() {
        // Returns a new mutable list on every call, so a caller may reorder or extend it without
        // affecting later calls. All seven entries are flagged true and numbered 0 to 6 in
        // insertion order.
        List<IndexToDisplay> indexes = new ArrayList<>();

                // displayed // code
        indexes.add(new IndexToDisplay(0, true, "BEAN_DOCUMENTNUMBER"));
        indexes.add(new IndexToDisplay(1, true, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(2, true, "BEAN_DOCUMENTTYPE"));
        indexes.add(new IndexToDisplay(3, true, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(4, true, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(5, true, "BEAN_NBPAGE"));
        indexes.add(new IndexToDisplay(6, true, "BEAN_FILENAME"));
        return indexes;
    }


    /**
     * Fuller display layout that mixes bean fields with the index codes registered by the
     * extractor providers below (DATE_INDEX, INVOICE_NUMBER_INDEX, the VAT triplet and so on). The
     * string codes must match those extractor names exactly for a column to find its value.
     */
    public static List<IndexToDisplay> provideIndexToDisplay() {
        List<IndexToDisplay> indexes = new ArrayList<>();

                    // displayed // code
        indexes.add(new IndexToDisplay(0, true, "BEAN_DOCUMENTNUMBER"));
        // Entries whose second argument is false are still listed, so they keep a position but,
        // per the column comment above, are not displayed by default; here that applies to the
        // buyer name, document type code, due date, VAT rate, VAT amount, triplet group and
        // currency.
        indexes.add(new IndexToDisplay(1, false, "BEAN_BUYERNAME"));
        indexes.add(new IndexToDisplay(2, true, "BEAN_HANDLINGDATE"));
        indexes.add(new IndexToDisplay(3, true, "BEAN_THIRDPARTNAME"));
        indexes.add(new IndexToDisplay(4, false, "TYPEDOC_INDEX"));
        indexes.add(new IndexToDisplay(5, true, "DATE_INDEX"));
        indexes.add(new IndexToDisplay(6, false, "DUE_DATE_INDEX"));
        indexes.add(new IndexToDisplay(7, true, "INVOICE_NUMBER_INDEX"));
        indexes.add(new IndexToDisplay(8, true, "AMOUNT_EX_VAT_INDEX"));
        indexes.add(new IndexToDisplay(9, false, "VAT_RATE_INDEX"));
        indexes.add(new IndexToDisplay(10, false, "VAT_AMOUNT_INDEX"));
        indexes.add(new IndexToDisplay(10, false, "TRIPLET_GROUP_INDEX"));
        indexes.add(new IndexToDisplay(11, true, "AMOUNT_INCLUDING_VAT_INDEX"));
        indexes.add(new IndexToDisplay(12, false, "DEVISE_INDEX"));
        indexes.add(new IndexToDisplay(13, false, "BEAN_DOCUMENTTYPE"));
        return indexes;
    }


    /**
     * Methode statique
     * Construire l'index que le systèm doit vérifié si il n'a pas de doublons
     */
    public static List<String> provideIndexToManageControlDuplicate() {
        // The three codes listed here are all invoice indexes built in
        // provideDocIndexExtractorInvoiceIndexes, and all three are created there as mandatory; a
        // new list is returned on each call.
        List<String> indexes = new ArrayList<>();

        indexes.add("DATE_INDEX");
        indexes.add("INVOICE_NUMBER_INDEX");
        indexes.add("AMOUNT_INCLUDING_VAT_INDEX");
        return indexes;
    }

    /**
     * Construire un fournisseur d'extratceurs d'indexes par défaut
     */
    public List<DocIndexExtractor> provideDocIndexExtractorInvoiceIndexes() {

        // Everything that can fail here is unchecked, because the method declares no exceptions;
        // the catch only logs and rethrows the same instance, so callers see the original
        // exception type.
        try {
            // Sets a JVM-wide system property on every call; the change is process-global and
            // visible to any other code that reads "file.encoding" afterwards.
            System.setProperty("file.encoding", "UTF-8");

            // Both maps are rebuilt from scratch for this call; a lookup with a name not
            // registered in provideElementExtractors or provideElementMerger yields null, and that
            // null is passed straight into the extractor constructor.
            Map<String, ElementExtractor> elemExtractors = getElementsExtractor();
            Map<String, ElementsProcessor> merger = getElementsMerges();

            // Three distinct merger strategies: the plain cartesian product serves the amount
            // including VAT, currency, document type, due date and branding-specific indexes, the
            // null-aware variant serves only DATE_INDEX, and the no-collect variant serves only
            // INVOICE_NUMBER_INDEX.
            ElementsMerger cartesianProduct = new CartesianProductMerger();
            ElementsMerger cartesianProductMergerWithNull = new CartesianProductMergerWithNull();
            ElementsMerger cartesianProductNoCollect = new CartesianProductNoCollect();
            // definir les transcodage
            ValueTranscoder deviseTranscoder = new ValueTranscoder();
            // Free values are disabled on both transcoders built here; each TranscodValueVarchar
            // pairs an output code with a semicolon-separated list of patterns, where the Java
            // inline flag (?i) makes the pattern that follows case-insensitive.
            deviseTranscoder.setAllowFreeValue(false);
            deviseTranscoder.add(new TranscodValueVarchar("EUR", "(?i)EUR;€;(?i)euro;(?i)euros"));
            // The dollar sign is escaped because an unescaped "$" is the end-of-input anchor in
            // Java regular expressions and would not match the currency symbol.
            deviseTranscoder.add(new TranscodValueVarchar("USD", "\\$;(?i)dollar;(?i)USD;(?i)dollars"));
            deviseTranscoder.add(new TranscodValueVarchar("GBP", "£;(?i)GBP;(?i)pound;(?i)pounds"));
            // Marks entry 0 as the default, which is the EUR mapping only because it was added
            // first; reordering the add calls above changes which currency becomes the default.
            deviseTranscoder.getTranscodValues().get(0).setDefaultValue(true);

            // The output values of this transcoder come from the message bundle, so the stored
            // document type text depends on the configured locale, while the recognised patterns
            // (French, Italian, Spanish, German and English words) stay fixed.
            ValueTranscoder typeDocTranscoder = new ValueTranscoder();
            typeDocTranscoder.setAllowFreeValue(false);
            typeDocTranscoder.add(new TranscodValueVarchar(messagesI18n.getMessage("index.template.type.value.invoice"), "(?i)facture;(?i)doit;(?i)invoice;(?i)fattura;(?i)factura;(?i)rechnung;(?i)conto"));
            typeDocTranscoder.add(new TranscodValueVarchar(messagesI18n.getMessage("index.template.type.value.creditnote"),
                    "(?i)avoir;(?i)facture d'avoir;(?i)facture avoir;(?i)nota di credito;(?i)nota de abono;(?i)abono;(?i)nota di accredito;(?i)nota de credito;(?i)credito;(?i)stornorechnung;(?i)guthaben;(?i)Gutschrift;(?i)credit note;(?i)credit"));


            // Activer la suppression automatique des espaces après la reconnaissance
            boolean removeSpace = false;
            // indiquer les index activées et mandatoires
            boolean isActived = true;
            // These locals are passed positionally to every DocIndexExtractorImpl below; the
            // branding-specific indexes pass their negations, so they are created inactive,
            // non-mandatory and, except NUM_ENGAGEMENT_INDEX, not captured.
            boolean isMandatory = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;

            // Order of the returned list: the amount triplet group first, then amount including
            // VAT, date and invoice number, then either the branding-specific block or the
            // currency, document type and due date block; the two branding conditions are exact
            // opposites, so exactly one block is appended.
            ArrayList<DocIndexExtractor> returnList = new ArrayList<>();
            // getAmountGroup reads the branding setting again and rebuilds its own extractor and
            // merger maps, so the group's extractors are separate instances from the ones looked
            // up in this method.
            returnList.add(getAmountGroup());
            //**********************************************************
            // Le ttc
            returnList.add(new DocIndexExtractorImpl("AMOUNT_INCLUDING_VAT_INDEX", messagesI18n.getMessage("index.template.name.amount_including_vat"), elemExtractors.get("AMOUNT_INCLUDING_VAT_ELEMENT_MARKER"),
                    elemExtractors.get("DECIMAL"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, BIG_ERROR_IN_PX,
                    DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null,
                    isCaptured, getCalculationRuleAmountIncludingVAT(), getZoneRuleAmountIncludingVAT(), null));
            //**********************************************************
            // La DATE
            returnList.add(new DocIndexExtractorImpl("DATE_INDEX", messagesI18n.getMessage("index.template.name.date"), elemExtractors.get("DATE_ELEMENT_MARKER"),
                    elemExtractors.get("DATE_ELEMENT"), cartesianProductMergerWithNull, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory,
                    BIG_ERROR_IN_PX, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DATE, null, isCaptured,
                    getDateRuleExpressions(), null, null));
            //**********************************************************
            // Le numéro de la facture
            returnList.add(new DocIndexExtractorImpl("INVOICE_NUMBER_INDEX", messagesI18n.getMessage("index.template.name.invoice_number"), elemExtractors.get("INVOICE_NUMBER_ELEMENT_MARKER"),
                    elemExtractors.get("INVOICE_NUMBER_ELEMENT"), cartesianProductNoCollect, Collections.singletonList(merger.get("Right+Down+VerticalHandicap")), removeSpace, isActived,
                    isMandatory, (BIG_ERROR_IN_PX-5), DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR,
                    null, isCaptured, null, null, null));

            //**********************************************************
            // index spécifiques à ce branding
            if( ConfigurationFactory.getInstance().getConfiguration().getString(Configuration.KEY_APPLICATION_BRANDING).equals("Berger-Levrault") ){
                // Reached only when the configured branding string equals the specific value
                // tested above. SERVICE_INDEX gets a marker extractor but a null value extractor,
                // a zero tolerance, and false for the activation, mandatory and captured
                // arguments.
                returnList.add(new DocIndexExtractorImpl("SERVICE_INDEX", messagesI18n.getMessage("index.template.name.service_index"), elemExtractors.get("SERVICE_INDEX_ELEMENT_MARKER"),
                        null , cartesianProduct , Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                        DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, !isCaptured, null, null, null));

                // Reuses the regex extractor registered as INVOICE_NUMBER_ELEMENT for the value,
                // paired with its own marker keywords; unlike its neighbours in this block it is
                // passed isCaptured rather than its negation.
                returnList.add(new DocIndexExtractorImpl("NUM_ENGAGEMENT_INDEX", messagesI18n.getMessage("index.template.name.num_engagement"), elemExtractors.get("NUM_ENGAGEMENT_ELEMENT_MARKER"),
                        elemExtractors.get("INVOICE_NUMBER_ELEMENT"), cartesianProduct , Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0,
                        DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, isCaptured, null, null, null));

                // EMPTY_MARKER was built from an empty keyword list, and the value extractor is
                // null, so this index carries only its code and label with every flag false.
                returnList.add(new DocIndexExtractorImpl("BUDGET_INDEX", messagesI18n.getMessage("index.template.name.budget"), elemExtractors.get("EMPTY_MARKER"), null, cartesianProduct ,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, !isCaptured, null, null, null));

                // Same shape as BUDGET_INDEX: empty marker list, null value extractor, zero
                // tolerance and all flags false.
                returnList.add(new DocIndexExtractorImpl("PROCEDURE_INDEX", messagesI18n.getMessage("index.template.name.procedure"), elemExtractors.get("EMPTY_MARKER"), null, cartesianProduct ,
                        Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, !isActived, !isMandatory, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null, !isCaptured, null, null, null));

            }

            //**********************************************************
            // index des autres brandings
            if( !ConfigurationFactory.getInstance().getConfiguration().getString(Configuration.KEY_APPLICATION_BRANDING).equals("Berger-Levrault") ){

                // The currency
                returnList.add(new DocIndexExtractorImpl("DEVISE_INDEX", messagesI18n.getMessage("index.template.name.currency"), elemExtractors.get("DEVISE_INDEX_ELEMENT_MARKER"),
                        elemExtractors.get("DEVISE_INDEX_ELEMENT"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, 0,
                        DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, deviseTranscoder, isCaptured, null, null, null));


                // Type document
                returnList.add(new DocIndexExtractorImpl("TYPEDOC_INDEX", messagesI18n.getMessage("index.template.name.typedoc"), elemExtractors.get("TYPEDOC_INDEX_ELEMENT_MARKER"),
                        elemExtractors.get("TYPEDOC_INDEX_ELEMENT"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, (BIG_ERROR_IN_PX+10),
                        DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, typeDocTranscoder, isCaptured, null, null, null));


                // la date d'échéance
                returnList.add(new DocIndexExtractorImpl("DUE_DATE_INDEX", messagesI18n.getMessage("index.template.name.due_date"), elemExtractors.get("DUE_DATE_ELEMENT_MARKER"),
                        elemExtractors.get("DATE_ELEMENT"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, (BIG_ERROR_IN_PX+55),
                        DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalZoning, DocIndexType.DATE, null, isCaptured,
                        getDueDateRuleExpression(), getZoneRuleDueDate(), getDefaultValueDueDate()));

            }

            // The returned ArrayList is mutable and owned by the caller; nothing in this class
            // keeps a reference to it.
            return returnList;
        } catch (Exception ex) {
            // The message is logged with the exception attached before rethrowing, so a failure in
            // any nested builder (element extractors, mergers, message lookups) is logged here as
            // well as at its own catch site.
            Logger.error("Enable to build default templates invoice extractors", ex);
            throw ex;
        }
    }

    /**
     * Construire un fournisseur d'extratceurs d'indexes par défaut
     */
    public List<DocIndexExtractor> provideDocIndexExtractorSupplierIdentifier() {
        // Builds the six third-party identification extractors. The first three use keyword
        // markers plus crossing filters; mail, SIRET and keyword use ElementExtractorNull as the
        // marker with OnlyValueElementsMerger and a null processor list, so only the value pattern
        // takes part.
        try {

            // The supplier block looks up PHONE_ELEMENT_MARKER, PHONE_NUMBER, FAX_ELEMENT_MARKER,
            // VAT_AMOUNT_ELEMENT_MARKER, VAT_NUMBER, MAIL_ELEMENT and SIRET_INDEX from this map.
            Map<String, ElementExtractor> elemExtractors = getElementsExtractor();
            // Each supplier index uses a different filter: phone uses "Right+Left+BigError" (40
            // px, 3), fax "Right+SmallError" (20 px, 2) and VAT number "Right+Down+SmallError" (20
            // px, 10).
            Map<String, ElementsProcessor> merger = getElementsMerges();

            ElementsMerger cartesianProduct = new CartesianProductMerger();
            // The value-only merger is shared by the mail, SIRET and keyword extractors, which are
            // the ones built without a marker.
            ElementsMerger onlyValueMerger = new OnlyValueElementsMerger();

            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            // Every supplier index is passed false for space removal except KEYWORD_INDEX, which
            // passes !removeSpace, i.e. true.
            boolean removeSpace = false;

            // Arrays.asList returns a fixed-size list backed by the array, so callers can replace
            // elements but add or remove calls throw UnsupportedOperationException. The tolerances
            // here are literals, 40 for phone, fax and mail and 100 for VAT number, SIRET and
            // keyword.
            return Arrays.asList(
                    //**********************************************************
                    // Le numero de téléphone
                    new DocIndexExtractorImpl("PHONE_INDEX", messagesI18n.getMessage("index.template.tiers.phone"), elemExtractors.get("PHONE_ELEMENT_MARKER"),
                    elemExtractors.get("PHONE_NUMBER"), cartesianProduct, Collections.singletonList(merger.get("Right+Left+BigError")), removeSpace, isActivated, nonMandatory, 40,
                    DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null,
                    isCaptured, null, null, null),
                    //**********************************************************
                    // Le FAX du tiers
                    new DocIndexExtractorImpl("FAX_INDEX", messagesI18n.getMessage("index.template.tiers.fax"), elemExtractors.get("FAX_ELEMENT_MARKER"),
                    elemExtractors.get("PHONE_NUMBER"), cartesianProduct, Collections.singletonList(merger.get("Right+SmallError")), removeSpace, isActivated, nonMandatory, 40,
                    DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null,
                    isCaptured, null, null, null),
                    //**********************************************************
                    // Le numéro de TVA du tiers
                    new DocIndexExtractorImpl("VAT_NUMBER_INDEX", messagesI18n.getMessage("index.template.tiers.vat_number"), elemExtractors.get("VAT_AMOUNT_ELEMENT_MARKER"),
                    elemExtractors.get("VAT_NUMBER"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+SmallError")), removeSpace, isActivated, nonMandatory, 100,
                    DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null,
                    isCaptured, null, null, null),
                    //**********************************************************
                    // Le mail du tiers
                    new DocIndexExtractorImpl("MAIL_INDEX", messagesI18n.getMessage("index.template.tiers.mail"), ElementExtractorNull.getInstance(),
                    elemExtractors.get("MAIL_ELEMENT"), onlyValueMerger, null, removeSpace, isActivated, nonMandatory, 40,
                    DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null,
                    isCaptured, null, null, null),
                    //**********************************************************
                    // Le siret du tiers
                    new DocIndexExtractorImpl("SIRET_INDEX", messagesI18n.getMessage("index.template.tiers.siret"), ElementExtractorNull.getInstance(),
                    elemExtractors.get("SIRET_INDEX"), onlyValueMerger, null, removeSpace, isActivated, nonMandatory, 100,
                    DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null,
                    isCaptured, null, null, null),
                    //**********************************************************
                    // La liste des mot-clés
                    new DocIndexExtractorImpl("KEYWORD_INDEX", messagesI18n.getMessage("index.template.tiers.keyword"), ElementExtractorNull.getInstance(),
                    new ElementExtractorFullText("index.template.tiers.keyword", null), onlyValueMerger,
                    null, !removeSpace, isActivated, nonMandatory, 100, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE,
                    DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.KEYWORD, null, isCaptured, null, null, null));
        } catch (Exception ex) {
            // Logs and rethrows the original unchecked exception unchanged, so a missing message
            // key or a constructor failure still reaches the caller.
            Logger.error("Enable to build default template supplier extractors", ex);
            throw ex;
        }
    }

    /**
     * Construire un fournisseur d'extratceurs d'indexes par défaut
     */
    public List<DocIndexExtractor> provideDocIndexExtractorClientIdentifier() {
        // Builds a single KEYWORD_INDEX extractor, the same configuration as the supplier keyword
        // extractor: full-text value extraction keyed by a message key, no marker, no processors,
        // space removal on.
        try {
            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;

            ElementsMerger onlyValueMerger = new OnlyValueElementsMerger();

            // The list is fixed-size with one element. The ElementExtractorFullText is constructed
            // directly rather than taken from the shared map, so this method needs neither map.
            return Arrays.asList(
                    //**********************************************************
                    // La liste des mot-clés
                    new DocIndexExtractorImpl("KEYWORD_INDEX", messagesI18n.getMessage("index.template.tiers.keyword"), ElementExtractorNull.getInstance(),
                    new ElementExtractorFullText("index.template.tiers.keyword", null), onlyValueMerger, null, !removeSpace, isActivated,
                    nonMandatory, 100, DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning,
                    DocIndexType.KEYWORD, null, isCaptured, null, null, null));
        } catch (Exception ex) {
            Logger.error("Enable to build default template client extractors", ex);
            throw ex;
        }
    }

    /**
     * Construire un fournisseur d'extratceurs d'indexes par défaut
     */
    public List<DocIndexExtractor> provideDocIndexExtractorBuyerIdentifier() {
        // Produces one extractor whose code is URL_INDEX but whose label comes from the buyer-name
        // message; its value extractor is the one bound to the fixed upper-right page zone.
        try {
            // The whole element-extractor map is built even though only the URL_INDEX entry is
            // read.
            Map<String, ElementExtractor> elemExtractors = getElementsExtractor();

            ElementsMerger onlyValueMerger = new OnlyValueElementsMerger();
            boolean isActivated = true;
            boolean nonMandatory = false;
            boolean isCaptured = true;
            boolean removeSpace = false;

            // Collections.singletonList is immutable, so callers must copy it before adding or
            // removing extractors.
            return Collections.singletonList(
                    //**********************************************************
                    // Le nom de l'acheteur
                    new DocIndexExtractorImpl("URL_INDEX", messagesI18n.getMessage("index.template.buyer.name"), ElementExtractorNull.getInstance(),
                    elemExtractors.get("URL_INDEX"), onlyValueMerger, null, removeSpace, isActivated, nonMandatory, 40,
                    DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.VARCHAR, null,
                    isCaptured, null, null, null));
        } catch (Exception ex) {
            Logger.error("Enable to build default template buyer extractors", ex);
            throw ex;
        }
    }

    // ********************************************************************************************************
    // methode privés et statiques pour construire le modele de d'identification
    // ********************************************************************************************************
    /**
     * Construire un fournisseur d'extratcuers des éléments par défaut
     *
     * @return map des extractors par nom
     */
    private Map<String, ElementExtractor> getElementsExtractor() {

        // LinkedHashMap keeps the registration order of provideElementExtractors; if two
        // extractors report the same getName, the later one replaces the earlier under that key.
        Map<String, ElementExtractor> res = new LinkedHashMap<>();

        // Keys come from each extractor's getName, which the extractor providers above rely on
        // matching the string passed to its constructor, e.g. "DECIMAL" or "DATE_ELEMENT_MARKER".
        for (ElementExtractor elem : provideElementExtractors()) {
            res.put(elem.getName(), elem);
        }
        return res;
    }

    /**
     * Construire un fournisseur d'extrators des éléments par défaut
     */
    private List<ElementExtractor> provideElementExtractors() {

        // Extractors are appended in a fixed order that the name map above preserves; position in
        // this list carries no meaning beyond that order.
        List<ElementExtractor> res = new LinkedList<>();

        try {
            // Same process-wide property write as in the invoice provider, repeated whenever
            // element extractors are built.
            System.setProperty("file.encoding", "UTF-8");

            // pas de zone par défaut
            ZoneExtractorInfo zoneExtractorInfo = null;

            //*************************************************************************
            // Construire la zone de recherche pour les information de l'éméteur
            //*************************************************************************
            ZoneExtractorInfo topRightExtractorInfo = new ZoneExtractorInfo();
            // Only the extractor registered as URL_INDEX receives this zone; every other element
            // extractor here is given the null zoneExtractorInfo and so has no zone restriction
            // supplied.
            topRightExtractorInfo.zone = new Rectangle(X_1, Y_1, X_2, Y_2);
            // Marks the rectangle as a fixed zone, in contrast with the horizontal and vertical
            // zoning types that the DocIndexExtractorImpl instances choose.
            topRightExtractorInfo.zoneType = ExtractorZoneType.ZoneFixe;

            // construire les éléments d'extractions par type
            res.add(new ElementExtractorRegex("PHONE_NUMBER", RegexPatternPreConf.PHONE_NUMBER_REGEXPS, zoneExtractorInfo));
            // VAT_NUMBER feeds VAT_NUMBER_INDEX; PHONE_NUMBER above feeds both PHONE_INDEX and
            // FAX_INDEX, which differ only in marker and filter.
            res.add(new ElementExtractorRegex("VAT_NUMBER", RegexPatternPreConf.VAT_NUMBER_REGEXPS, zoneExtractorInfo));

            // DECIMAL is the shared value reader for the amount excluding VAT, the VAT amount and
            // the amount including VAT; VAT_RATE_PATTERN is used only for VAT_RATE_INDEX.
            res.add(new ElementExtractorDecimal("DECIMAL", RegexPatternPreConf.DECIMAL_CAPT, zoneExtractorInfo));
            // Both decimal readers take their patterns from RegexPatternPreConf; only the patterns
            // and names differ, so the two differ only in which texts they accept as numbers.
            res.add(new ElementExtractorDecimal("VAT_RATE_PATTERN", RegexPatternPreConf.VAT_RATE_PATTERN, zoneExtractorInfo));

            // construire les éléments d'extractions par date
            res.add(new ElementExtractorSimpleDate("DATE_ELEMENT", Locale.forLanguageTag("fr-FR"), zoneExtractorInfo, false, RegexPatternPreConf.DATE_FORMAT_REGEXPS));

            //construire les éléments d'extractions par marqueur text
            res.add(new ElementExtractorTextual("EMPTY_MARKER", new ArrayList<>(), null, zoneExtractorInfo));
            // Marker keyword lists are stored exactly as written, mixing case, accents and
            // punctuation; whether matching ignores case or accents is decided inside
            // ElementExtractorTextual.
            res.add(new ElementExtractorTextual("PHONE_ELEMENT_MARKER", Arrays.asList("Tél.",
                    "Téléphone",
                    "un appel",
                    "tel",
                    "Tél",
                    "Tel.",
                    "Phone",
                    "appel",
                    "Telefon",
                    "Telefono",
                    "tel",
                    "telephone",
                    "telephone no",
                    "telephone number",
                    "tel no"
            ), null, zoneExtractorInfo));
            // Used only by FAX_INDEX, together with the narrow "Right+SmallError" filter.
            res.add(new ElementExtractorTextual("FAX_ELEMENT_MARKER", Arrays.asList("Fax",
                    "télécopie",
                    "faxen",
                    "telefax"
            ), null, zoneExtractorInfo));

            // Used only by SERVICE_INDEX in the branding-specific block.
            res.add(new ElementExtractorTextual("SERVICE_INDEX_ELEMENT_MARKER", Arrays.asList("service",
                    "code service",
                    "service exécutant",
                    "service destinataire"
            ), null, zoneExtractorInfo));

            // Used only by NUM_ENGAGEMENT_INDEX, whose value comes from the invoice-number regex
            // extractor.
            res.add(new ElementExtractorTextual("NUM_ENGAGEMENT_ELEMENT_MARKER", Arrays.asList("numéro engagement",
                    "numéro bon de commande",
                    "numéro BDC",
                    "mouvement",
                    "procédure",
                    "num engagement",
                    "num bon de commande",
                    "num BDC",
                    "n° engagement",
                    "n° bon de commande",
                    "n° BDC",
                    "N° engagement",
                    "N° bon de commande",
                    "N° BDC"
            ), null, zoneExtractorInfo));

            // Some entries differ only by spacing or punctuation, such as "le " with its trailing
            // space, "Date :" and "Date:", so each spelling is kept as a separate keyword rather
            // than normalised here.
            res.add(new ElementExtractorTextual("DATE_ELEMENT_MARKER", Arrays.asList("Date",
                    ", le",
                    "du",
                    "Date :",
                    "le ",
                    "Date:", "Facture", "Date de la facture", "Date de facture", "Date facture:",
                    "data", "data documento", "data fattura",
                    "del",
                    "fattura",
                    "datum", "den",
                    "fakturadatum",
                    "invoice date", "rech datum", "rechnungs datum", "rechnungsdatum", "vom", "einsatzdatum",
                    "Emision", "Fech", "Fecha", "Fecha factura",
                    "invdate", "invoice date", "invoice datetaxpoint", "POINTDATE", "taxdate", "taxpoint", "taxpointdate"
            ), null, zoneExtractorInfo));

            // Due-date markers are paired with the same DATE_ELEMENT value reader as the invoice
            // date; the two indexes are kept apart by the marker lists and by the zone rule in
            // getZoneRuleDueDate.
            res.add(new ElementExtractorTextual("DUE_DATE_ELEMENT_MARKER", Arrays.asList("règlement le",
                    "somme à payer le",
                    "reçu le",
                    "Date d'échéance",
                    "Echéance de paiement",
                    "Echéance",
                    "avant le :",
                    "jours le",
                    "LCR au",
                    "pour le",
                    "Payée par :",
                    "échéance au",
                    "au plus tard",
                    "condizioni di pagamento",
                    "data dovuta", "dovuta", "pagamento", "scadenza", "scadenze", "scad.",
                    "pagamento", "fällig", "fàllig", "fallig", "leistungszeitraum",
                    "due date", "terms of payment",
                    "fecha de vencimiento",
                    "ultimo dia dia pago",
                    "suspension a partir del", "periodo facturacion", "payment terms"
            ), null, zoneExtractorInfo));

            // The only textual extractor built with a non-null third argument, a single phrase
            // "date de facture"; every other marker extractor passes null there.
            res.add(new ElementExtractorTextual("INVOICE_NUMBER_ELEMENT_MARKER", Arrays.asList("numéro",
                    "facture", "Facture n°", "Facture N°", "FACTURE N° :", "FACTURE", "N°", "N° :", "No.", "N° de Facture", "Numéro", "N° facture", "FACTURE N°", "N° de facture", "Facture - N°", "Facture", "Facture", "Facture numéro",
                    "facture:", "FACTURE:", "FACTURE :", "n° de facture", "NUMERO", "NUMÉRO", "num.", "Numéro de facture", "facture client n°",
                    "documento", "documento n", "documento no",
                    "estratto",
                    "fattura", "fattura n",
                    "n°documento", "n° documento", "nodocumento", "ndocumento", "num doc", "number", "numero del documento",
                    "numero documento",
                    "numero fattura",
                    "belege nr", "belegenr", "belegnr", "beleg nr", "belegnummer", "beleg nummer", "dokumentnummer", "dokument nummer", "nrno", "nr no", "nummer",
                    "nummerdatum", "nummer datum", "rechgnr", "rechg nr", "rechnr", "rech nr", "rechnung", "rechnungnr", "rechnungsnr", "rechnung nr", "rechnungnummer",
                    "rechnung-nummer", "rechnung nummer", "rechnungsnr", "rechnungs nr", "rechnungsnummer", "rechnungs nummer", "projektnummer", "nr.",
                    "factura", "no doc", "no factura", "nodefactura", "num", "numero factura", "facture n°", "factura de venta", "Número",
                    "document", "document no", "document number", "inv", "inv no", "invoice", "invoice no", "invoice number", "no", "nvoce", "reference number"
            ), Collections.singletonList("date de facture"), zoneExtractorInfo));

            // Feeds DEVISE_INDEX together with DEVISE_INDEX_ELEMENT, and the matched text then
            // passes through the currency transcoder built in the invoice provider.
            res.add(new ElementExtractorTextual("DEVISE_INDEX_ELEMENT_MARKER", Arrays.asList(
                    "Montant",
                    "Devise",
                    "Facture en",
                    "Document en",
                    "Total",
                    "dummy",
                    "währung",
                    "wahrung", "rechnungsbetrag in", "rechnungsbetrag gesamt in", "bonus in", "mehrwertsteuer in"
            ), null, zoneExtractorInfo));
            // Built with an empty keyword list, like EMPTY_MARKER, and paired with the
            // document-type regex; the invoice provider gives this index a 50 px tolerance.
            res.add(new ElementExtractorTextual("TYPEDOC_INDEX_ELEMENT_MARKER", new ArrayList<>(), null, zoneExtractorInfo));

            // construire les éléments d'extractions par expresiion régulière
            res.add(new ElementExtractorRegex("INVOICE_NUMBER_ELEMENT", RegexPatternPreConf.INVOICE_NUMBER_REGEXPS, zoneExtractorInfo));

            // The currency and document-type regex extractors below supply the raw text that the
            // transcoders map to fixed codes.
            res.add(new ElementExtractorRegex("DEVISE_INDEX_ELEMENT", RegexPatternPreConf.DEVISE_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("TYPEDOC_INDEX_ELEMENT", RegexPatternPreConf.TYPEDOC_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("URL_ELEMENT", RegexPatternPreConf.URL_REGEX, zoneExtractorInfo));
            res.add(new ElementExtractorRegex("MAIL_ELEMENT", RegexPatternPreConf.MAIL_REGEX, zoneExtractorInfo));
            // SIRET_INDEX is the name looked up for the supplier SIRET value; it is matched with a
            // value-only merger, so no marker is needed.
            res.add(new ElementExtractorRegex("SIRET_INDEX", RegexPatternPreConf.SIRET_REGEX, zoneExtractorInfo));
            // possibilité de rechercher le nom de l'éméteur dans la zone fixe en haut à droite
            res.add(new ElementExtractorRegex("URL_INDEX", RegexPatternPreConf.CORPORATE_NAME_INDEX, topRightExtractorInfo));

            // construire les éléments d'extractions par le part ou l'autre marqueurs text amount_excl_vat
            res.add(new ElementExtractorTextual("AMOUNT_EX_VAT_ELEMENT_MARKER", Arrays.asList(
                    "HT",
                    "H.T",
                    "Hors taxes",
                    "Hors TVA",
                    "Hors T.V.A",
                    "Hors T V A", "Hors TTC", "Hors T.T.C", "Total HT", "Base TVA", "Base T.V.A", "Bases TVA", "Bases T.V.A", "Sous-total", "Sous total", "NET H.T.", "Montant",
                    "debito", "imponibile", "importo netto", "totale imponibile", "vsdebito",
                    "rechnungsbetrag", "rechnungsbetrag netto", "gesamt netto", "gesamtnetto", "gesamtpreis",
                    "gesamt preis", "netto", "nettobetrag", "netto betrag", "nettoentgelt", "netto entgelt", "nettopreis",
                    "netto preis", "nettosumme", "netto summe", "nettowarenwert", "netto warenwert", "steuerpfl betrag", "steurerpflichtigerbetrag",
                    "steurerpflichtiger betrag", "summe", "summeposition", "summe position", "warenwert", "Zwischensumme", "Zwischen summe", "steuer basis", "gesamt", "totale netto",
                    "base", "basedeiva", "base imponible", "bases", "imponible",
                    "imposable", "liquid", "liquido", "netto",
                    "subtotal", "suma", "totalbase", "b. imponibile", "antes de impuesto",
                    "amount", "goods", "goods amount", "goods total", "goods value",
                    "net", "net amount", "net cost", "nett", "nett goods", "net total", "net value",
                    "sale amount", "sub", "subtotal", "sub-total", "sub total",
                    "total", "total exvat", "total goods", "total net", "totals", "value", "amount excl. vat"
            ), null, zoneExtractorInfo));
            // Bare words such as "Taux", "TVA" and "%" are also markers for the VAT amount or
            // other indexes, so separation between VAT rate and VAT amount relies on
            // getZoneRuleVATRate and the calculation rules.
            res.add(new ElementExtractorTextual("VAT_RATE_ELEMENT_MARKER", Arrays.asList("Taux TVA",
                    "Taux de TVA",
                    "CT Taux",
                    "Taux",
                    "Taxe",
                    "TVA",
                    "T.V.A",
                    "T VA",
                    "T VA",
                    "TV A", "T V A", "codice IVA", "IVA", "percentuale", "percentuale IVA", "ausgangssteuer",
                    "mehrwertsteuer", "mehrwertsteuersatz", "mwst", "mwst.", "steuer", "umsatzsteuer", "ust", "zzgl", "zuzüglich", "impost", "impuesto", "iva", "porc", "porcentaje", "tasa", "taxa", "tipo",
                    "tipolva", "i.v.a", "tasso iva",
                    "analysis", "rate", "vat", "vat rate", "%"
            ), null, zoneExtractorInfo));
            // Besides VAT_AMOUNT_INDEX, this marker list is also what VAT_NUMBER_INDEX looks up in
            // the supplier provider.
            res.add(new ElementExtractorTextual("VAT_AMOUNT_ELEMENT_MARKER", Arrays.asList(
                    "TVA",
                    "T.V.A",
                    "TAXE",
                    "T VA",
                    "T VA",
                    "TV A",
                    "T V A",
                    "Montant", "importo IVA", "imposta", "RL", "tot IVA", "totale IVA", "ausgangssteuer", "mehrwertsteuer", "mwst", "mwst.", "summeust", "umsatzsteuer", "ust",
                    "vat", "v.a.t", "zzgl", "zuzüglich", "steuer", "steuern gesamt", "cuota", "cuotas", "importelva", "impost", "impuesto", "iva", "i.v.a", "totaliva", "total iva",
                    "monto iva",
                    "tax", "total tax", "total vat", "total vat amount", "vat", "vat amount", "vat due", "vat total", "vat value"
            ), null, zoneExtractorInfo));
            // Overlaps heavily with the amount-excluding-VAT markers (e.g. "Total", "Montant",
            // "net"), which is why getZoneRuleAmountIncludingVAT requires the two amounts to come
            // from different zones.
            res.add(new ElementExtractorTextual("AMOUNT_INCLUDING_VAT_ELEMENT_MARKER", Arrays.asList("Total TTC",
                    "Total T.T.C",
                    "TTC",
                    "T.T.C",
                    "Net",
                    "Toutes taxes comprises",
                    "Total",
                    "A payer",
                    "à payer",
                    "à regler",
                    "a payer",
                    "Somme prélevée", "Montant", "MONTANT", "NET", "debito", "importo", "importo totale", "netto a pagare",
                    "totale documento", "totale fattura",
                    "vsdebito", "bruttobetrag", "endbetrag", "endsumme", "gesamt", "gesamtbetrag", "gesamtsumme", "rechnungsbetrag", "rechnungsbetrag gesamt", "rechnungsendwert", "rechnungssumme",
                    "summe", "brutto", "summe netto", "euros", "pagar", "total", "totalapagar", "total a pagar", "totaleuros", "total euros", "total factura", "totalfactura",
                    "amount", "amount due", "amount payable", "balance", "balance due", "due", "grand total", "gross", "invoice total", "invoice value", "now due", "payable",
                    "total", "total amount", "total due", "total incl vat", "total invoice", "total payable", "total value"
            ), null, zoneExtractorInfo));

            // Returns a mutable LinkedList of 26 extractors that getElementsExtractor turns into
            // the name map.
            return res;
        } catch (Exception ex) {
            // Logs and rethrows the same exception, so callers of getElementsExtractor also see it
            // and log it again in their own catch.
            Logger.error("An elements extractor can't be build", ex);
            throw ex;
        }
    }

    /**
     * Construire les fusionneurs d'éléments par défaut, indexés par nom
     */
    private Map<String, ElementsProcessor> getElementsMerges() {
        // Keyed by each filter's getName, which the extractor providers look up with strings such
        // as "Right+Down+BigBigError"; an unknown key returns null into the processor list.
        Map<String, ElementsProcessor> res = new LinkedHashMap<>();

        // Insertion order follows provideElementMerger; a duplicated name would keep only the last
        // filter registered under it.
        for (ElementsProcessor elem : provideElementMerger()) {
            res.put(elem.getName(), elem);
        }
        return res;
    }

    /**
     * Construire les fusionneurs d'éléments par défaut
     */
    private List<ElementsProcessor> provideElementMerger() {

        // The list is fixed-size and built on each call, so every getElementsMerges call yields
        // distinct filter instances.
        try {
            // Each filter takes a name, a pixel tolerance and an integer (3, 10, 2, 10, 10, 10 in
            // order). Only the "Right+Down+VerticalHandicap" filter also gets a
            // VerticalHandicapOrdonner with factor 0.2, and that filter is used only by
            // INVOICE_NUMBER_INDEX.
            return Arrays.asList(
                    new ElementsCrossingFilter("Right+Left+BigError", BIG_ERROR_IN_PX, 3),
                    new ElementsCrossingFilter("Right+Down+BigError", BIG_ERROR_IN_PX, 10),
                    new ElementsCrossingFilter("Right+SmallError", SMALL_ERROR_IN_PX, 2),
                    new ElementsCrossingFilter("Right+Down+BigBigError", BIGBIG_ERROR_IN_PX, 10),
                    new ElementsCrossingFilter("Right+Down+SmallError", SMALL_ERROR_IN_PX, 10),
                    new ElementsCrossingFilter("Right+Down+VerticalHandicap", SMALL_ERROR_IN_PX, 10, new VerticalHandicapOrdonner(0.2))
            );
        } catch (Exception ex) {
            Logger.error("An indexes extractor can't be build", ex);
            throw ex;
        }
    }

    /**
     * Zone rules for AMOUNT_EX_VAT_INDEX: one alignment rule against VAT_AMOUNT_INDEX and one
     * page-position rule against both VAT_RATE_INDEX and VAT_AMOUNT_INDEX. Every rule built in
     * these helpers passes false as its final argument.
     */
    private List<ARuleIndexZone> getZoneRuleExcludVAT() {
        ArrayList<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new AlignementRule(messagesI18n.getMessage("index.rule.subamount.alignment"), "AMOUNT_EX_VAT_INDEX", Collections.singletonList(new IndexElement("VAT_AMOUNT_INDEX")), false));
        rules.add(new PagePositionRule(messagesI18n.getMessage("index.rule.page.constraint"), "AMOUNT_EX_VAT_INDEX", Arrays.asList(new IndexElement("VAT_RATE_INDEX"),
                new IndexElement("VAT_AMOUNT_INDEX")), false));
        return rules;
    }

    /**
     * A single ZoneDifferentRule relating AMOUNT_INCLUDING_VAT_INDEX to AMOUNT_EX_VAT_INDEX,
     * handed to the amount-including-VAT extractor as its zone rules.
     */
    private List<ARuleIndexZone> getZoneRuleAmountIncludingVAT() {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.zone.different"), "AMOUNT_INCLUDING_VAT_INDEX", Arrays.asList(new IndexElement("AMOUNT_EX_VAT_INDEX")), false));
        return rules;
    }

    /**
     * Relates DUE_DATE_INDEX to DATE_INDEX with a ZoneDifferentRule; both indexes read values with
     * the same DATE_ELEMENT extractor, so this rule is what separates them by position.
     */
    private List<ARuleIndexZone> getZoneRuleDueDate() {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.zone.different.date"), "DUE_DATE_INDEX", Arrays.asList(new IndexElement("DATE_INDEX")), false));
        return rules;
    }

    /**
     * Attached to VAT_RATE_INDEX; its message key refers to the VAT amount, the index it must
     * differ from.
     */
    private List<ARuleIndexZone> getZoneRuleVATRate() {
        List<ARuleIndexZone> rules = new ArrayList<>();
        rules.add(new ZoneDifferentRule(messagesI18n.getMessage("index.rule.notequaltovatamount"), "VAT_RATE_INDEX", Collections.singletonList(new IndexElement("VAT_AMOUNT_INDEX")), false));
        return rules;
    }

    /**
     * Builds the due-date fallback expression as the element sequence DATE_INDEX, Plus, 30, Day,
     * i.e. the invoice date plus 30 days: a date D yields D+30. It is passed as the last
     * constructor argument of the due-date extractor, with validation level None and search
     * constraint None.
     */
    private ARuleIndexExpression getDefaultValueDueDate() {
        return new RuleDateExpression(messagesI18n.getMessage("index.rule.default.due.date"), "DUE_DATE_INDEX",
                Arrays.asList(new DateIndexElement("DATE_INDEX"), new OperatorElement(RuleOperators.Plus),
                        new DecimalConstantElement(30), new DurationConstantElement(DurationConstants.Day)),
                false, ExpressionRuleComparator.Equal, ValidationLevel.None, SearchConstraint.None);
    }

    /**
     * Checks DUE_DATE_INDEX against DATE_INDEX with GreaterOrEqual, so a due date on or after the
     * invoice date passes. Its level is Information and deduction is disabled, so this rule is not
     * used to derive a value.
     */
    private List<ARuleIndexExpression> getDueDateRuleExpression() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDateExpression(messagesI18n.getMessage("index.rule.greater.than.date"), "DUE_DATE_INDEX", Arrays.asList(new DateIndexElement("DATE_INDEX")), false, ExpressionRuleComparator.GreaterOrEqual, ValidationLevel.Information, SearchConstraint.DeductionDisable));
        return rules;
    }

    /**
     * Checks DATE_INDEX LowerOrEqual the Today constant at Mandatory level; unlike the due-date
     * check, this is the one date rule in this class marked Mandatory.
     */
    private List<ARuleIndexExpression> getDateRuleExpressions() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDateExpression(messagesI18n.getMessage("index.rule.greater.than.today"), "DATE_INDEX", Arrays.asList(new DateConstantElement(DateConstants.Today)), false, ExpressionRuleComparator.LowerOrEqual, ValidationLevel.Mandatory, SearchConstraint.DeductionDisable));
        return rules;
    }

    /**
     * Three rules for AMOUNT_EX_VAT_INDEX, each with its own tolerance as the last argument: a
     * not-zero check (0.03), a derivation from the VAT pair (0.2) and a derivation from the amount
     * including VAT (0.03).
     */
    private List<ARuleIndexExpression> getCalculationRuleExcludVAT() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();

        // Compares the amount against the constant 0 with NotEqual, so a captured 0.00 fails this
        // check; level None and deduction disabled.
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.exvat.not.zero"), "AMOUNT_EX_VAT_INDEX",
                Collections.singletonList(new DecimalConstantElement(0)), false,
                ExpressionRuleComparator.NotEqual, ValidationLevel.None, SearchConstraint.DeductionDisable, 0.03));

        // Amount excluding VAT = VAT amount × 100 ÷ VAT rate. Example: VAT 20 and rate 20 give 20
        // × 100 = 2000, then ÷ 20 = 100. Deduction is enabled, so this formula is marked as usable
        // to derive the amount.
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.exvat.amount"), "AMOUNT_EX_VAT_INDEX",
                Arrays.asList(new DecimalIndexElement("VAT_AMOUNT_INDEX"),
                        new OperatorElement(RuleOperators.Multiplier), new DecimalConstantElement(100), new OperatorElement(RuleOperators.Divide),
                        new DecimalIndexElement("VAT_RATE_INDEX")),
                true, ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.2));

        // Amount excluding VAT = amount including VAT − VAT amount; e.g. 120 − 20 = 100, accepted
        // within 0.03.
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.exvat.from.includingvat"), "AMOUNT_EX_VAT_INDEX",
                Arrays.asList(new DecimalIndexElement("AMOUNT_INCLUDING_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Minus),
                        new DecimalIndexElement("VAT_AMOUNT_INDEX")),
                true, ExpressionRuleComparator.Equal, ValidationLevel.None, SearchConstraint.DeductionEnable, 0.03));
        return rules;
    }

    /**
     * VAT rate = VAT amount ÷ amount excluding VAT × 100; e.g. 20 ÷ 100 = 0.2, × 100 = 20. The
     * tolerance is Constant.VAT_RATE_COMPARE_ACCEPTED_ERROR.
     */
    private List<ARuleIndexExpression> getCalculationRuleVATRate() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.vatrate"), "VAT_RATE_INDEX",
                Arrays.asList(new DecimalIndexElement("VAT_AMOUNT_INDEX"), new OperatorElement(RuleOperators.Divide),
                        new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Multiplier), new DecimalConstantElement(100)), false,
                ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, Constant.VAT_RATE_COMPARE_ACCEPTED_ERROR));
        return rules;
    }

    /**
     * VAT amount = amount excluding VAT × VAT rate ÷ 100; e.g. 100 × 20 = 2000, ÷ 100 = 20,
     * accepted within 0.15. With the two previous helpers, each member of the triplet has a
     * formula in terms of the other two.
     */
    private List<ARuleIndexExpression> getCalculationRuleVATAmount() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.vatamount"), "VAT_AMOUNT_INDEX",
                Arrays.asList(new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"),
                        new OperatorElement(RuleOperators.Multiplier), new DecimalIndexElement("VAT_RATE_INDEX"),
                        new OperatorElement(RuleOperators.Divide), new DecimalConstantElement(100)), true,
                ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, 0.15));
        return rules;
    }

    /**
     * Amount including VAT = amount excluding VAT + VAT amount; e.g. 100 + 20 = 120, compared
     * within Constant.AMOUNT_INCLUDING_VAT_COMPARE_ACCEPTED_ERROR. It is public, and the invoice
     * provider attaches it to AMOUNT_INCLUDING_VAT_INDEX.
     */
    public List<ARuleIndexExpression> getCalculationRuleAmountIncludingVAT() {
        ArrayList<ARuleIndexExpression> rules = new ArrayList<>();
        rules.add(new RuleDecimalExpression(messagesI18n.getMessage("index.rule.calcul.includingvat"), "AMOUNT_INCLUDING_VAT_INDEX",
                Arrays.asList(new DecimalIndexElement("AMOUNT_EX_VAT_INDEX"), new OperatorElement(RuleOperators.Plus), new DecimalIndexElement("VAT_AMOUNT_INDEX")), false,
                ExpressionRuleComparator.Equal, ValidationLevel.Information, SearchConstraint.DeductionEnable, Constant.AMOUNT_INCLUDING_VAT_COMPARE_ACCEPTED_ERROR));

        return rules;
    }

    /**
     * Picks the maximum number of VAT rates from the branding and delegates to the overload;
     * callers that already know the count can call getAmountGroup(int) directly.
     */
    public DocIndexExtractorSimpleGroup getAmountGroup() {
        
        // Default ceiling on VAT rates, used for every branding except the one tested below.
        int nbMaxVatRates = Constant.NB_MAX_TVA_RATES_OB;
        
        // un seul taux de TVA pour ce branding
        if( ConfigurationFactory.getInstance().getConfiguration().getString(Configuration.KEY_APPLICATION_BRANDING).equals("Berger-Levrault") ){
            // Replaces the ceiling only on an exact string match of the branding value; any other
            // value keeps NB_MAX_TVA_RATES_OB.
            nbMaxVatRates = Constant.NB_MAX_TVA_RATES_BL;
        }
        
        // The overload rebuilds both name maps, so each call yields a group with its own extractor
        // instances.
        return getAmountGroup(nbMaxVatRates);
    }

    /**
     * Builds the VAT triplet (amount excluding VAT, VAT rate, VAT amount) as three decimal
     * extractors and wraps them in a DocIndexExtractorSimpleGroup coded TRIPLET_GROUP_INDEX. The
     * group receives nbMaxVatRates as its last argument, the only place the count is used.
     */
    public DocIndexExtractorSimpleGroup getAmountGroup(int nbMaxVatRates) {
        // The two excluding-VAT amounts and the VAT amount all read their value with the shared
        // DECIMAL extractor; VAT_RATE_PATTERN is used only for the rate.
        Map<String, ElementExtractor> elemExtractors = getElementsExtractor();
        // All three triplet members select "Right+Down+BigBigError", the 200 px filter.
        Map<String, ElementsProcessor> merger = getElementsMerges();

        // One CartesianProductMerger instance is shared by the three members of the group.
        ElementsMerger cartesianProduct = new CartesianProductMerger();

        // Activer la suppression automatique des espaces après la reconnaissance
        boolean removeSpace = false;
        // indiquer que l'index est activées et mandatoires
        boolean isActived = true;
        boolean isMandatory = true;
        // All three members are created active, mandatory and captured; the amount excluding VAT
        // is passed 0 as its tolerance, while the rate and the VAT amount are passed
        // BIG_ERROR_IN_PX.
        boolean isCaptured = true;

        // Typed as SimpleDocIndexExtractor because that is the element type the group constructor
        // receives. Items are added in the order amount excluding VAT, VAT rate, VAT amount, each
        // with the calculation rules defined above, and zone rules on the first two only.
        ArrayList<SimpleDocIndexExtractor> returnList = new ArrayList<>();

        //**********************************************************
        // le total hors TVA
        returnList.add(new DocIndexExtractorImpl("AMOUNT_EX_VAT_INDEX", messagesI18n.getMessage("index.template.name.ex_vat"), elemExtractors.get("AMOUNT_EX_VAT_ELEMENT_MARKER"),
                elemExtractors.get("DECIMAL"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory, 0,
                DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null, isCaptured,
                getCalculationRuleExcludVAT(), getZoneRuleExcludVAT(), null));

        //**********************************************************
        // le taux de la TVA
        returnList.add(new DocIndexExtractorImpl("VAT_RATE_INDEX", messagesI18n.getMessage("index.template.name.vat_rate"), elemExtractors.get("VAT_RATE_ELEMENT_MARKER"),
                elemExtractors.get("VAT_RATE_PATTERN"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory,
                BIG_ERROR_IN_PX, DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null,
                isCaptured, getCalculationRuleVATRate(), getZoneRuleVATRate(), null));
        //**********************************************************
        // Le montant de la TVA
        returnList.add(new DocIndexExtractorImpl("VAT_AMOUNT_INDEX", messagesI18n.getMessage("index.template.name.vat_amount"), elemExtractors.get("VAT_AMOUNT_ELEMENT_MARKER"),
                elemExtractors.get("DECIMAL"), cartesianProduct, Collections.singletonList(merger.get("Right+Down+BigBigError")), removeSpace, isActived, isMandatory,
                BIG_ERROR_IN_PX, DocIndexExtractorImpl.LIMIT_POSITION.AFTER, DocIndexExtractorImpl.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null,
                isCaptured, getCalculationRuleVATAmount(), null, null));

        //**********************************************************
        // le groupe des éléments du montant
        return new DocIndexExtractorSimpleGroup("TRIPLET_GROUP_INDEX", messagesI18n.getMessage("index.template.name.sub.amount"), true, true,
                  DocIndexType.GROUP, true, returnList, nbMaxVatRates);
    }
}
