/*
 * Abstract root of an analytical breakdown owned by one buyer, holding a list of named ventilate
 * grids. When Jackson reads one back, the "type" property chooses between VentilationByPlan and
 * VentilationBySection. The id is mapped to the MongoDB object id through Jongo's annotations.
 * addGrid keeps the list keyed by name, replacing any grid that has the same name.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;

import java.util.ArrayList;
import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Abstract class reprensentning the concept of AnalyticalBreakdown object.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type") // Used to decode the JSon object type
@JsonSubTypes({
         // These names must equal the "type" strings stored in the JSON, or Jackson cannot pick
         // the subclass to build.
         @JsonSubTypes.Type(value = VentilationByPlan.class, name = "VentilationByPlan")
         ,@JsonSubTypes.Type(value = VentilationBySection.class, name = "VentilationBySection")

})
public abstract class AAnalyticalBreakdown {

    @MongoObjectId
    @MongoId
    public String id;

    // May be null until addGrid first runs. getGrids hands out this same list object.
    private List<AVentilateGrid> grids;

    private String buyerID;

    @JsonCreator
    public AAnalyticalBreakdown(@JsonProperty("Id") String pID,
                                @JsonProperty("grids") List<AVentilateGrid> pGrids,
                                @JsonProperty("buyerID") String pBuyerID)
    {
        this.id = pID;
        this.grids = pGrids;
        this.buyerID = pBuyerID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(String pBuyerID) {
        this.buyerID = pBuyerID;
    }

    public List<AVentilateGrid> getGrids() {
        return this.grids;
    }

    public void setGrids(List<AVentilateGrid> pGrids) {
        this.grids = pGrids;
    }

    // A null grid is ignored, and the list is created on the first real add.
    public void addGrid(AVentilateGrid pAVentilateGrid) {
        if (pAVentilateGrid == null)
            return;
        if (this.grids == null) {
            this.grids = new ArrayList<>();
        }
        // Before adding, this drops every grid with a null name as well as any grid with the new
        // one's name. For example, grids "A", null and "B" plus a new "B" leave "A" followed by
        // the new "B".
        this.grids.removeIf(g -> (g.getName() == null || g.getName().equals(pAVentilateGrid.getName())));//<- remove the old if it existed or null
        // The grid is appended at the end, so a replaced grid moves to the last position.
        this.grids.add(pAVentilateGrid);
    }

}
