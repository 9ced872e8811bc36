package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.template.DocumentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class used for every TiersFournisseurInfo (Could be extract from
 * external system as ERP, CRM or other)
 *
 * @param <T> type of TiersFournisseurInfos information (for detected field use
 *            DetectedTiersFournisseurInfos, for client field use
 *            ValidatedValueInfo)
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class AThirdPart<T extends ValueInfo> {
    /******************************************************************************/
    /********************************** Enums ************************************/
    /******************************************************************************/
    public enum STATUS_CORPORATE {
        ACTIVE, STANDBY;
    }

    public enum THIRD_PART_TYPE {
        SUPPLIER, CLIENT;
    }

    /******************************************************************************/
    /********************************* Properties *********************************/
    /******************************************************************************/

    // Name of the TiersFournisseurInfos
    private String name;
    // Corporate Number of the TiersFournisseurInfos
    private String corporateNumber;
    // Type (SUPPLIER or CLIENT)
    private THIRD_PART_TYPE partType;
    // We keep values in the same maps as we could have any information
    private List<T> values;

    /**
     * Constructor used by Json design for a TiersFournisseurInfos
     *
     * @param name            of the TiersFournisseurInfos (could be retrieve from
     *                        OCR detection or during validation)
     * @param corporateNumber of the TiersFournisseurInfos (could not be retrieve
     *                        from OCR detection or during validation)
     * @param partType        of the TiersFournisseurInfos (SUPPLIER or CLIENT)
     * @param values          of the TiersFournisseurInfos (could be retrieve from
     *                        OCR detection or during validation)
     */
    @JsonCreator
    public AThirdPart(@JsonProperty("name") String name, @JsonProperty("corporateNumber") String corporateNumber,
                      @JsonProperty("partType") THIRD_PART_TYPE partType, @JsonProperty("values") List<T> values) {
        super();
        this.name = name;
        this.corporateNumber = corporateNumber;
        this.partType = partType;
        this.values = values;
    }

    /******************************************************************************/
    /******************************* Getters & Setters ****************************/
    /******************************************************************************/
    public List<T> getValues() {
        return values;
    }

    public void setValues(List<T> values) {
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorporateNumber() {
        return corporateNumber;
    }

    public void setCorporateNumber(String corporateNumber) {
        this.corporateNumber = corporateNumber;
    }

    public THIRD_PART_TYPE getPartType() {
        return partType;
    }

    public void setPartType(THIRD_PART_TYPE type) {
        this.partType = type;
    }

    /******************************************************************************/
    /******************************** Methods *************************************/
    /******************************************************************************/

    /**
     * Clean the TiersFournisseurInfos on all fields where we need to remove
     * duplicated spaces or specificly formated string.</br>
     * Ex: 10.000,00 => 10000,00
     */
    public void cleanValues() {
        // Only values with a raw value are touched. Their value is rebuilt from the raw value, so
        // any earlier edit to value is overwritten. Values with a null raw value keep their
        // current value.
        if (values != null) {
            values.forEach(v -> {
                // We update the value with the value cleaned
                if (v.getRawValue() != null) {
                    v.setValue(DataUtil.cleanWithDotString(v.getRawValue()).trim());
                }
            });
        }
    }

    // True when values is null or empty, or when every value is null or blank.
    public boolean hasEmptyInformations() {
        if (values == null) {
            return true;
        }
        // If at least one field is filled we have informations
        return !values.stream().anyMatch(v -> v.getValue() != null && !v.getValue().trim().isEmpty());
    }

    // Merges by id. A value whose id matches an existing one updates that entry's value; any other
    // value is appended as the same object. A value of null is always skipped. A blank value is
    // kept only when acceptEmpty is set, and it is stored as "".
    public void addValues(List<T> valuesToAdd, boolean acceptEmpty) {
        // protection if nothing to add -> we cancel
        if (valuesToAdd == null || valuesToAdd.isEmpty()) {
            return;
        }
        // If element was not created before, we create it
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        for (T value : valuesToAdd) {
            // we add the value only if it is not empty or we accept empty values
            if (value.getValue() != null && (!value.getValue().trim().isEmpty() || acceptEmpty)) {
                boolean valueFound = false;
                // Trims the caller's object itself, which may then be appended as is.
                value.setValue(value.getValue().trim());
                // we try to find if value already exist in this element we will update it
                for (T oldValue : this.values) {
                    // A null id never matches, so values without an id are always appended, even
                    // when they duplicate existing ones.
                    if (oldValue.getId() != null && oldValue.getId().equals(value.getId())) {
                        oldValue.setValue(value.getValue());
                        valueFound = true;
                        break;
                    }
                }
                if (!valueFound) {
                    this.values.add(value);
                }
            }
        }
    }

    // Only SALES_INVOICE maps to CLIENT; every other type maps to SUPPLIER. A null type throws, as
    // switch does on a null enum.
    public static THIRD_PART_TYPE getTypeFromDocumentType(DocumentType pDocumentType) {
        switch (pDocumentType) {
            case SALES_INVOICE:
                return THIRD_PART_TYPE.CLIENT;
            default:
                return THIRD_PART_TYPE.SUPPLIER;
        }
    }
}
