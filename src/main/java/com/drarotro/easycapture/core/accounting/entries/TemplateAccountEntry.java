/*
 * Holds a named template of ordered accounts, built from JSON through the annotated constructor,
 * and lets callers find, replace and compare the BindingAccount entries in it. The id may be
 * absent until createIdIfNecessary gives it a new ObjectId string. isSameTemplate matches by id
 * when both sides have one, or by name when neither does. updateAccountTemplate, getBindingAccount
 * and getAccountFromNumber each work on the BindingAccount stream that
 * ListOperationUtils.filterAndCastList builds from listAccountOrdered, and they skip a null list.
 */
package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

public class TemplateAccountEntry {
    /**
     * Marker value for a VAT rate that has not been set.
     */
    public static final double VAT_RATE_DEFAULT_EMPTY_VALUE = -42;
    private String name;
    private String id;
    private boolean defaultTemplate;
    private List<OrderedAccount> listAccountOrdered;

    /**
     * Jackson maps the four JSON properties by name. The list reference is stored as passed, so
     * later changes to that list show up here.
     */
    @JsonCreator
    public TemplateAccountEntry(@JsonProperty("id") String id, @JsonProperty("name") String name, @JsonProperty("defaultTemplate") boolean defaultTemplate, @JsonProperty("listAccountOrdered") List<OrderedAccount> listAccountOrdered) {
        this.id = id;
        this.name = name;
        this.listAccountOrdered = listAccountOrdered;
        this.defaultTemplate = defaultTemplate;
    }

    /**
     * Leaves id null, so the entry has no id until createIdIfNecessary or setId runs.
     */
    public TemplateAccountEntry(String name, boolean defaultTemplate, List<OrderedAccount> listAccountOrdered) {
        this(null, name, defaultTemplate, listAccountOrdered);
    }

    @JsonIgnore
    public void createIdIfNecessary() {
        // A null id and an empty id both count as missing. An existing id is never replaced, so
        // repeated calls keep the first generated value.
        if (id == null || id.isEmpty()) {
            id = ObjectId.get().toString();
        }
    }

    public List<OrderedAccount> getListAccountOrdered() {
        return listAccountOrdered;
    }

    public void setListAccountOrdered(List<OrderedAccount> listAccountOrdered) {
        this.listAccountOrdered = listAccountOrdered;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getDefaultTemplate() {
        return defaultTemplate;
    }

    public void setDefaultTemplate(boolean defaultTemplate) {
        this.defaultTemplate = defaultTemplate;
    }

    /**
     * Only the list itself is checked, so a list whose entries are all null still counts as
     * relevant.
     */
    public boolean templateIsRelevant() {
        return listAccountOrdered != null && !listAccountOrdered.isEmpty();
    }

    public boolean isSameTemplate(TemplateAccountEntry pTemplateAccountEntry) {
        // A null argument falls through to false.
        if (pTemplateAccountEntry != null) {
            // Ids win when both are set: ids "a" and "a" give true even if the names differ. If
            // exactly one id is null the result is false, and names are not compared.
            if (getId() != null && pTemplateAccountEntry.getId() != null) {
                return getId().equals(pTemplateAccountEntry.getId());
            } else if (getId() == null && pTemplateAccountEntry.getId() == null && getName() != null && pTemplateAccountEntry.getName() != null) {
                return getName().equals(pTemplateAccountEntry.getName());
            }
        }

        return false;
    }

    /**
     * Every binding whose account has the same number as oldAccount gets newAccount, not just the
     * first. Null bindings and bindings with no account are skipped.
     */
    public void updateAccountTemplate(Account oldAccount, Account newAccount) {
        if (listAccountOrdered == null) {
            return;
        }

        ListOperationUtils.filterAndCastList(listAccountOrdered.stream(), BindingAccount.class)
                .filter(o -> o != null && o.getAccount() != null && o.getAccount().isSameAccountNumber(oldAccount))
                .forEach(o -> o.setAccount(newAccount));
    }

    /**
     * Builds a new list on each call. When there is no ordered list it returns
     * Collections.emptyList(), which cannot be modified.
     */
    @JsonIgnore
    public List<BindingAccount> getBindingAccount() {
        if (getListAccountOrdered() != null) {
            return ListOperationUtils.filterAndCastList(getListAccountOrdered().stream(), BindingAccount.class)
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    public BindingAccount getAccountFromNumber(String accountNumber, String genericAccountNumber) {
        if (getBindingAccount() == null) {
            return null;
        }

        // Bindings are checked in list order and the first one whose account matches either number
        // is returned. The method returns null when none match.
        for (BindingAccount account : getBindingAccount()) {
            if (account.getAccount() != null && account.getAccount().isSameAccountNumber(accountNumber, genericAccountNumber)) {
                return account;
            }
        }

        return null;
    }
}
