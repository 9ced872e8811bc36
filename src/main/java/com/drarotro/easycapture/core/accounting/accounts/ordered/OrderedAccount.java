package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

/**
 * One position of an accounting template. The stored "type" field, set by each subclass, selects
 * the concrete class on read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = BindingAccount.class, name = "BindingAccount"),
        @JsonSubTypes.Type(value = GeneratedAccount.class, name = "GeneratedAccount")
})
public abstract class OrderedAccount {

    /**
     * Position of the line in the entry, counted from 0.
     */
    private int ordre;

    //utilisé par MongoDB pour le typage des classes au polyMorphisme
    private String type;

    private DivisionLineByPeriod divisionLineByPeriod;

    protected OrderedAccount(int pOrdre, String pType, DivisionLineByPeriod pDivisionLineByPeriod) {
        this.ordre = pOrdre;
        this.type = pType;
        this.divisionLineByPeriod = pDivisionLineByPeriod;
    }

    public int getOrdre() {
        return ordre;
    }

    public String getType() {
        return type;
    }

    public DivisionLineByPeriod getDivisionLineByPeriod() {
        return divisionLineByPeriod;
    }
}
