/*
 * Counts account entries that have not been exported yet, either for one buyer or grouped per
 * buyer, by delegating to AccountEntryDAO.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.common.db.DBCount;
import com.drarotro.easycapture.core.dao.accounting.AccountEntryDAO;

import org.bson.types.ObjectId;

public class AccountEntryService {
    private final AccountEntryDAO accountEntryDAO;

    @Inject
    private AccountEntryService(AccountEntryDAO pAccountEntryDAO) {
        this.accountEntryDAO = pAccountEntryDAO;
    }

    public long getNbUnexportedEntriesByBuyer(ObjectId buyerID) {
        // A null buyer id returns zero without a DAO query, so callers cannot tell it apart from a
        // buyer with nothing left to export.
        if (buyerID != null) {
            return this.accountEntryDAO.getNbUnexportedEntriesFromBuyer(buyerID);
        }
        return 0;
    }

    public Iterable<DBCount> getNbUnexportedEntriesSortByBuyer() {
        return this.accountEntryDAO.getNbUnExportedEntries();
    }


}
