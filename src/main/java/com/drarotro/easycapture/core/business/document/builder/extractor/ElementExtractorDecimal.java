/*
 * Regex extractor for decimal amounts that can rewrite each extracted text using a configured
 * decimal separator. Extraction itself is the parent's priority-and-zone search. Only afterwards,
 * and only when a specific separator is both enabled and set, is each value's text passed through
 * DataUtil.parseStringAmount with '.' and that separator.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.util.Collections;

/**
 * Extracteur de montants décimaux
 */
@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME,
	    include = JsonTypeInfo.As.PROPERTY,
	    property = "type")
public class ElementExtractorDecimal extends AElementExtractorRegex
{
    /**
     * Both must be set for rewriting to happen; a separator with the flag off, or the flag with a
     * null separator, leaves texts as matched.
     */
    private Character decimalSeparator;
    private boolean hasSpecificSeparator;

    public ElementExtractorDecimal(@JsonProperty("name") String name,
                                   @JsonProperty("regexManager") OBRegexManager regexManager,
                                   @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo,
                                   @JsonProperty("decimalSeparator") Character decimalSeparator,
                                   @JsonProperty("hasSpecificSeparator") boolean hasSpecificSeparator){
    	super(name, regexManager, zoneExtractorInfo);
        this.decimalSeparator  = decimalSeparator;
        this.hasSpecificSeparator = hasSpecificSeparator;
    }

    /**
     * Plain form with no separator and the flag off, so values keep their matched text.
     */
    public ElementExtractorDecimal(String name, OBRegexManager regexManager, ZoneExtractorInfo zoneExtractorInfo){
        this(name, regexManager, zoneExtractorInfo, null, false);
    }

    @Override
    public DocElements extract(RPage rpage,ExtendedZoneSearch searchMode){
        DocElements res = super.extract(rpage, searchMode);
        // The Value objects in the result are changed in place, and the same DocElements instance
        // is returned.
        if( this.hasSpecificSeparator && this.decimalSeparator != null ){
            for(Value val : res.elements)
                val.text = DataUtil.parseStringAmount(val.text, '.', true, Collections.singletonList(this.decimalSeparator));
            return res;
        } else return res;
    }

    public Character getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(Character decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    public boolean getHasSpecificSeparator() {
        return hasSpecificSeparator;
    }

    public void setHasSpecificSeparator(boolean hasSpecificSeparator) {
        this.hasSpecificSeparator = hasSpecificSeparator;
    }
}
