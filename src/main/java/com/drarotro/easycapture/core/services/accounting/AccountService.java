/*
 * Builds accounting templates by matching the amounts of an accounting entry's lines against the
 * decimal indexes read from a document, and edits accounts and their linked third parties.
 * changeTemplateAccountEntries drives the detection: it resolves each line's account, finds which
 * sum of index values equals the line amount, then fills gaps from autoliquidation ratios, from
 * split combinations, and from an older template. It finally flips debit and credit when
 * configuration or the ledger asks. The detection mutates the given AccountEntry by merging
 * period-division lines and possibly inverting lines. editAccount saves an account, propagates its
 * change to entries, bundles and third-party templates, and can create a matching third party.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.drarotro.common.SharedVariables;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.LedgerType;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.LinkedOrderEntry;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.accounting.entries.Meaning;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.LightIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.accounting.AccountDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryBundleDAO;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.logs.Log;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.services.corporate.ThirdPartService;
import com.drarotro.easycapture.core.services.logs.LogService;
import com.drarotro.easycapture.core.template.TemplateLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import play.Logger;

public class AccountService {

    /**
     * Error code returned by editAccount when an active account with the same number already
     * blocks the edit; a null return from editAccount means success.
     */
    private static String ERROR_ACCOUNT_ALREADY_EXIST = "ERROR_ACCOUNT_ALREADY_EXIST";
    private final AccountDAO                     accountDAO;
    private final ThirdPartService               thirdPartService;
    private final LogService                     logService;
    private final BuyerService                   buyerService;
    private final MessagesI18n                   messagesI18n;
    private final TemplateLoader                 templateLoader;
    private final AccountEntryDAO                accountEntryDAO;
    private final AccountEntryBundleDAO          accountEntryBundleDAO;
    private final AccountingConfigurationService accountingConfigurationService;

    /**
     * All collaborators are supplied by Guice injection; the service keeps no other state, so
     * calls share only what the DAOs and services hold.
     */
    @Inject
    public AccountService(final AccountDAO pAccountDAO, final ThirdPartService thirdPartService, final LogService logService, final BuyerService buyerService,
                          final MessagesI18n messagesI18n, final TemplateLoader templateLoader, final AccountEntryBundleDAO accountEntryBundleDAO,
                          final AccountEntryDAO accountEntryDAO, final AccountingConfigurationService accountingConfigurationService) {
        accountDAO = pAccountDAO;
        this.thirdPartService = thirdPartService;
        this.logService = logService;
        this.buyerService = buyerService;
        this.messagesI18n = messagesI18n;
        this.templateLoader = templateLoader;
        this.accountEntryBundleDAO = accountEntryBundleDAO;
        this.accountEntryDAO = accountEntryDAO;
        this.accountingConfigurationService = accountingConfigurationService;
    }

    /**
     * Returns null when the entry has no lines or no document indexes are given; otherwise a fresh
     * empty template is used when none is passed. The steps run in a fixed order: detection builds
     * bindings from indexes, an old relevant template only fills bindings still empty, and the
     * meaning switch runs last so it applies to bindings from both sources. The resulting list
     * replaces the template's ordered accounts, and the template object passed in is the one
     * returned.
     */
    public TemplateAccountEntry changeTemplateAccountEntries(final TemplateAccountEntry pTemplateAccountEntry, final AccountEntry accountEntry, final String pBuyerID,
                                                             final FlatDocumentIndexes flatDocumentIndexes) {
        TemplateAccountEntry templateAccountEntry = pTemplateAccountEntry;
        if (accountEntry == null || accountEntry.getLineAccountEntries() == null || accountEntry.getLineAccountEntries().isEmpty() || flatDocumentIndexes == null) {
            return null;
        }
        if (templateAccountEntry == null) {
            templateAccountEntry = new TemplateAccountEntry("", false, null);
        }
        // VAT rate indexes are kept apart because they give rates rather than amounts; they are
        // used to attach a rate to ex-VAT and VAT amount bindings of the same unit.
        final List<IndexInfo> vatRateList = flatDocumentIndexes.getIndexInfosFilter().stream().filter(ind -> ind.getId().equals("VAT_RATE_INDEX")).collect(Collectors.toList());
        final List<OrderedAccount> newOrderedAccounts = detectBindingFromIndex(accountEntry, pBuyerID, vatRateList, flatDocumentIndexes);
        if (templateAccountEntry.templateIsRelevant()) {
            setBindingFromOldTemplate(newOrderedAccounts, templateAccountEntry, vatRateList);
        }
        SwitchMeaningIfNecessary(accountEntry, flatDocumentIndexes, newOrderedAccounts);
        templateAccountEntry.setListAccountOrdered(newOrderedAccounts);
        return templateAccountEntry;
    }

    /**
     * Keeps only decimal indexes other than the VAT rate, and moves the including-VAT total to the
     * front. For example, indexes [HT 100, VAT 20, TTC 120] become [TTC 120, HT 100, VAT 20], so
     * combinations built from this list start from the total.
     */
    private List<IndexInfo> getRestrictedList(final FlatDocumentIndexes flatDocumentIndexes) {
        final List<IndexInfo> restrictedList = flatDocumentIndexes.getIndexInfosFilter().stream()
                .filter(ind -> ind.getDocIndexType().equals(DocIndexType.DECIMAL) && !ind.getId().equals("VAT_RATE_INDEX")).collect(Collectors.toList());
        final IndexInfo ttcIndex = flatDocumentIndexes.getIndexInfoByID("AMOUNT_INCLUDING_VAT_INDEX");
        if (ttcIndex != null) {
            restrictedList.remove(ttcIndex);
            restrictedList.add(0, ttcIndex);
        }
        return restrictedList;
    }

    /**
     * Walks the entry lines in order and produces one ordered account per kept line, using the
     * line position as the order. Index sums for every combination are computed once up front and
     * shared by all lines, then two gap-filling passes (autoliquidation, then split values) run
     * over the whole result before the entries are unwrapped.
     */
    private List<OrderedAccount> detectBindingFromIndex(final AccountEntry accountEntry, final String pBuyer, final List<IndexInfo> vatRateList,
                                                        final FlatDocumentIndexes flatDocumentIndexes) {
        final ArrayList<LinkedOrderEntry> newOrderedAccounts = new ArrayList<>();
        final List<IndexInfo> restrictedList = getRestrictedList(flatDocumentIndexes);
        final List<LightIndexInfo> lightIndexInfos = LightIndexInfo.fromIndexInfoList(restrictedList);
        // Every grouping of the restricted indexes, as produced by ListOperationUtils, becomes a
        // candidate whose total may match a line amount.
        final List<List<LightIndexInfo>> indexes = ListOperationUtils.getCartesianProductOfList(lightIndexInfos, 1);
        final List<OBPairValue<List<LightIndexInfo>, Double>> sumIndex = sumCombinaisonLightIndexes(indexes);
        // merge the lines generated by division by period into a single line per index
        removeGeneratedLinesByDivisionPeriod(accountEntry);
        for (int i = 0; i < accountEntry.getLineAccountEntries().size(); ++i) {
            final AccountEntryLine accountEntryLine = accountEntry.getLineAccountEntries().get(i);
            // Generated lines that are not period divisions only yield a GeneratedAccount when
            // they come from index binding, and only once per source index ID; other generated
            // lines are skipped entirely.
            if (!accountEntryLine.isNotAGeneratedLine() && !accountEntryLine.isDivisionByPeriodGeneration()) {
                if (!accountEntryLine.isIndexBindingGeneration() || newOrderedAccounts.stream().anyMatch(loe -> loe.isOrderedAccountGeneratedByID(accountEntryLine.getGeneratedFromIndexID()))) {
                    continue;
                }
                newOrderedAccounts.add(new LinkedOrderEntry(new GeneratedAccount(i, null, accountEntryLine.getGeneratedFromIndexID()), accountEntryLine));
            } else {
                // Normal lines and merged period-division lines get a BindingAccount if their
                // account number resolves to a stored account.
                createBindingAccountFromAccountEntryLine(pBuyer, vatRateList, newOrderedAccounts, restrictedList, sumIndex, i, accountEntryLine);
            }
        }
        checkAutoliquidation(newOrderedAccounts, accountEntry, flatDocumentIndexes);
        checkExplodedValues(newOrderedAccounts, lightIndexInfos);
        return newOrderedAccounts.stream().map(LinkedOrderEntry::getOrderedAccount).collect(Collectors.toList());
    }

    /**
     * Collapses the lines produced by division by period so each source index keeps a single line
     * carrying the summed amount. For example, three division lines of 100 each from the same
     * index become the first of those lines with amount 300, and the other two are dropped. The
     * surviving line object is modified in place and the entry's line list is replaced.
     */
    private void removeGeneratedLinesByDivisionPeriod(final AccountEntry accountEntry) {
        final List<AccountEntryLine> newAccountEntryLines = new ArrayList<>();
        accountEntry.getLineAccountEntries().forEach(l -> {
            if (l.isDivisionByPeriodGeneration()) {
                if (newAccountEntryLines.stream()
                        .noneMatch(al -> al.isDivisionByPeriodGeneration() && al.getGeneratedFromIndexID() != null && al.getGeneratedFromIndexID().equals(l.getGeneratedFromIndexID()))) {
                    final double totalAmount = accountEntry.getLineAccountEntries().stream()
                            .filter(al -> al.isDivisionByPeriodGeneration() && al.getGeneratedFromIndexID() != null && al.getGeneratedFromIndexID().equals(l.getGeneratedFromIndexID()))
                            .mapToDouble(AccountEntryLine::getAmount).sum();
                    l.setAmount(totalAmount);
                    newAccountEntryLines.add(l);
                }
            } else {
                newAccountEntryLines.add(l);
            }
        });
        accountEntry.setLineAccountEntries(newAccountEntryLines);
    }

    /**
     * A generic account number, when present, means the line targets a personal account under that
     * generic number; otherwise the plain account number is looked up. When no account is found
     * nothing is added, so the line ends without a binding.
     */
    private void createBindingAccountFromAccountEntryLine(final String pBuyer, final List<IndexInfo> vatRateList, final ArrayList<LinkedOrderEntry> newOrderedAccounts,
                                                          final List<IndexInfo> restrictedList, final List<OBPairValue<List<LightIndexInfo>, Double>> sumIndex, final int i,
                                                          final AccountEntryLine accountEntryLine) {
        Account account;
        if (accountEntryLine.getGenericAccountNumber() != null && !accountEntryLine.getGenericAccountNumber().isEmpty()) {
            account = accountDAO.getPersonalAccountByAccountNumber(accountEntryLine.getGenericAccountNumber(), accountEntryLine.getAccountNumber(), pBuyer, true);
        } else {
            account = accountDAO.getAccountByAccountNumber(accountEntryLine.getAccountNumber(), pBuyer, true);
        }
        if (account != null) {
            List<IndexAccount> indexAccounts;

            // Only the first line with a personal account goes through the special no-VAT check;
            // all other lines go straight to amount matching.
            if (i == 0 && account instanceof PersonalAccount) {
                indexAccounts = handleFirstLineIndexAccount(restrictedList, accountEntryLine, sumIndex, vatRateList);
            } else {
                indexAccounts = tryGetIndexAccount(accountEntryLine, sumIndex, vatRateList);
            }
            // Applied after matching so a line bound to every unit of one index is stored as a
            // single total reference.
            isTotalInLine(restrictedList, indexAccounts);
            newOrderedAccounts
                    .add(new LinkedOrderEntry(new BindingAccount(i, accountEntryLine.getAutoDivision(), account, indexAccounts, accountEntryLine.getMeaning()), accountEntryLine));
        }
    }

    /**
     * Detects a reverse-charge style entry: the including-VAT and ex-VAT totals must be almost
     * equal, the count of unbound non-null lines must be even, and the entry must report more than
     * one cancelled pair. With TTC 1000 and HT 1000, four unbound lines and two cancelled pairs,
     * the result is true; with three unbound lines it is false.
     */
    private boolean detectAutoliquidation(final ArrayList<LinkedOrderEntry> newOrderedAccounts, final AccountEntry accountEntry, final FlatDocumentIndexes flatDocumentIndexes) {
        if (newOrderedAccounts == null) {
            return false;
        }
        final double amountTTC = getAmountOfIndex(flatDocumentIndexes.getIndexInfosFilter(), "AMOUNT_INCLUDING_VAT_INDEX", 1);
        final double amountHT = getAmountOfIndex(flatDocumentIndexes.getIndexInfosFilter(), "AMOUNT_EX_VAT_INDEX", 1);
        if (!DataUtil.amountAlmostEqual(amountTTC, amountHT)) {
            return false;
        }
        // Only entries with a line and a non-null line amount are counted, so null lines never
        // affect the parity check.
        final long nbAccountNonAssigned = newOrderedAccounts.stream().filter(n -> n.getAccountEntryLine() != null && !n.getAccountEntryLine().isNullLine())
                .filter(LinkedOrderEntry::isEmptyBinding).count();
        return nbAccountNonAssigned % 2 == 0 && accountEntry.getNumberOfCancelledPair() > 1;
    }

    private void checkAutoliquidation(final ArrayList<LinkedOrderEntry> newOrderedAccounts, final AccountEntry accountEntry, final FlatDocumentIndexes flatDocumentIndexes) {
        if (!detectAutoliquidation(newOrderedAccounts, accountEntry, flatDocumentIndexes)) {
            return;
        }
        // Each still unbound line is bound to ex-VAT unit 1 with a ratio of its amount to the
        // ex-VAT total, rounded to two decimals. For example, a line of 300 against an ex-VAT
        // total of 1000 gets 0.3.
        final double amountHT = getAmountOfIndex(flatDocumentIndexes.getIndexInfosFilter(), "AMOUNT_EX_VAT_INDEX", 1);
        for (final LinkedOrderEntry oAccount : newOrderedAccounts) {
            if (!oAccount.isEmptyBinding()) {
                continue;
            }
            // The cast relies on empty bindings being binding accounts; the line is looked up
            // again through the account to read its amount.
            final BindingAccount bindingAccount = (BindingAccount) oAccount.getOrderedAccount();
            final AccountEntryLine line = accountEntry.getLineFromAccount(bindingAccount.getAccount());
            // Lines with no amount to share, or no ex-VAT total to share it of, are left unbound.
            if (line == null || line.isNullLine() || line.getAmount().compareTo(0.0) == 0 || amountHT == 0.0) {
                continue;
            }
            bindingAccount.addIndexAccount(new IndexAccount("AMOUNT_EX_VAT_INDEX", 1, -1.0, false, DataUtil.amountRounded(line.getAmount() / amountHT, 2)));
        }
    }

    /**
     * Repeats the search while it keeps finding matches; each pass recomputes the unbound non-null
     * lines, so the loop ends once fewer than two remain or no grouping of their amounts matches
     * any index value. Termination depends on setPercentBinding making matched entries stop
     * counting as empty bindings.
     */
    private void checkExplodedValues(final ArrayList<LinkedOrderEntry> newOrderedAccounts, final List<LightIndexInfo> lightIndexInfos) {
        if (newOrderedAccounts == null) {
            return;
        }
        boolean allPossibilitiesExplored = false;
        while (!allPossibilitiesExplored) {
            final List<LinkedOrderEntry> filteredList = newOrderedAccounts.stream().filter(LinkedOrderEntry::isEmptyBinding).filter(l -> !l.getAccountEntryLine().isNullLine())
                    .collect(Collectors.toList());
            if (filteredList.size() > 1) {
                // Groupings of the unbound lines come from ListOperationUtils with a parameter of
                // 2, and a true result means nothing more could be bound.
                allPossibilitiesExplored = exploreAllPossibilitiesOfExplodedCombinationValues(lightIndexInfos, ListOperationUtils.getCartesianProductOfList(filteredList, 2));
            } else {
                allPossibilitiesExplored = true;
            }
        }
    }

    /**
     * Scans the groupings from last to first and stops at the first whose summed line amounts
     * equal some index value within the shared decimal gap; every line in that grouping is then
     * bound to that index. Returns false after a match so the caller searches again, and true when
     * no grouping matches.
     */
    private boolean exploreAllPossibilitiesOfExplodedCombinationValues(final List<LightIndexInfo> lightIndexInfos, final List<List<LinkedOrderEntry>> combinations) {
        for (int i = combinations.size() - 1; i >= 0; i--) {
            final List<LinkedOrderEntry> l = combinations.get(i);
            final double result = l.stream().mapToDouble(lO -> lO.getAccountEntryLine().getAmount()).sum();
            final LightIndexInfo found = lightIndexInfos.stream().filter(li -> DataUtil.almostEqual(li.getValue(), result, SharedVariables.getInstance().getDecimalAcceptableGap()))
                    .findFirst().orElse(null);
            if (found != null) {
                l.forEach(lO -> lO.setPercentBinding(found));
                return false;
            }
        }
        return true;
    }

    /**
     * When the including-VAT and ex-VAT totals are almost equal the document carries no VAT, so
     * the first personal-account line is bound directly to including-VAT unit 1 instead of
     * searching by amount.
     */
    private List<IndexAccount> handleFirstLineIndexAccount(final List<IndexInfo> pRestrictedList, final AccountEntryLine pAccountEntryLine,
                                                           final List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap, final List<IndexInfo> pVatRateList) {
        final double amountTTC = getAmountOfIndex(pRestrictedList, "AMOUNT_INCLUDING_VAT_INDEX", 1);
        final double amountHT = getAmountOfIndex(pRestrictedList, "AMOUNT_EX_VAT_INDEX", 1);
        if (DataUtil.amountAlmostEqual(amountTTC, amountHT)) {
            return Lists.newArrayList(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, -1.0, false, null));
        }

        return tryGetIndexAccount(pAccountEntryLine, pLightIndexInfoMap, pVatRateList);
    }

    /**
     * Returns the signed amount of the first index with this ID and unit, or 0.0 when the ID or
     * list is null or no index matches. Double.parseDouble throws if the cleaned text is not a
     * number.
     */
    private double getAmountOfIndex(final List<IndexInfo> pIndexes, final String pIndexID, final int pIdUnit) {
        if (pIndexID == null || pIndexes == null) {
            return 0.0;
        }
        final IndexInfo index = pIndexes.stream().filter(i -> i.getId().equals(pIndexID) && i.getIdUnit() == pIdUnit).findFirst().orElse(null);
        if (index != null) {
            return Double.parseDouble(DataUtil.parseStringAmountWithSign(index.getValue().getText()));
        }
        return 0.0;
    }

    /**
     * When switching applies, every BindingAccount has its meaning flipped: credit becomes debit
     * and any other meaning becomes credit. Generated accounts are left as they are.
     */
    private void SwitchMeaningIfNecessary(final AccountEntry accountEntry, final FlatDocumentIndexes flatDocumentIndexes, final List<OrderedAccount> newOrderedAccounts) {
        if (switchMeaningLines(flatDocumentIndexes, accountEntry.getLedger())) {
            newOrderedAccounts.stream().filter(orderedAccount -> orderedAccount instanceof BindingAccount).map(orderedAccount -> (BindingAccount) orderedAccount).forEach(oa -> {
                if (oa.getMeaning().equals(Meaning.CREDIT)) {
                    oa.setMeaning(Meaning.DEBIT);
                } else {
                    oa.setMeaning(Meaning.CREDIT);
                }
            });
        }
    }

    /**
     * Pairs each index combination with the sum of its values, for example [HT 100, VAT 20] with
     * 120, so lines can be matched by amount without summing again.
     */
    private List<OBPairValue<List<LightIndexInfo>, Double>> sumCombinaisonLightIndexes(final List<List<LightIndexInfo>> pList) {
        final ArrayList<OBPairValue<List<LightIndexInfo>, Double>> sums = new ArrayList<>();

        pList.forEach(l -> sums.add(new OBPairValue<>(l, l.stream().mapToDouble(LightIndexInfo::getValue).sum())));

        return sums;
    }

    /**
     * Lines without an amount get no bindings. If the amount matches no index sum, the line is
     * inverted and tried again; the inversion is undone only when the second try also fails, so a
     * successful retry leaves the caller's line inverted.
     */
    private List<IndexAccount> tryGetIndexAccount(final AccountEntryLine pAccountEntryLine, final List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap,
                                                  final List<IndexInfo> pVatRateList) {
        if (pAccountEntryLine.getAmount() == null) {
            return new ArrayList<>();
        }
        List<IndexAccount> indexAccounts = tryGetIndexAccountFromAmount(pAccountEntryLine, pLightIndexInfoMap, pVatRateList);
        if (!indexAccounts.isEmpty()) {
            return indexAccounts;
        }

        // Last but not least, we test the inversion of the line
        pAccountEntryLine.invertLine();
        indexAccounts = tryGetIndexAccountFromAmount(pAccountEntryLine, pLightIndexInfoMap, pVatRateList);

        if (indexAccounts.isEmpty()) {
            pAccountEntryLine.invertLine();
        }

        return indexAccounts;
    }

    /**
     * Takes the first combination whose sum is almost equal to the line amount and turns each of
     * its indexes into an IndexAccount; later matching combinations are ignored. Ex-VAT and VAT
     * amount indexes receive the VAT rate of their own unit, others get -1.0. An empty list means
     * no combination matched.
     */
    private List<IndexAccount> tryGetIndexAccountFromAmount(final AccountEntryLine pAccountEntryLine, final List<OBPairValue<List<LightIndexInfo>, Double>> pLightIndexInfoMap,
                                                            final List<IndexInfo> pVatRateList) {
        final List<IndexAccount> indexAccounts = new ArrayList<>();
        for (final OBPairValue<List<LightIndexInfo>, Double> lightIndexInfos : pLightIndexInfoMap) {
            if (pAccountEntryLine.getAmount() == null || lightIndexInfos.getValue() == null || !DataUtil.amountAlmostEqual(pAccountEntryLine.getAmount(), lightIndexInfos.getValue())) {
                continue;
            }
            for (final LightIndexInfo lIndex : lightIndexInfos.getKey()) {
                double vatRate = -1.0;
                if (lIndex.getId().equals("AMOUNT_EX_VAT_INDEX") || lIndex.getId().equals("VAT_AMOUNT_INDEX")) {
                    vatRate = IndexInfo.getVatRateFromList(pVatRateList, lIndex.getIdUnit());
                }
                indexAccounts.add(new IndexAccount(lIndex.getId(), lIndex.getIdUnit(), vatRate, false, null));
            }
            return indexAccounts;
        }
        return indexAccounts;
    }

    /**
     * For bindings still empty after detection, copies index accounts and meaning from the old
     * template entry with the same account id, but only when none of the document's VAT rates
     * already appears in those old index accounts. Copied ex-VAT and VAT amount references are
     * then moved to unit numbers above the document's VAT rate count. For example, with two VAT
     * rates and copied units 1 and 2, unit 1 becomes 3 and unit 2 becomes 4.
     */
    private void setBindingFromOldTemplate(final List<OrderedAccount> pNewOrderedAccounts, final TemplateAccountEntry pOldAccountEntry, final List<IndexInfo> pVatRateList) {
        if (!pOldAccountEntry.templateIsRelevant()) {
            return;
        }
        final ArrayList<IndexAccount> missingIndexAccount = new ArrayList<>();
        final List<BindingAccount> accountsWithOutBinding = ListOperationUtils.filterAndCastList(pNewOrderedAccounts.stream(), BindingAccount.class)
                .filter(BindingAccount::isEmptyBinding).collect(Collectors.toList());
        final List<Double> usedVatRates = getVATRateList(pVatRateList);
        accountsWithOutBinding.forEach(a -> {
            final BindingAccount oldOrderedAccount = findOrderedAccountByAccount(pOldAccountEntry.getListAccountOrdered(), a.getAccount());
            if (oldOrderedAccount != null && oldOrderedAccount.getIndexAccounts() != null && usedVatRates.stream().noneMatch(oldOrderedAccount::indexAccountsContainVatRate)) {
                a.setIndexAccounts(oldOrderedAccount.getIndexAccounts());
                a.setMeaning(oldOrderedAccount.getMeaning());
                missingIndexAccount.addAll(oldOrderedAccount.getIndexAccounts().stream()
                        .filter(i -> i.getIndexID() != null && (i.getIndexID().equals("AMOUNT_EX_VAT_INDEX") || i.getIndexID().equals("VAT_AMOUNT_INDEX")))
                        .collect(Collectors.toList()));
            }
        });
        if (!missingIndexAccount.isEmpty()) {
            int maxIDUnit = pVatRateList.size();
            // Units are renumbered per distinct old unit, so references that shared a unit still
            // share one after renumbering; the change is made on the IndexAccount objects taken
            // from the old template.
            final int[] oldIDUnits = missingIndexAccount.stream().mapToInt(IndexAccount::getIdUnit).distinct().toArray();
            for (final int oldIDUnit : oldIDUnits) {
                maxIDUnit++;
                final int newIDUnit = maxIDUnit;
                missingIndexAccount.stream().filter(a -> a.getIdUnit() == oldIDUnit).forEach(a -> a.setIdUnit(newIDUnit));
            }
        }
    }

    /**
     * Parses each VAT rate index into a number and keeps distinct values; empty values map to
     * -42.0 and unparsable ones to -1.0, and the final filter keeps only values above -1.0, so
     * both are dropped.
     */
    private List<Double> getVATRateList(final List<IndexInfo> pVatRateList) {
        return pVatRateList.stream().mapToDouble(r -> {
                    try {
                        if (r.getValue() == null || r.getValue().getText() == null || r.getValue().getText().isEmpty()) {
                            return -42.0;
                        }
                            return Double.parseDouble(DataUtil.parseStringAmount(r.getValue().getText()));
                    } catch (final Exception e) {
                        return -1.0;
                    }
                }).distinct().filter(r -> r > -1.0)
                .boxed().collect(Collectors.toList());
    }

    /**
     * Returns the first binding account whose account has the same id, or null when the searched
     * account or its id is null or nothing matches; non-binding entries are skipped.
     */
    private BindingAccount findOrderedAccountByAccount(final List<OrderedAccount> pOrderedAccounts, final Account pAccount) {
        if (pAccount == null || pAccount.getId() == null) {
            return null;
        }
        for (final OrderedAccount a : pOrderedAccounts) {
            if (!(a instanceof BindingAccount)) {
                continue;
            }
            final BindingAccount bindingAccount = (BindingAccount) a;

            if (bindingAccount.getAccount() != null && bindingAccount.getAccount().getId() != null && bindingAccount.getAccount().getId().equals(pAccount.getId())) {
                return bindingAccount;
            }
        }
        return null;
    }

    /**
     * When a line is bound to more than one unit of an index and to as many units as the document
     * contains, those references are replaced by one total reference with unit -1 and the total
     * flag set. For example, with three ex-VAT units in the document and all three bound on the
     * line, one total reference remains; with two of three bound, nothing changes. The list passed
     * in is modified in place.
     */
    private void isTotalInLine(final List<IndexInfo> list, final List<IndexAccount> indexAccount) {
        if (list == null || indexAccount == null) {
            return;
        }

        final List<String> distinctAccounts = indexAccount.stream().map(IndexAccount::getIndexID).distinct().collect(Collectors.toList());

        distinctAccounts.forEach(distinctAccount -> {
            final long countInList = list.stream().filter(l -> l.getId().equals(distinctAccount)).count();

            final long countInIndexAccount = indexAccount.stream().filter(l -> l.getIndexID().equals(distinctAccount)).count();

            // tous les index de ce type sont dans la ligne : on les remplace par un seul index de total
            if (countInIndexAccount > 1 && countInIndexAccount == countInList) {
                indexAccount.removeIf(l -> l.getIndexID().equals(distinctAccount));
                indexAccount.add(new IndexAccount(distinctAccount, -1, -1.0, true, null));
            }
        });
    }

    /**
     * Returns true when the first configured switch rule with a non-empty key finds the document
     * index of that key equal to the rule's value. A sales ledger inverts the result, so a sales
     * document switches when no rule matches and does not switch when one does.
     */
    private Boolean switchMeaningLines(final FlatDocumentIndexes flatDocumentIndexes, final Ledger pLedger) {
        Boolean returnBool = false;

        GeneralAccountingConfiguration accountingConfiguration = this.accountingConfigurationService.getConfig();
        if (accountingConfiguration == null) {
            // We via get the default configuration
            accountingConfiguration = this.accountingConfigurationService.getDefaultConfig();
        }
        if (accountingConfiguration != null && accountingConfiguration.getSwitchEntryLine() != null) {
            for (final OBPairValue<String, String> switcher : accountingConfiguration.getSwitchEntryLine()) {
                if (!switcher.getKey().isEmpty()) {
                    final String indexValue = flatDocumentIndexes.getIndexInfoValueById(switcher.getKey());
                    // The comparison is called on the index value, so the document value must be
                    // non-null for configured keys.
                    if (indexValue.equals(switcher.getValue())) {
                        returnBool = true;
                        break;
                    }
                }

            }
        }

        if (pLedger != null && pLedger.getLedgerType() != null) {
            if (pLedger.getLedgerType() == LedgerType.SALES) {
                returnBool = !returnBool;
            }
        }
        return returnBool;
    }

    /**
     * An empty or null search returns an empty list, "*" lists the buyer's accounts page by page
     * without filtering, and any other text goes to the DAO's autocomplete search with the given
     * mode and type.
     */
    public Iterable<Account> getAccountsByAutocomplete(final String buyerId, final String textToSearch, final int nbMax, final int page, final Autocomplete.SearchMode searchMode,
                                                       final String pType) {
        if (textToSearch == null || textToSearch.isEmpty()) {
            return new ArrayList<>();
        } else if (textToSearch.equals("*")) {
            return accountDAO.getAccountsByBuyerID(buyerId, pType, nbMax, page);
        }
        return accountDAO.getAccountsByAutocomplete(buyerId, textToSearch, nbMax, searchMode, pType, page);
    }

    /**
     * Returns ERROR_ACCOUNT_ALREADY_EXIST or null; a user without access to the account's buyer
     * gets null and nothing is saved. A clash with an existing account of the same number is
     * refused when it is active and either overwriting is not allowed or the ids differ. With a
     * matching or missing id, the existing id is reused so the save updates it; with a different
     * id and an inactive existing account, the edited account is saved as active. The edit is
     * logged as an add only when no account exists and no id is given.
     */
    public String editAccount(final Account account, final boolean createNewSupliers, final User user, final boolean changeAccountIfExist) {
        boolean isAnUpdate = true;
        if (user.canAccessBuyer(account.getBuyerID())) {
            Account existingAccount;
            if (account instanceof PersonalAccount) {
                existingAccount = accountDAO
                        .getPersonalAccountByAccountNumber(account.getAccountNumber(), ((PersonalAccount) account).getPersonalAccountNumber(), account.getBuyerID(), false);
            } else {
                existingAccount = accountDAO.getAccountByAccountNumber(account.getAccountNumber(), account.getBuyerID(), false);
            }
            // AccountAlreadyExist
            if (existingAccount != null) {
                if (!changeAccountIfExist && existingAccount.getStatus().equals(Account.STATUS_ACCOUNT.ACTIVE)) {
                    return AccountService.ERROR_ACCOUNT_ALREADY_EXIST;
                }
                if (account.getId() == null || account.getId().isEmpty() || account.getId().equals(existingAccount.getId())) {
                    account.setId(existingAccount.getId());
                } else {

                    if (existingAccount.getStatus().equals(Account.STATUS_ACCOUNT.ACTIVE)) {
                        return AccountService.ERROR_ACCOUNT_ALREADY_EXIST;
                    }
                    account.setStatus(Account.STATUS_ACCOUNT.ACTIVE);
                }
            } else if (account.getId() == null || account.getId().isEmpty()) {
                isAnUpdate = false;
            }

            // References to the old account in entries, bundles and third-party templates are
            // updated before the save, using the stored version read by id.
            if (account.getId() != null && !account.getId().isEmpty()) {
                final Account oldAccount = accountDAO.getByID(account.getId());
                if (oldAccount != null) {
                    accountEntryDAO.updateAccount(oldAccount, account);
                    accountEntryBundleDAO.updateAccount(oldAccount, account);
                    thirdPartService.updateAccountTemplate(oldAccount, account);
                }
            }

            accountDAO.save(account);
            if (isAnUpdate) {
                logService.sendAddLog(
                        new Log(messagesI18n.getMessage("log.message.update.account"), Log.ACTION.UPDATE, Log.TOPIC.ACCOUNTS, account.getId(), user.getLogin()));
            } else {
                logService.sendAddLog(new Log(messagesI18n.getMessage("log.message.add.account"), Log.ACTION.ADD, Log.TOPIC.ACCOUNTS, account.getId(), user.getLogin()));
            }

            // For personal accounts, a third party with the same personal account number is found
            // or created, as a client for client accounts and a supplier otherwise. A lookup
            // failure is logged and treated as not found.
            if (createNewSupliers && account instanceof PersonalAccount) {
                final PersonalAccount personalAccount = (PersonalAccount) account;
                AThirdPart.THIRD_PART_TYPE newThirdPartType = AThirdPart.THIRD_PART_TYPE.SUPPLIER;

                if (personalAccount instanceof ClientAccount) {
                    newThirdPartType = AThirdPart.THIRD_PART_TYPE.CLIENT;
                }

                final Buyer buyer = buyerService.getBuyerByID(personalAccount.getBuyerID());
                ThirdPart newCorporate = null;
                try {
                    newCorporate = thirdPartService.getThirdPartByBuyerIdAndPersonalAccountNumber(buyer.id, personalAccount.getPersonalAccountNumber());
                } catch (final Exception e) {
                    Logger.info("Cannot get thirdPart from personal account number (non-blocking)", e);
                }

                if (newCorporate == null) {
                    newCorporate = new ThirdPart(null, personalAccount.getLabel(), null, newThirdPartType, null, personalAccount.getPersonalAccountNumber(), null,
                            AThirdPart.STATUS_CORPORATE.ACTIVE, buyer.getId(), buyer.getThirdPartSharable());
                }

                // A third party without a relevant template gets one binding the account on credit
                // to including-VAT unit 1; it is marked default only when the third party has no
                // default template yet.
                if (newCorporate.thereIsNoRelevantTemplateAccountEntry()) {
                    final boolean defaultTemplate = !newCorporate.alreadyExistDefaultAccountTemplate();
                    final List<IndexAccount> indexTTC = Collections
                            .singletonList(new IndexAccount("AMOUNT_INCLUDING_VAT_INDEX", 1, -1.0, false, null));
                    final TemplateAccountEntry templateAccountEntry = new TemplateAccountEntry(messagesI18n.getMessage("template.account.name.default"), defaultTemplate,
                            Collections.singletonList(
                                    new BindingAccount(0, null, personalAccount, indexTTC, Meaning.CREDIT)));

                    newCorporate.addTemplateAccountEntry(templateAccountEntry);
                }

                // The third party is always reactivated and retyped to match the account before
                // being saved with its template.
                newCorporate.setStatus(AThirdPart.STATUS_CORPORATE.ACTIVE);
                newCorporate.setPartType(newThirdPartType);
                thirdPartService.addUpdateThirdPart(newCorporate, buyer, user, newCorporate.getTemplateAccountEntry());
            }
        }
        return null;
    }

    /**
     * Plain delegations to the account DAO.
     */
    public <T> Iterable<T> getByType(final Class<T> type) {
        return accountDAO.getByType(type);
    }

    public Iterable<Account> getAccountsByBuyerID(final String pBuyerID) {
        return accountDAO.getAccountsByBuyerID(pBuyerID);
    }

    /**
     * Returns the first line's personal account found from its generic and account numbers, in
     * line order, or null when the entry or its lines are null or no line resolves to one.
     */
    public PersonalAccount getPersonnalAccount(final AccountEntry accountEntry) {
        if (accountEntry == null || accountEntry.getLineAccountEntries() == null) {
            return null;
        }
        for (final AccountEntryLine line : accountEntry.getLineAccountEntries()) {
            final PersonalAccount personnal = accountDAO.getPersonalAccountByAccountNumber(line.getGenericAccountNumber(), line.getAccountNumber(),
                    accountEntry.getBuyerID(), true);
            if (personnal != null) {
                return personnal;
            }
        }
        return null;
    }
}
