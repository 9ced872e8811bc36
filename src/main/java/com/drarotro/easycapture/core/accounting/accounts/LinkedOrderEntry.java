package com.drarotro.easycapture.core.accounting.accounts;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.business.flatDetections.LightIndexInfo;

/**
 * A template position together with the entry line it was built from, while a template is being
 * learnt. Not stored.
 */
public class LinkedOrderEntry {

    private final OrderedAccount orderedAccount;
    private final AccountEntryLine accountEntryLine;

    public LinkedOrderEntry(OrderedAccount pOrderedAccount, AccountEntryLine pAccountEntryLine) {
        this.orderedAccount = pOrderedAccount;
        this.accountEntryLine = pAccountEntryLine;
    }

    public OrderedAccount getOrderedAccount() {
        return orderedAccount;
    }

    public AccountEntryLine getAccountEntryLine() {
        return accountEntryLine;
    }

    /**
     * True only for a binding account bound to no index yet; a generated account is never empty.
     */
    public boolean isEmptyBinding() {
        return orderedAccount instanceof BindingAccount && ((BindingAccount) orderedAccount).isEmptyBinding();
    }

    /**
     * True for a generated account generated from the given index.
     */
    public boolean isOrderedAccountGeneratedByID(String pIndexID) {
        return orderedAccount instanceof GeneratedAccount && pIndexID != null && pIndexID.equals(((GeneratedAccount) orderedAccount).getIndexGenerated());
    }

    /**
     * Binds the line to its share of the index: the multiplier is the line amount divided by the
     * index value, rounded to two decimals. Example: a line of 30.0 and an index of 120.0 give
     * 0.25. Does nothing for a generated account.
     */
    public void setPercentBinding(LightIndexInfo pIndex) {
        if (!(orderedAccount instanceof BindingAccount) || pIndex == null) {
            return;
        }
        ((BindingAccount) orderedAccount).addIndexAccount(new IndexAccount(pIndex.getId(), pIndex.getIdUnit(), -1.0, false,
                DataUtil.amountRounded(accountEntryLine.getAmount() / pIndex.getValue(), 2)));
    }
}
