/*
 * Renders an accounting export by filling a Mustache template with data from one entry bundle.
 * export loads the buyer's accounts and keeps the VAT accounts and the starting piece number in
 * fields. It then builds one scope map with bundle-level variables at the top level, a list of
 * per-line maps under accountEntries, and per-account maps under personalAccounts, vatAccounts and
 * simpleAccounts. Each template ExportVariable is resolved by its bound id, passed through its own
 * format, and stored under its name. An id with no dedicated branch is looked up in the line's
 * custom information, then the document's flat indexes, then the buyer's additional information.
 */
package com.drarotro.easycapture.core.services.accounting.export;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.VATAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.SingleVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.MultipleVentilatedLine;
import com.drarotro.easycapture.core.accounting.bundle.AccountEntryBundle;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.export.AccountingExportTemplateTxtCSV;
import com.drarotro.easycapture.core.accounting.export.ExportVariable;
import com.drarotro.easycapture.core.accounting.export.ExportVariableModel;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.services.accounting.AccountService;
import com.drarotro.easycapture.core.services.corporate.BuyerService;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds per-call state in two fields, so export must set them before the entry lines are built.
 * getValue reads them while getAccountEntries advances the piece counter.
 */
public class ExportAccountingServiceMustache {

    private final BuyerService buyerService;
    private final DocumentBeanDao documentBeanDao;
    private final AccountService accountService;

    /**
     * Current piece number. export sets it to the caller's start value and getAccountEntries adds
     * one after every account entry, so it ends at the start plus the number of entries.
     */
    private int nbStartPieceNumber = 0;
    /**
     * VAT accounts of the current bundle's buyer, filled by export and searched by getValue for
     * VAT_RATE_VARIABLE.
     */
    private ArrayList<VATAccount> listVATAccounts;

    @Inject
    public ExportAccountingServiceMustache(BuyerService buyerService,
                                           DocumentBeanDao pDocumentBeanDao,
                                           AccountService pAccountService) {
        this.buyerService = buyerService;
        this.documentBeanDao = pDocumentBeanDao;
        this.accountService = pAccountService;
    }

    /**
     * Returns the rendered text. The template string is compiled again on each call, and the
     * buyer's accounts are fetched once and shared by the line flags and the three account lists.
     * Example: with pStartPieceNumber 100 and two entries, lines of the first entry carry piece
     * number 100 and those of the second carry 101.
     */
    public String export(AccountingExportTemplateTxtCSV exportTemplate, AccountEntryBundle bundle, int pStartPieceNumber) throws IOException {

        // Must be set before getAccountEntries runs, since that method both reads and increments
        // it.
        nbStartPieceNumber = pStartPieceNumber;
        // The buyer's own accounts drive the line flags, the account lists and the VAT rate lookup.
        ArrayList<Account> accounts = Lists.newArrayList(accountService.getAccountsByBuyerID(bundle.getBuyerID()));
        // Kept in a field because getValue, which has no accounts parameter, looks VAT rates up
        // here.
        listVATAccounts = Lists.newArrayList(Iterables.filter(accounts, VATAccount.class));

        MustacheFactory mf = new DefaultMustacheFactory();
        // The name passed is only the template's identifier for the compiler; the source is the
        // template text held by the export template.
        Mustache mustache = mf.compile(new StringReader(exportTemplate.getTemplate()), "template");

        // Supplies the bundle-level BUYER_VARIABLE and the additional-information fallbacks for
        // every variable resolved below.
        Buyer buyer = buyerService.getBuyerByID(bundle.getBuyerID());

        HashMap<String, Object> scopes = new HashMap<>();

        // Bundle variables go in first, so the four fixed keys put after them win if a template
        // variable shares one of those names.
        scopes.putAll(getBundleInformation(exportTemplate, bundle, buyer));
        scopes.put("accountEntries", getAccountEntries(exportTemplate, bundle, buyer, accounts));
        scopes.put("personalAccounts", getPersonalAccounts(exportTemplate, accounts, bundle));
        scopes.put("vatAccounts", getVATAccounts(exportTemplate, accounts, bundle));
        scopes.put("simpleAccounts", getSimpleAccounts(exportTemplate, accounts, bundle));

        StringWriter writer = new StringWriter();
        // The scope map is the root context, so bundle variables are read at the top level and the
        // four lists are iterated as sections.
        mustache.execute(writer, scopes).flush();
        return writer.toString();
    }

