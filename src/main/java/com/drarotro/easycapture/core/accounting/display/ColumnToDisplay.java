/*
 * Defines one configurable column: its key, its title, an optional id binding, a system flag and a
 * list of ColumnProperties that gives its placement and visibility per display area. Jackson
 * builds it from the matching JSON properties. The display list is stored as passed, so it may be
 * null, and it is shared with the caller.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public  class ColumnToDisplay {
    private String key;
    private String title;
    private String idBinding; //when there is an id binding
    private boolean isSystem; // it's a system column
    private ArrayList<ColumnProperties> display;

    @JsonCreator
    public ColumnToDisplay(@JsonProperty("key") String key, @JsonProperty("title") String title, @JsonProperty("idBinding") String idBinding,@JsonProperty("display") ArrayList<ColumnProperties> display,
                           @JsonProperty("isSystem") boolean isSystem) {
        this.title = title;
        this.key = key;
        this.display = display;
        this.idBinding=idBinding;
        this.isSystem=isSystem;

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIdBinding() {
        return idBinding;
    }

    public void setIdBinding(String idBinding) {
        this.idBinding = idBinding;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so edits made by callers change this column's display
     * settings.
     */
    public ArrayList<ColumnProperties> getDisplay() {
        return display;
    }

    public void setDisplay(ArrayList<ColumnProperties> display) {
        this.display = display;
    }

    public boolean getIsSystem() {
        return isSystem;
    }

    /**
     * The getter is getIsSystem but this setter is setSystem, so they name different bean
     * properties. Reading the isSystem JSON key relies on the creator parameter, not on this
     * setter.
     */
    public void setSystem(boolean system) {
        isSystem = system;
    }
}
