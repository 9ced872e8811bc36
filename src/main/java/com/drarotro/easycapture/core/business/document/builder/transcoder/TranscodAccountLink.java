/*
 * Holds the accounting target of a transcoded value: an account, a string index naming the amount
 * to use, and a meaning. Jackson serializes each under its own property name.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.Meaning;

public class TranscodAccountLink {

    private Account account;
    private String indexAmount;
    private Meaning meaning;

    public TranscodAccountLink() {
       // Leaves all three fields null, for Jackson to fill through the setters.
       this(null, null, null);
    }

    public TranscodAccountLink(Account accountNumber, String indexAmount, Meaning meaning) {
        this.account = accountNumber;
        this.indexAmount= indexAmount;
        this.meaning = meaning;
    }

    /**
     * The getter is named getAccountNumber, but the annotation keeps the JSON property as
     * "account" so that it pairs with setAccount.
     */
    @JsonProperty("account")
    public Account getAccountNumber() {
        return account;
    }


    @JsonProperty("account")
    public void setAccount(Account account) {
        this.account = account;
    }

    @JsonProperty("indexAmount")
    public String getIndexAmount() {
        return indexAmount;
    }

    @JsonProperty("indexAmount")
    public void setIndexAmount(String indexAmount) {
        this.indexAmount = indexAmount;
    }

    @JsonProperty("meaning")
    public Meaning getMeaning() {
        return meaning;
    }

    @JsonProperty("meaning")
    public void setMeaning(Meaning meaning) {
        this.meaning = meaning;
    }

}
