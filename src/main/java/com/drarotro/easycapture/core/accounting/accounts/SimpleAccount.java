/*
 * Implements the plain concrete account with no fields of its own. Its constructor forwards
 * everything to Account and fixes the type to "SimpleAccount", the name Account lists for this
 * class, so a saved SimpleAccount reads back as the same class.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.Map;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type")
public class SimpleAccount extends Account {

    @JsonCreator
    public SimpleAccount(
            @JsonProperty("Id") String id,
            @JsonProperty(value ="accountNumber") String accountNumber,
            @JsonProperty(value ="label") String label,
            @JsonProperty(value ="buyerID") String buyerID,
            @JsonProperty(value ="status") STATUS_ACCOUNT status,
            @JsonProperty("additionnalInfos") Map<String, String> additionnalInfos,
            @JsonProperty("isImported") boolean isImported,
            @SuppressWarnings("deprecation")
            @JsonProperty("ventilateGrid") AVentilateGrid ventilateGrid,
            @JsonProperty("isVentilable") boolean isVentilable){
        // No type parameter is taken, so whatever "type" the JSON held, the stored type is always
        // this literal.
        super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable, "SimpleAccount");
    }
}
