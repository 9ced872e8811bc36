/*
 * Describes one index entry that BindingAccount holds in a list: an index id, a unit number, a VAT
 * rate to bind to, a total flag, and a multiplier for price computation. Jackson creates it
 * through the annotated constructor.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class IndexAccount {
    private String indexID;
    private int idUnit;

    /**
     * Starts at -1, but the only constructor overwrites it with the given value. BindingAccount
     * compares this value against a requested rate.
     */
    private double vatBind = -1;
    private boolean total = false;

    //Pour le calcul des prix , ex: 12 fois  3,98%  Donc 1 avec multiplier= 12
    // idUnit=3 (le montant), vatBind =3.98  (Pour le taux précis)
    private Double multiplier = null;


    @JsonCreator
    public IndexAccount(@JsonProperty(value = "indexID") String indexID,
                        @JsonProperty(value = "idUnit") int idUnit,
                        @JsonProperty(value = "vatBind") double vatBind,
                        @JsonProperty(value = "total") boolean isTotal,
                        @JsonProperty(value = "multiplier") Double multiplier){
        this.indexID = indexID;
        this.idUnit = idUnit;
        this.vatBind = vatBind;
        this.total = isTotal;
        // A missing or null multiplier becomes 1.0, so the getter returns non-null right after
        // construction. setMultiplier can still store null later.
        if ( multiplier == null) {
            this.multiplier = (double) 1;
        } else {
            this.multiplier = multiplier;
        }

    }

    public Double getMultiplier() {
        return multiplier;
    }
    public void setMultiplier(Double multiplier) {
        this.multiplier = multiplier;
    }

    public double getVatBind() {
        return vatBind;
    }
    public void setVatBind(double vatBind) {
        this.vatBind = vatBind;
    }

    public String getIndexID() {
        return indexID;
    }
    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public int getIdUnit() {
        return idUnit;
    }
    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public boolean getTotal() {
        return total;
    }
    public void setTotal(boolean total) {
        this.total = total;
    }
}
