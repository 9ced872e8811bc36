/*
 * Document kinds a template can target, each tied to one third-party side. The two methods
 * translate between a document type and a third-party type in opposite directions.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.easycapture.core.model.part.AThirdPart;

public enum DocumentType {
    EMPTY,
    INVOICE, // Supplier invoice
    SALES_INVOICE; // invoice for client (third part)

    /**
     * INVOICE maps to SUPPLIER and SALES_INVOICE maps to CLIENT.
     */
    public AThirdPart.THIRD_PART_TYPE getPartType() {
        switch (this) {
            case INVOICE:
                return AThirdPart.THIRD_PART_TYPE.SUPPLIER;
            case SALES_INVOICE:
                return AThirdPart.THIRD_PART_TYPE.CLIENT;
        }
        // Only EMPTY reaches this line, so EMPTY is treated as a supplier document.
        return AThirdPart.THIRD_PART_TYPE.SUPPLIER;
    }

    /**
     * A null partType throws NullPointerException from the switch.
     */
    public static DocumentType getDocumentTypeFromPart(AThirdPart.THIRD_PART_TYPE partType) {
        switch (partType) {
            case CLIENT:
                return SALES_INVOICE;
            case SUPPLIER:
                return INVOICE;
        }
        // Reached only by a third-party type other than CLIENT or SUPPLIER, which falls back to
        // INVOICE.
        return INVOICE;
    }
}
