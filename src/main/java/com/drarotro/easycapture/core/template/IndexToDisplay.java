package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Column of the index list: its position, whether it is shown, and the index (or bean field) it
 * shows.
 */
public class IndexToDisplay {

    private int order;
    private boolean displayed;
    private String id;

    @JsonCreator
    public IndexToDisplay(@JsonProperty("order") int order,
                          @JsonProperty("displayed") boolean displayed,
                          @JsonProperty("id") String id) {
        this.order = order;
        this.displayed = displayed;
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public boolean getDisplayed() {
        return displayed;
    }

    public String getId() {
        return id;
    }
}
