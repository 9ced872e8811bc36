/*
 * Describes how a column appears in one display area, VIDEOCODAGE or MANAGE_BUNDLE: its position
 * and whether it is shown. The Jackson creator binds all three values from JSON properties of the
 * same names.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public  class ColumnProperties {
    public enum DISPLAY_PART {
        VIDEOCODAGE,
        MANAGE_BUNDLE
    }

    private DISPLAY_PART displayPart;

    /**
     * Position within the display part. Nothing here checks that values are unique or
     * non-negative, so two columns may share an order.
     */
    private int order;
    private boolean visible;

    @JsonCreator
    public ColumnProperties(@JsonProperty("displayPart") DISPLAY_PART displayPart,
                            @JsonProperty("order") int order,
                            @JsonProperty("visible") boolean visible) {
        this.displayPart = displayPart;
        this.order = order;
        this.visible = visible;
    }

    public DISPLAY_PART getDisplayPart() {
        return displayPart;
    }

    public void setDisplayPart(DISPLAY_PART displayPart) {
        this.displayPart = displayPart;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
