/*
 * A simple index extractor defined by a piece of JavaScript code. It is built with the capture
 * flag off and can build an index info object whose class follows its document index type. Outside
 * JSON, it also carries a compiled form of the script and a flag for whether compilation is
 * possible, both set from outside this class. An update from another script extractor copies the
 * inherited fields and then the code. The compiled script and the flag are left as they were.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.TextIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;

import javax.script.CompiledScript;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class DocIndexScriptExtractor extends SimpleDocIndexExtractor {
    /**
     * The script source. It is replaced by setJavascriptCode and by updates from another script
     * extractor.
     */
    private String javascriptCode;

    /**
     * Starts null. Nothing in this class clears it when javascriptCode changes through the setter
     * or an update.
     */
    private CompiledScript compiledScript =  null;
    /**
     * Starts true. Its getter and setter are excluded from JSON, so the value is neither written
     * out nor read back.
     */
    private boolean isCompilable =  true;

    @JsonCreator
    public DocIndexScriptExtractor(@JsonProperty("id") String id,
                           @JsonProperty("docIndexName") String docIndexName,
                           @JsonProperty("isActivated") boolean isActivated,
                           @JsonProperty("isMandatory") boolean isMandatory,
                           @JsonProperty("docIndexType") DocIndexType docIndexType,
                           @JsonProperty("javascriptCode") String javascriptCode,
                           @JsonProperty("valueTranscoder") ValueTranscoder valueTranscoder,
                           @JsonProperty("ruleIndexExpressionList") List<ARuleIndexExpression> ruleIndexExpressionList) {
        // isCaptured is always passed as false, so a group's activated-and-captured queries leave
        // script extractors out unless that flag is changed later.
        super(id, docIndexName, isActivated, isMandatory, docIndexType, false, valueTranscoder, ruleIndexExpressionList, "DocIndexScriptExtractor");
        this.javascriptCode = javascriptCode;
    }

    public void resetCustomizedIndexZone() {
        //Nothing to do...
    }

    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        // A null or non-script source is ignored entirely, inherited fields included.
        if(pOther == null || !(pOther instanceof DocIndexScriptExtractor))
            return;

        // The inherited fields are updated first, then the script text is replaced.
        super.updateFromOtherExtractor(pOther);
        this.javascriptCode = ((DocIndexScriptExtractor) pOther).javascriptCode;
    }

    public String getJavascriptCode() {
        return javascriptCode;
    }

    public void setJavascriptCode(String javascriptCode) {
        this.javascriptCode = javascriptCode;
    }

    public IndexInfo buildIndexInfo() {
        // Uses the default page number, no source, and two new empty detection units for the
        // marker and the value.
        return buildIndexInfo(AIndexInfo.DEFAULT_PAGE_NUMBER,IndexInfoSource.NONE, new DetectionUnitSource(), new DetectionUnitSource());
    }

    private IndexInfo buildIndexInfo(int numPage, IndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue) {
        // Each supported type maps to its own index info class. Any other type returns null, so
        // callers have to handle a null result.
        switch (getDocIndexType()) {
            case NUMERIC:
                // Every branch passes the same arguments: this extractor's id, the default unit
                // id, the index name, the page, the marker, the value, the type and the source.
                return new NumericIndexInfo(getId(), IndexInfo.DEFAULT_ID_UNIT, getDocIndexName(),numPage, pMarker, pValue, getDocIndexType(), pSource);
            case VARCHAR:
                return new VarcharIndexInfo(getId(), IndexInfo.DEFAULT_ID_UNIT, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), pSource);
            case TEXT:
                return new TextIndexInfo(getId(), IndexInfo.DEFAULT_ID_UNIT, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), pSource);
            case DECIMAL:
                return new DecimalIndexInfo(getId(), IndexInfo.DEFAULT_ID_UNIT, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), pSource);
            case DATE:
                return new DateIndexInfo(getId(), IndexInfo.DEFAULT_ID_UNIT, getDocIndexName(), numPage, pMarker, pValue, getDocIndexType(), pSource);
            default:
                return null;
        }
    }

    @JsonIgnore
    public CompiledScript getCompiledScript() {
        return compiledScript;
    }

    @JsonIgnore
    public void setCompiledScript(CompiledScript compiledScript) {
        this.compiledScript = compiledScript;
    }

    @JsonIgnore
    public boolean isCompilable() {
        return isCompilable;
    }

    @JsonIgnore
    public void setCompilable(boolean compilable) {
        isCompilable = compilable;
    }
}
