/*
 * Wraps the list of ColumnToDisplay entries kept in GeneralAccountingConfiguration. Jackson fills
 * it from the columnToDisplays property.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public  class ColumnsToDisplay {

    private ArrayList<ColumnToDisplay> columnToDisplays;

    @JsonCreator
    public ColumnsToDisplay(@JsonProperty("columnToDisplays") ArrayList<ColumnToDisplay> columnToDisplays) {
        this.columnToDisplays = columnToDisplays;
    }

    /**
     * Starts with an empty list so callers can add columns at once. The JSON creator, by contrast,
     * stores whatever it receives, including null.
     */
    public ColumnsToDisplay() {
        this.columnToDisplays = new ArrayList<ColumnToDisplay>();
    }

    public ArrayList<ColumnToDisplay> getColumnToDisplays() {
        return columnToDisplays;
    }

    public void setColumnToDisplays(ArrayList<ColumnToDisplay> columnToDisplays) {
        this.columnToDisplays = columnToDisplays;
    }

}
