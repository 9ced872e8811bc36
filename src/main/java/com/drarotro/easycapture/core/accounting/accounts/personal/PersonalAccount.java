/*
 * Abstract base for accounts that carry a personal account number beside the general account
 * number held by Account. The creator passes every shared field, including the type string that
 * each subclass fixes, up to Account, and keeps only the personal number itself. Both
 * isSameAccountNumber overloads require the personal number to be present and equal, on top of the
 * general number, before two accounts count as the same.
 */
package com.drarotro.easycapture.core.accounting.accounts.personal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.Map;

/**
 * Personal Account class.
 */

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class PersonalAccount extends Account {

    /**
     * May be null. A null value here makes both comparison methods return false.
     */
    private String personalAccountNumber;

    @JsonCreator
    public PersonalAccount(@JsonProperty("Id") String pID,
                           @JsonProperty("accountNumber") String pAccountNumber,
                           @JsonProperty("label") String pLabel,
                           @JsonProperty("buyerID") String pBuyerID,
                           @JsonProperty("status") Account.STATUS_ACCOUNT pStatus,
                           @JsonProperty("additionnalInfos") Map<String, String> pAdditionnalInfos,
                           @JsonProperty("isImported") boolean pIsImported,
                           @JsonProperty("personalAccountNumber") String pPersonalAccountNumber,
                           @JsonProperty("ventilateGrid") AVentilateGrid pVentilateGrid,
                           @JsonProperty("isVentilable") boolean isVentilable,
                           @JsonProperty("type") String pType) {
        super(pID, pAccountNumber, pLabel, pBuyerID, pStatus, pAdditionnalInfos, pIsImported, pVentilateGrid, isVentilable, pType);
        this.personalAccountNumber = pPersonalAccountNumber;
    }

    public String getPersonalAccountNumber() {
        return this.personalAccountNumber;
    }

    public void setPersonalAccountNumber(String pPersonalAccountNumber) {
        this.personalAccountNumber = pPersonalAccountNumber;
    }

    /**
     * The arguments are crossed relative to the fields. The general number is compared with
     * pAccountNumberGeneric and the personal number with pAccountNumber. For example, an account
     * with general "411" and personal "C001" matches ("C001", "411") but not ("411", "C001").
     */
    @Override
    public boolean isSameAccountNumber(String pAccountNumber, String pAccountNumberGeneric) {
        // An empty or missing generic number never matches, because the general number is required
        // for this comparison.
        if (pAccountNumberGeneric == null || pAccountNumberGeneric.isEmpty() || this.getPersonalAccountNumber() == null)
            return false;// accountNumberGeneric is required
        return (this.getAccountNumber().equals(pAccountNumberGeneric) && this.getPersonalAccountNumber().equals(pAccountNumber));
    }

    @Override
    public boolean isSameAccountNumber(Account pAcc) {
        // Null, or any Account that is not a PersonalAccount, gives false.
        if (pAcc != null && pAcc instanceof PersonalAccount) {
            PersonalAccount pAcc2 = (PersonalAccount) pAcc;
            if (pAcc2.getPersonalAccountNumber() == null || this.getPersonalAccountNumber() == null)
                return false;
            // The general-number comparison is left to Account, and the personal numbers are
            // checked only after it passes.
            if (!super.isSameAccountNumber(pAcc))
                return false;
            return this.getPersonalAccountNumber().equals(pAcc2.getPersonalAccountNumber());
        }
        return false;
    }
}
