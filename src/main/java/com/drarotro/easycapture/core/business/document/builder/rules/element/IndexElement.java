/*
 * Rule operand that references a detected index by id; ARuleIndex gathers these ids to know which
 * indexes a rule needs before evaluating it.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class IndexElement extends AElementRule {
    private String indexID;
    @JsonCreator
    public IndexElement(@JsonProperty("indexID") String indexID) {
        this(indexID, "IndexElement");
    }

    /**
     * Lets callers supply their own type tag, while the JSON constructor always uses
     * "IndexElement".
     */
    public IndexElement(String indexID, String type) {
        super(type);
        this.indexID = indexID;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    /**
     * A null stored id never matches, not even a null argument.
     */
    public boolean isIndexUsed(String pIndexID) {
        return indexID != null && indexID.equals(pIndexID);
    }
}
