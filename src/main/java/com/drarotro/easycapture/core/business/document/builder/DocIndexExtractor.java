/*
 * Holds the identity and flags shared by every index extractor definition, and carries the Jackson
 * mapping by which a JSON "type" property selects one of four concrete subclasses. Subclasses must
 * supply override generation, zone reset, clearing of non-sharable values and the rule checks.
 * updateFromOtherExtractor copies the behavioural flags from another definition while this one
 * keeps its own id, name and type string.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
	// Each name here must equal the type string a subclass passes to the constructor, so that
	// serialised and deserialised objects agree on their discriminator.
	@JsonSubTypes.Type(value = DocIndexExtractorImpl.class, name = "DocIndexExtractorImpl"),
    @JsonSubTypes.Type(value = DocIndexScriptExtractor.class, name = "DocIndexScriptExtractor"),
    @JsonSubTypes.Type(value = DocIndexArticleLine.class, name = "DocIndexArticleLine"),
    @JsonSubTypes.Type(value = DocIndexExtractorSimpleGroup.class, name = "DocIndexExtractorSimpleGroup")
})
public abstract class DocIndexExtractor implements IDocIndexExtractor {
    // In DocIndexExtractorImpl, CUSTOMIZED skips the vertical limit filter in apply and, by
    // default, the position rules; INITIAL applies both.
    public enum STATE {
         INITIAL, CUSTOMIZED;
     }
	private String id;
	private String docIndexName;
	private boolean isActivated;
	private DocIndexType docIndexType;
	private boolean isMandatory;
    private boolean isCaptured;
	// Holds the subtype name, the same value Jackson writes and reads as the "type" discriminator.
	private String type;
		
    @JsonCreator
    public  DocIndexExtractor(@JsonProperty("id") String id, 
				    		  @JsonProperty("docIndexName") String docIndexName,
				    		  @JsonProperty("isActivated") boolean isActivated,
				    		  @JsonProperty("isMandatory") boolean isMandatory,
				    		  @JsonProperty("docIndexType") DocIndexType docIndexType,
                              @JsonProperty("isCaptured") boolean isCaptured,
		                      @JsonProperty("type") String type) {
		super();
		this.id = id;
		this.docIndexName = docIndexName;
		this.isMandatory= isMandatory;
		this.isActivated = isActivated;
		this.docIndexType=docIndexType;
		this.isCaptured = isCaptured;
		this.type=type;
	}

	// Copies only the mandatory, activated, captured and index-type settings; a null argument
	// leaves this object unchanged.
	public void updateFromOtherExtractor(DocIndexExtractor pOther) {
	    if (pOther == null) { return;}
	    isMandatory = pOther.isMandatory;
		isActivated = pOther.isActivated;
		docIndexType = pOther.docIndexType;
		isCaptured=pOther.isCaptured;
	}
    public abstract OverrideDocIndexExtractor generateOverride();
    public abstract void resetCustomizedIndexZone();

	// Returns the same field as getIsMandatory.
	public boolean IsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	@Override
	public String getId() {
        return id;
    }

	public void setId(String pId) {this.id = pId;}

	public String getDocIndexName() {
		return docIndexName;
	}

	public void setDocIndexName(String pDocIndexName) {
		this.docIndexName = pDocIndexName;
	}

	public boolean getIsMandatory() {
		return isMandatory;
	}

	
	public boolean getIsActivated(){
		return isActivated;
	}

	public boolean setIsCaptured(){return isCaptured;}

	public boolean getIsCaptured() {
		return isCaptured;
	}
	public void setIsActivated(boolean pIsActivated) {
		this.isActivated = pIsActivated;
	}

	public DocIndexType getDocIndexType() {return this.docIndexType;}

	public boolean IsActivated() {return this.isActivated;}
	public boolean IsCaptured() {return this.isCaptured;}

    @Override
    public String getType() {
        return type;
    }
	public void setType(String type){this.type = type;}

	// Each subclass decides which of its values must not be shared when a definition is copied.
	public abstract void clearNotSharableValues();
	// Checks this index's mandatory rules against the index values found so far and the template.
	public abstract boolean validMandatoryRules(List<IndexInfo> indexInfos, GenericTemplate template);
	public abstract boolean isIndexUsedInRule(String indexID);


}
