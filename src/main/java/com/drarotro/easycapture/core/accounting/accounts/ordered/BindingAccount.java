/*
 * Extends the ordered account so that it ties one account to a list of index entries and a
 * meaning. The order number and per-period division line go up to OrderedAccount together with the
 * fixed type name "BindingAccount". The index list may be null: addIndexAccount creates it on
 * first use, and the query methods treat null as empty. They answer whether any entry is bound to
 * a VAT rate, which unit numbers are referenced, and whether the binding has no entries at all.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeName(value = "BindingAccount")
public class BindingAccount extends OrderedAccount {
    private Account account;
    private List<IndexAccount> indexAccounts;
    private Meaning meaning;

    @JsonCreator
    public BindingAccount(@JsonProperty(value = "ordre") int ordre,
                          @JsonProperty(value = "divisionLineByPeriod")DivisionLineByPeriod pDivisionLineByPeriod,
                          @JsonProperty(value = "account") Account account,
                          @JsonProperty(value = "indexAccounts") List<IndexAccount> indexAccounts,
                          @JsonProperty(value ="meaning") Meaning meaning){

        // The literal type name here matches the JsonTypeName above, so the stored type and the
        // Jackson subtype id agree.
        super(ordre, "BindingAccount", pDivisionLineByPeriod);
        this.indexAccounts = indexAccounts;
        this.account = account;
        this.meaning = meaning;

    }

    public List<IndexAccount> getIndexAccounts() {
        return indexAccounts;
    }
    public void setIndexAccounts(List<IndexAccount> indexAccounts) {
        this.indexAccounts = indexAccounts;
    }

    public Meaning getMeaning() {
        return meaning;
    }
    public void setMeaning(Meaning meaning){
        this.meaning = meaning;
    }

    public Account getAccount() {
        return account;
    }
    public void setAccount(Account account){
        this.account= account;
    }

    /**
     * Creates the list on first add, so building a binding with a null list and then adding
     * entries works.
     */
    public void addIndexAccount(IndexAccount indexAccount) {
        if(getIndexAccounts() == null) {
            this.indexAccounts = new ArrayList<>();
        }
        this.indexAccounts.add(indexAccount);
    }

    /**
     * Entries are compared with DataUtil.amountAlmostEqual rather than exact double equality. A
     * null list gives false, and so does an empty one, through anyMatch.
     */
    public boolean indexAccountsContainVatRate(double pVatRate){
        if (indexAccounts == null) { return false; }
        return indexAccounts.stream().anyMatch(i -> DataUtil.amountAlmostEqual(i.getVatBind(), pVatRate));
    }

    /**
     * Returns a new list of unit numbers in entry order; for example, entries with units 3 and 5
     * give [3, 5]. With a null list it returns the shared immutable empty list, so callers must
     * not add to the result.
     */
    public List<Integer> getIndexIdUnit(){
        if (indexAccounts != null){
            return indexAccounts.stream().map(value -> value.getIdUnit()).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * JsonIgnore keeps this derived flag from being written as a property, since no field backs
     * it.
     */
    @JsonIgnore
    public boolean isEmptyBinding(){
        return indexAccounts == null || indexAccounts.isEmpty() ;
    }
}
