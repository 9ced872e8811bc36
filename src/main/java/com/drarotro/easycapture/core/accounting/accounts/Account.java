/*
 * Models the abstract base of every account: its number, label, status, buyer id, a free-form map
 * of extra info, and an optional analytical breakdown grid. Jackson maps the class to and from
 * JSON, and Jongo's id annotations map it to MongoDB documents. On reading, Jackson uses the
 * "type" property to pick the concrete subclass, and each subclass constructor passes its own name
 * down into the type field. Two helpers compare account numbers and treat any null as a mismatch.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.Map;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * The subtype name listed below is written into a "type" property and read back to choose which
 * subclass creator Jackson calls.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SimpleAccount.class, name = "SimpleAccount"),
        @JsonSubTypes.Type(value = PersonalAccount.class, name = "SupplierAccount"),
        @JsonSubTypes.Type(value = SupplierAccount.class, name = "SupplierAccount"),
        @JsonSubTypes.Type(value = ClientAccount.class, name = "ClientAccount"),
        @JsonSubTypes.Type(value = VATAccount.class, name = "VATAccount")
})
public abstract class Account {
    public enum STATUS_ACCOUNT {ACTIVE, STANDBY};

    // Jongo maps this field to the document's _id and stores it as an ObjectId, while Java sees it
    // as a String.
    @MongoObjectId
    @MongoId
    private String id;
    private String accountNumber;
    private String label;
    private STATUS_ACCOUNT status;
    private boolean isImported = false;

    // NON_NULL leaves the key out of the JSON when no grid is set.
    @SuppressWarnings("deprecation")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private AVentilateGrid ventilateGrid;
    private boolean isVentilable = true;

    //utilisé par MongoDB pour le typage des classes au polyMorphisme
    // Jackson writes it as the type id, so the field itself is not written a second time.
    @JsonIgnore
    private String type;
    private String buyerID;
    private Map<String, String> additionnalInfos;

    // Every field is assigned as passed. By default Jackson passes false for a missing boolean
    // property, so an absent isVentilable arrives as false, not as the true set on the field
    // above.
    @JsonCreator
    public Account(
            @JsonProperty("Id") String id,
            @JsonProperty(value ="accountNumber") String accountNumber,
            @JsonProperty(value ="label") String label,
            @JsonProperty(value ="buyerID") String buyerID,
            @JsonProperty(value ="status") STATUS_ACCOUNT status,
            @JsonProperty("additionnalInfos") Map<String, String> additionnalInfos,
            @JsonProperty("isImported") boolean isImported,
            @SuppressWarnings("deprecation")
            @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid,
            @JsonProperty("isVentilable") boolean isVentilable,
            @JsonProperty("type") String type) {
        this.id= id;
        this.accountNumber = accountNumber;
        this.label = label;
        this.buyerID = buyerID;
        this.additionnalInfos = additionnalInfos;
        this.status = status;
        this.isImported = isImported;
        this.ventilateGrid = ventilateGrid;
        this.isVentilable = isVentilable;
        // SimpleAccount and VATAccount pass a fixed name here, so for them the stored type does
        // not depend on the incoming JSON.
        this.type = type;
    }

    public boolean getIsImported(){
        return isImported;
    }

    public void setImported(boolean imported) {
        isImported = imported;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }


    // Goes straight to the map, so additionnalInfos must already be non-null. Returns the value
    // that was replaced, or null when the key is new.
    public String put(String key, String value) {
        return additionnalInfos.put(key, value);
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public Map<String, String> getAdditionnalInfos(){
        return additionnalInfos;
    }
    public void setAdditionnalInfos(Map<String, String> additionnalInfos){
        this.additionnalInfos = additionnalInfos;
    }

    public String getBuyerID() {
        return buyerID;
    }
    public void setBuyerID(String buyerID) {
        this.buyerID = buyerID;
    }

    public STATUS_ACCOUNT getStatus() {
        return status;
    }
    public void setStatus(STATUS_ACCOUNT status) {
        this.status = status;
    }

    @SuppressWarnings("deprecation")
    public AVentilateGrid getVentilateGrid() {
        return ventilateGrid;
    }

    public boolean getIsVentilable(){
        return isVentilable;
    }
    public void setVentilable(boolean ventilable) {
        isVentilable = ventilable;
    }

    @SuppressWarnings("deprecation")
    public void setVentilateGrid(AVentilateGrid ventilateGrid) {
        this.ventilateGrid = ventilateGrid;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    // True only when both the given number and this account's number are non-null and equal as
    // exact strings, so "401000" and "401000 " do not match.
    public boolean isSameAccountNumber(String accountNumber, String genericAccountNumber) {
        if (accountNumber != null && getAccountNumber() != null) {
            return getAccountNumber().equals(accountNumber);
        }
        return false;
    }

    // Same exact string comparison against another account. A null account, or a null number on
    // either side, gives false.
    public boolean isSameAccountNumber(Account pAccount) {
        if (pAccount != null && pAccount.getAccountNumber() != null && getAccountNumber() != null) {
            return getAccountNumber().equals(pAccount.getAccountNumber());
        }
        return false;
    }

}