    /**
     * Builds the top-level values. Ids with a dedicated branch read from the buyer, the financial
     * period, the export date or the ledger. Any other id, or a dedicated id whose source is null,
     * is looked up in the buyer's additional information and stored only when the formatted result
     * is non-empty.
     */
    private HashMap<String, Object> getBundleInformation(AccountingExportTemplateTxtCSV exportTemplate, AccountEntryBundle bundle, Buyer pBuyer) {
        HashMap<String, Object> bundleInformation = new HashMap<>();
        // Stored raw rather than formatted, and before the loop, so a variable named
        // bundleCreationDate would replace it.
        bundleInformation.put("bundleCreationDate", bundle.getDateCreation());

        // Variables are handled in template order; two variables with the same name leave the
        // later value.
        for (ExportVariable exportVariable : exportTemplate.getExportVariableList()) {
            // A variable bound to no id gives no bundle information.
            if (exportVariable.getIdToBind() == null) continue;
            // Bundle information
            if (exportVariable.getIdToBind().equals("BUYER_VARIABLE")) {
                bundleInformation.put(exportVariable.getName(), exportVariable.format(pBuyer.getName()));
            } else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE") && bundle.getFinancialPeriod() != null && bundle.getFinancialPeriod().getStartDate() != null) {
                // Dates are written as a two-digit day, a two-digit month and a four-digit year,
                // separated by slashes.
                SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
                toFormat.setLenient(false);
                bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getFinancialPeriod().getStartDate())));
            } else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE") && bundle.getFinancialPeriod() != null && bundle.getFinancialPeriod().getEndDate() != null) {
                SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
                toFormat.setLenient(false);
                bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getFinancialPeriod().getEndDate())));
            } else if (exportVariable.getIdToBind().equals("EXPORT_DATE_VARIABLE") && bundle.getDateExport() != null) {
                SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
                toFormat.setLenient(false);
                bundleInformation.put(exportVariable.getName(), exportVariable.format(toFormat.format(bundle.getDateExport())));
            } else if (exportVariable.getIdToBind().equals("LEDGER_TYPE") && bundle.getLedger() != null) {
                // The enum constant name of the ledger type is what gets formatted.
                bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getLedgerType().name()));
            } else if (exportVariable.getIdToBind().equals("LEDGER_NAME") && bundle.getLedger() != null) {
                bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getName()));
            } else if (exportVariable.getIdToBind().equals("LEDGER_CODE") && bundle.getLedger() != null) {
                bundleInformation.put(exportVariable.getName(), exportVariable.format(bundle.getLedger().getCode()));
            } else {
                // Example: a FINANCIAL_PERIOD_STARTDATE variable on a bundle with no financial
                // period lands here, and that id is searched among the buyer's additional
                // informations.
                String val = exportVariable.format(getBuyerAdditionalInformation(exportVariable, pBuyer));
                if (!val.isEmpty()) bundleInformation.put(exportVariable.getName(), val);
            }
        }
        return bundleInformation;
    }

    /**
     * Turns the bundle into a flat list of line maps, one per line of each exported entry. Entries
     * that are not exported, or have no lines, add nothing but still use up a piece number.
     * Example: with a start of 100 and entries A (exported, 2 lines), B (not exported) and C
     * (exported, 1 line), the lines are numbered 100, 100 and 102.
     */
    private List<HashMap<String, Object>> getAccountEntries(AccountingExportTemplateTxtCSV exportTemplate, AccountEntryBundle bundle, Buyer pBuyer, List<Account> accounts) {
        ArrayList<HashMap<String, Object>> accountEntries = new ArrayList<>();
        // A bundle without entries yields an empty list, so the accountEntries section renders
        // nothing.
        if (bundle.getListAccountEntries() == null) return accountEntries;
        for (AccountEntry accountEntry : bundle.getListAccountEntries()) {
            // Reset for every entry, so only the first line of each entry is flagged.
            boolean isFirstAccountEntryLine = true;

            // The document is loaded for every entry, exported or not. The getValue branches that
            // use it check for null.
            DocumentBean doc = documentBeanDao.getByIdWithoutRPages(accountEntry.getDocumentBeanId());
            if (accountEntry.isExport() && accountEntry.getLineAccountEntries() != null) {

                for (AccountEntryLine accountEntryLine : accountEntry.getLineAccountEntries()) {

                    HashMap<String, Object> line = new HashMap<>();
                    for (ExportVariable exportVariable : exportTemplate.getExportVariableList()) {
                        // Every template variable is resolved for every line, bundle-level ids
                        // included. The line map therefore holds one key per variable name, even
                        // when the value formats to empty.
                        line.put(exportVariable.getName(), getValue(exportVariable, doc, accountEntryLine, accountEntry, pBuyer));
                    }
                    if (accountEntryLine.getAnalyticalBreakdown() != null) {
                        // Placed before the flags, so each breakdown line copies only the variable
                        // values and not the flags added below.
                        line.put("analyticalBreakDownLines", getAnalyticalBreakDown(accountEntryLine.getAnalyticalBreakdown(), line, exportTemplate.getExportVariableList()));
                    }
                    // The first buyer account for which isSameAccountNumber accepts the line's
                    // account and generic numbers decides the line's type. With no such account,
                    // all type flags are false.
                    Account account = accounts.stream().filter(a -> a.isSameAccountNumber(accountEntryLine.getAccountNumber(), accountEntryLine.getGenericAccountNumber())).findFirst().orElse(null);
                    line.put("isFirstAccountEntryLine", isFirstAccountEntryLine);
                    line.put("isVATLine", account != null && (account instanceof VATAccount));
                    line.put("isPersonalLine", account != null && (account instanceof PersonalAccount));
                    line.put("isClientLine", account != null && (account instanceof ClientAccount));
                    line.put("isSupplierLine", account != null && (account instanceof SupplierAccount));
                    // Simple accounts are exposed to the template as charge lines.
                    line.put("isChargeLine", account != null && (account instanceof SimpleAccount));
                    // Unlike analyticalBreakDownLines, which is set whenever a breakdown exists,
                    // this is true only when the breakdown has at least one ventilated line.
                    line.put("HasAnalyticalBreakdown", (accountEntryLine.getAnalyticalBreakdown() != null && accountEntryLine.getAnalyticalBreakdown().getVentilatedLines() != null && accountEntryLine.getAnalyticalBreakdown().getVentilatedLines().size() > 0));
                    accountEntries.add(line);
                    isFirstAccountEntryLine = false;
                }
            }
            // Incremented outside the export check, so skipped entries still consume a number.
            nbStartPieceNumber++;
        }
        return accountEntries;
    }

    /**
     * Produces one map per ventilated line. Each map is a copy of the parent line's values,
     * overlaid with the values of variables whose context is ANALYTICALBREAKDOWN. A variable that
     * cannot be resolved for that line keeps the parent's value under its name.
     */
    private ArrayList<HashMap<String, Object>> getAnalyticalBreakDown(IVentilated iVentilated, HashMap<String, Object> lines, List<ExportVariable> exportVariables) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        if (exportVariables == null || iVentilated == null || iVentilated.getVentilatedLines() == null) return result;
        for (IVentilatedLine line : iVentilated.getVentilatedLines()) {
            HashMap<String, Object> ventilatedLine = new HashMap<>();
            ventilatedLine.putAll(lines);
            for (ExportVariable e : exportVariables) {
                // Only analytical-context variables are recomputed; all others keep the copied
                // line value.
                if (e.getContext() != ExportVariableModel.CONTEXT_VARIABLE.ANALYTICALBREAKDOWN) continue;
                ventilatedLine.putAll(getAnalyticalBreakDownLineValue(line, e, iVentilated));
            }
            result.add(ventilatedLine);
        }
        return result;
    }

    /**
     * Unknown or null ids, or a missing plan or section, leave the map empty. The caller's copied
     * values then stay as they were.
     */
    private HashMap<String, Object> getAnalyticalBreakDownLineValue(IVentilatedLine ventilatedLine, ExportVariable e, IVentilated iVentilated) {
        HashMap<String, Object> result = new HashMap<>();
        if (ventilatedLine == null || e == null || iVentilated == null || e.getIdToBind() == null) return result;
        switch (e.getIdToBind()) {
            case "ANALYTIC_AMOUNT":
                // The allocated amount is turned into text by string concatenation before
                // formatting.
                result.put(e.getName(), e.format(ventilatedLine.getAllocatedAmount() + ""));
                break;
            case "ANALYTIC_PLAN_CODE":
                // A plan is found only for a single-section line in a plan-based breakdown;
                // otherwise nothing is stored.
                VentilatedPlan ventilatedPlan = getAnalyticalVentilatedPlan(ventilatedLine, iVentilated);
                if (ventilatedPlan != null)
                    result.put(e.getName(), e.format(ventilatedPlan.getPlan().getCode()));
                break;
            case "ANALYTIC_PLAN_NAME":
                ventilatedPlan = getAnalyticalVentilatedPlan(ventilatedLine, iVentilated);
                if (ventilatedPlan != null)
                    result.put(e.getName(), e.format(ventilatedPlan.getPlan().getName()));
                break;
            case "ANALYTIC_SECTION_CODE":
                List<Section> ventilatedSections = getAnalyticalVentilatedSection(ventilatedLine);
                if (ventilatedSections != null && ventilatedSections.size() > 0) {
                    // The first section's value goes under the plain name, and each section also
                    // goes under a numbered name. Example: a variable named SEC with sections A1
                    // and B2 gives SEC=A1, SEC_1=A1 and SEC_2=B2.
                    result.put(e.getName(), e.format(ventilatedSections.get(0).getCode()));
                    for (int i = 0; i < ventilatedSections.size(); i++) {
                        result.put(e.getName() + "_" + (i + 1), e.format(ventilatedSections.get(i).getCode()));
                    }
                }
                break;
            case "ANALYTIC_SECTION_NAME":
                ventilatedSections = getAnalyticalVentilatedSection(ventilatedLine);
                if (ventilatedSections != null && ventilatedSections.size() > 0) {
                    result.put(e.getName(), e.format(ventilatedSections.get(0).getName()));
                    for (int i = 0; i < ventilatedSections.size(); i++) {
                        result.put(e.getName() + "_" + (i + 1), e.format(ventilatedSections.get(i).getName()));
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns the sections of a ventilated line: a one-element list for a single line, the line's
     * own list for a multiple line, and null for any other type or for null input.
     */
    private List<Section> getAnalyticalVentilatedSection(IVentilatedLine ventilatedLine) {
        if (ventilatedLine != null) {
            if (ventilatedLine instanceof SingleVentilatedLine) {
                SingleVentilatedLine singleVentilatedLine = (SingleVentilatedLine) ventilatedLine;
                return Collections.singletonList(singleVentilatedLine.getSection());
            } else if (ventilatedLine instanceof MultipleVentilatedLine) {
                MultipleVentilatedLine multipleVentilatedLine = (MultipleVentilatedLine) ventilatedLine;
                return multipleVentilatedLine.getSections();
            }
        }
        return null;
    }

    /**
     * Looks up the plan that a single ventilated line belongs to. Only a plan-based breakdown can
     * answer, so any other combination gives null.
     */
    private VentilatedPlan getAnalyticalVentilatedPlan(IVentilatedLine ventilatedLine, IVentilated iVentilated) {
        if (ventilatedLine == null || iVentilated == null) return null;
        if (!(ventilatedLine instanceof SingleVentilatedLine)) return null;
        if (!(iVentilated instanceof VentilatedByPlan)) return null;
        SingleVentilatedLine singleVentilatedLine = (SingleVentilatedLine) ventilatedLine;
        VentilatedByPlan ventilatedByPlan = (VentilatedByPlan) iVentilated;
        return ventilatedByPlan.getVentilatedPlanFromLine(singleVentilatedLine);
    }

    private FlatDocumentIndexes getFlatIndexes(DocumentBean doc) {
        if (doc != null) {
            return doc.getFlatDocumentIndexes();
        }
        return null;
    }

    /**
     * Returns the document's flat index value for the id, or an empty string when there is no
     * document or no flat indexes.
     */
    private String getValueFromFlatDocumentIndexes(DocumentBean pDocument, String pIndexID) {
        FlatDocumentIndexes flatIndex = getFlatIndexes(pDocument);
        if (flatIndex != null) {
            return flatIndex.getIndexInfoValueById(pIndexID);
        }
        return "";
    }

    /**
     * Resolves one variable for one entry line and returns its formatted value; a variable with no
     * bound id returns an empty string without formatting. If a branch's extra condition fails (no
     * ledger, no period, wrong meaning), the id falls through to the final else and goes through
     * the fallback lookups.
     */
    private String getValue(ExportVariable exportVariable, DocumentBean doc, AccountEntryLine accountEntryLine, AccountEntry accountEntry, Buyer pBuyer) {
        String value = "";
        if (exportVariable.getIdToBind() == null) return value;

        // The accounting entry's own date, written as day, month and four-digit year.
        if (exportVariable.getIdToBind().equals("ENTRY_DATE_VARIABLE")) {
            SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            toFormat.setLenient(false);
            value = toFormat.format(accountEntry.getDate());
        } else if (exportVariable.getIdToBind().equals("ID_DMS_VARIABLE")) {
            if (doc != null) {
                DocumentOutputDMS invoiceDMSOutput = doc.getDMSOutput();
                if (invoiceDMSOutput != null) {
                    // Concatenation renders the DMS id as text whatever its type.
                    value = invoiceDMSOutput.getIdDMSDocument() + "";
                }
            }
        } else if (exportVariable.getIdToBind().equals("ID_DOCUMENT")) {
            if (doc != null) {
                value = doc.getDocumentNumber() + "";
            }
        } else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_STARTDATE") && accountEntry.getFinancialPeriod() != null && accountEntry.getFinancialPeriod().getStartDate() != null) {
            SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            toFormat.setLenient(false);
            value = toFormat.format(accountEntry.getFinancialPeriod().getStartDate());
        } else if (exportVariable.getIdToBind().equals("FINANCIAL_PERIOD_ENDDATE") && accountEntry.getFinancialPeriod() != null && accountEntry.getFinancialPeriod().getEndDate() != null) {
            SimpleDateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
            toFormat.setLenient(false);
            value = toFormat.format(accountEntry.getFinancialPeriod().getEndDate());
        } else if (exportVariable.getIdToBind().equals("LEDGER_TYPE") && accountEntry.getLedger() != null) {
            value = accountEntry.getLedger().getLedgerType().name();
        } else if (exportVariable.getIdToBind().equals("LEDGER_NAME") && accountEntry.getLedger() != null) {
            value = accountEntry.getLedger().getName();
        } else if (exportVariable.getIdToBind().equals("LEDGER_CODE") && accountEntry.getLedger() != null) {
            value = accountEntry.getLedger().getCode();
        } else if (exportVariable.getIdToBind().equals("DEBIT_VARIABLE") && accountEntryLine.getMeaning().equals(Meaning.DEBIT)) {
            value = accountEntryLine.getAmount() + "";
        } else if (exportVariable.getIdToBind().equals("CREDIT_VARIABLE") && accountEntryLine.getMeaning().equals(Meaning.CREDIT)) {
            value = accountEntryLine.getAmount() + "";
        } else if (exportVariable.getIdToBind().equals("LABEL_VARIABLE")) {
            value = accountEntryLine.getLabelLine();
        } else if (exportVariable.getIdToBind().equals("PERSONAL_ACCOUNT_VARIABLE")) {
            //Export personal account only if the general account number is defined
            if (accountEntryLine.getGenericAccountNumber() == null || accountEntryLine.getGenericAccountNumber().equals("")) {
                value = "";
            } else {
                value = accountEntryLine.getAccountNumber();
            }
        } else if (exportVariable.getIdToBind().equals("ACCOUNT_VARIABLE")) {
            //Export the general account number when defined, otherwise the line's account number
            if (accountEntryLine.getGenericAccountNumber() != null && !accountEntryLine.getGenericAccountNumber().equals("")) {
                value = accountEntryLine.getGenericAccountNumber();
            } else {
                value = accountEntryLine.getAccountNumber();
            }
        } else if (exportVariable.getIdToBind().equals("PERSONALACCOUNT_OR_ACCOUNT_VARIABLE")) {
            // Always the line's own account number, whether or not a generic number is set.
            value = accountEntryLine.getAccountNumber();
        } else if (exportVariable.getIdToBind().equals("LABEL_DEBIT_CREDIT_VARIABLE")) {
            // Gives the enum constant name of the meaning. It pairs with DEBIT_OR_CREDIT_VARIABLE,
            // which gives the amount for either meaning.
            value = accountEntryLine.getMeaning().name();
        } else if (exportVariable.getIdToBind().equals("DEBIT_OR_CREDIT_VARIABLE")) {
            value = accountEntryLine.getAmount() + "";
        } else if (exportVariable.getIdToBind().equals("PIECE_NUMBER_ENTRY_VARIABLE")) {
            // All lines of one entry get the same number, since the counter moves only between
            // entries.
            value = nbStartPieceNumber + "";
        } else if (exportVariable.getIdToBind().equals("VAT_RATE_VARIABLE")) {
            // The first VAT account whose number equals the line's account number, ignoring case,
            // supplies the rate. With no match the value stays empty.
            for (VATAccount vatAccount : listVATAccounts) {
                if (vatAccount.getAccountNumber().equalsIgnoreCase(accountEntryLine.getAccountNumber())) {
                    value = vatAccount.getVatRate() + "";
                    break;
                }
            }
        } else if (exportVariable.getIdToBind().equals("THIRDPART_VARIABLE")) {
            if (doc != null && doc.getThirdPart() != null) {
                value = doc.getThirdPart().getName();
            }
        } else if (exportVariable.getIdToBind().equals("DOCUMENT_GENERAL_ACCOUNT_NUMBER")) {
            if (accountEntry != null) {
                // Both document account ids ask the account service for the entry's personal
                // account. This one takes its account number; the next one takes its personal
                // account number.
                PersonalAccount personalAccount = accountService.getPersonnalAccount(accountEntry);
                if (personalAccount != null) {
                    value = personalAccount.getAccountNumber();
                }
            }
        } else if (exportVariable.getIdToBind().equals("DOCUMENT_PERSONAL_ACCOUNT_NUMBER")) {
            if (accountEntry != null) {
                PersonalAccount personalAccount = accountService.getPersonnalAccount(accountEntry);
                if (personalAccount != null) {
                    value = personalAccount.getPersonalAccountNumber();
                }
            }
        } else if (exportVariable.getIdToBind().equals("BUYER_VARIABLE")) {
            // Uses the buyer stored on the document, whereas the bundle-level BUYER_VARIABLE uses
            // the bundle's buyer.
            if (doc != null && doc.getBuyer() != null) {
                value = doc.getBuyer().getName();
            }
        } else {
            // Fallback for any other id: the line's custom information, then the document's flat
            // indexes, then the buyer's additional information. Each later source is consulted
            // only while the value is still empty. A null from the flat index lookup skips the
            // buyer step and is passed to format.
            String result = accountEntryLine.getCustomInformation(exportVariable.getIdToBind());

            if (result != null && !result.isEmpty())
                value = result;


            if (value != null && value.isEmpty() && doc != null)
                value = getValueFromFlatDocumentIndexes(doc, exportVariable.getIdToBind());

            if (value != null && value.isEmpty())
                value = getBuyerAdditionalInformation(exportVariable, pBuyer);

        }

        // Every path that reaches here is formatted, empty values included.
        return exportVariable.format(value);
    }

    /**
     * Returns the value of the first buyer additional information whose id equals the variable's
     * bound id, or an empty string when none match or the list is null. Callers must pass a
     * non-null bound id and buyer; both calling paths check the id first.
     */
    private String getBuyerAdditionalInformation(ExportVariable exportVariable, Buyer buyer) {

        String value = "";
        List<AdditionalInformation> additionalInformations = buyer.getAdditionalInformations();
        if (additionalInformations != null) {
            for (AdditionalInformation additionalInformation : additionalInformations) {
                if (exportVariable.getIdToBind().equals(additionalInformation.getId())) {
                    value = additionalInformation.getValue();
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Keeps the buyer's account order; each VAT account becomes a map built by
     * getAccountsVariables.
     */
    private List<HashMap<String, Object>> getVATAccounts(AccountingExportTemplateTxtCSV exportTemplate, ArrayList<Account> pAccounts, AccountEntryBundle pBundle) {
        return pAccounts
                .stream()
                .filter(a -> a instanceof VATAccount)
                .map(a -> getAccountsVariables(exportTemplate, a, pBundle))
                .collect(Collectors.toList());
    }

    /**
     * Simple accounts, in the buyer's account order, each mapped with the common account values
     * and flags.
     */
    private List<HashMap<String, Object>> getSimpleAccounts(AccountingExportTemplateTxtCSV exportTemplate, ArrayList<Account> pAccounts, AccountEntryBundle pBundle) {
        return pAccounts
                .stream()
                .filter(a -> a instanceof SimpleAccount)
                .map(a -> getAccountsVariables(exportTemplate, a, pBundle))
                .collect(Collectors.toList());
    }

    /**
     * Personal accounts get the common account values plus the personal account number.
     */
    private List<HashMap<String, Object>> getPersonalAccounts(AccountingExportTemplateTxtCSV exportTemplate, ArrayList<Account> pAccounts, AccountEntryBundle pBundle) {
        return pAccounts
                .stream()
                .filter(a -> a instanceof PersonalAccount)
                .map(a -> getPersonalAccountsVariables(exportTemplate, (PersonalAccount) a, pBundle))
                .collect(Collectors.toList());
    }

    /**
     * Starts from the common map, then evaluates every variable again. A non-empty formatted
     * result replaces the earlier value under the same name, so the order of these two steps
     * matters.
     */
    private HashMap<String, Object> getPersonalAccountsVariables(AccountingExportTemplateTxtCSV exportTemplate, PersonalAccount pAccount, AccountEntryBundle pBundle) {
        HashMap<String, Object> accountVariables = new HashMap<>();
        accountVariables.putAll(getAccountsVariables(exportTemplate, pAccount, pBundle));
        for (ExportVariable exportVariable : exportTemplate.getExportVariableList()) {
            String value = "";
            if (exportVariable.getIdToBind() != null)
                if (exportVariable.getIdToBind().equals("PERSONAL_ACCOUNT_NUMBER")) {
                    value = pAccount.getPersonalAccountNumber();
                }
            value = exportVariable.format(value);
            if (!value.isEmpty()) accountVariables.put(exportVariable.getName(), value);
        }
        return accountVariables;
    }

    /**
     * Builds one account's map. ACCOUNT_NUMBER and ACCOUNT_LABEL variables get the account's
     * number and label, and every other variable formats an empty string. Only non-empty results
     * are kept, so a template section on a missing key renders as false.
     */
    private HashMap<String, Object> getAccountsVariables(AccountingExportTemplateTxtCSV exportTemplate, Account pAccount, AccountEntryBundle pBundle) {
        HashMap<String, Object> accountVariables = new HashMap<>();
        for (ExportVariable exportVariable : exportTemplate.getExportVariableList()) {
            String value = "";
            if (exportVariable.getIdToBind() != null) {
                if (exportVariable.getIdToBind().equals("ACCOUNT_NUMBER")) {
                    value = pAccount.getAccountNumber();
                }
                if (exportVariable.getIdToBind().equals("ACCOUNT_LABEL")) {
                    value = pAccount.getLabel();
                }
            }

            value = exportVariable.format(value);
            if (!value.isEmpty()) accountVariables.put(exportVariable.getName(), value);
        }
        // Each flag is the string 1 when true and absent otherwise, which the template can test as
        // a section.
        if (pAccount.getIsImported()) {
            accountVariables.put("isImported", "1");
        }
        if (pAccount instanceof ClientAccount) {
            accountVariables.put("isClient", "1");
        }
        if (pAccount instanceof SupplierAccount) {
            accountVariables.put("isSupplier", "1");
        }
        // Set when any exported entry in the bundle has a line that matchAccount accepts for this
        // account; entries that are not exported are ignored.
        if (pBundle.getListAccountEntries() != null && pBundle.getListAccountEntries().stream().anyMatch(ae -> ae.isExport() && ae.getLineAccountEntries() != null && ae.getLineAccountEntries().stream().anyMatch(l -> l.matchAccount(pAccount)))) {
            accountVariables.put("isReferenced", "1");
        }
        return accountVariables;
    }


}
