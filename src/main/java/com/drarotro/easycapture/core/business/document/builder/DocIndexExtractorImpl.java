/*
 * Extracts one index from a page by pairing marker elements with value elements, then checks
 * rule-based constraints on the result. apply runs both element extractors on an RPage and merges
 * their results into pairs through the configured merger, falling back to an
 * OnlyValueElementsMerger when nothing is produced. The pairs then pass through each processor in
 * order, only the nearest marker is kept for each value, and, unless the state is CUSTOMIZED,
 * pairs outside a vertical limit are dropped. The remaining methods check zone and expression
 * rules against found IndexInfo lists, deduce or default a value from other indexes, and build a
 * typed IndexInfo matching the DocIndexType.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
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
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class DocIndexExtractorImpl extends SimpleDocIndexExtractor {
	/**
	 * BEFORE keeps values whose top Y1 is smaller than the limit line; AFTER keeps those whose Y1
	 * is larger.
	 */
	public enum LIMIT_POSITION {
		BEFORE, AFTER
	}

	private ElementExtractor markerExtractor;
	private ElementExtractor valueExtractor;
	private ElementsMerger elementsMerger;
	private List<ElementsProcessor> processors;
	/**
	 * Created per instance and never read from JSON; apply uses it only when the configured merger
	 * yields no pairs.
	 */
	private ElementsMerger elementsMergeRollBack = new OnlyValueElementsMerger();
	private boolean removeSpaces;
	/**
	 * A percentage of the page rectangle's Y2; for example, 100 with BEFORE keeps every value
	 * starting above the page's bottom edge.
	 */
	private double limitY;
	private LIMIT_POSITION limitPosition;
	private STATE state;
	private ExtractorZoneType extractorZoneType;
	/**
	 * Position rules checked by isRulePositionValid; the constructor stamps each one with this
	 * extractor's id.
	 */
	private List<ARuleIndexZone> ruleIndexZoneList;
	private ARuleIndexExpression ruleDefaultValue;


	@JsonCreator
	public DocIndexExtractorImpl(@JsonProperty("id") String id, @JsonProperty("docIndexName") String docIndexName,
			@JsonProperty("markerExtractor") ElementExtractor markerExtractor,
			@JsonProperty("valueExtractor") ElementExtractor valueExtractor,
			@JsonProperty("elementsMerger") ElementsMerger elementsMerger,
			@JsonProperty("processors") List<ElementsProcessor> processors,
			@JsonProperty("removeSpaces") boolean removeSpaces,
			@JsonProperty("isActivated") boolean isActivated,
			@JsonProperty("isMandatory") boolean isMandatory,
			@JsonProperty("limitY") double limitY,
			@JsonProperty("limitPosition") LIMIT_POSITION limitPosition,
			@JsonProperty("state") STATE state,
			@JsonProperty("extractorZoneType") ExtractorZoneType extractorZoneType,
			@JsonProperty("docIndexType") DocIndexType docIndexType,
			@JsonProperty("valueTranscoder") ValueTranscoder valueTranscoder,
			@JsonProperty("isCaptured") boolean isCaptured,
			@JsonProperty("ruleIndexExpressionList") List<ARuleIndexExpression> ruleIndexExpressionList,
			@JsonProperty("ruleIndexZoneList") List<ARuleIndexZone> ruleIndexZoneList,
			@JsonProperty("ruleDefaultValue") ARuleIndexExpression ruleDefaultValue
			) {
		super(id,docIndexName,isActivated, isMandatory, docIndexType, isCaptured, valueTranscoder,ruleIndexExpressionList, "DocIndexExtractorImpl");
		assert markerExtractor != null;
		assert valueExtractor != null;
		assert elementsMerger != null;
		this.markerExtractor = markerExtractor;
		this.valueExtractor = valueExtractor;
		this.elementsMerger = elementsMerger;
		this.processors = processors;
		this.limitY = limitY;
		this.removeSpaces = removeSpaces;
		this.limitPosition = limitPosition;
		this.extractorZoneType = extractorZoneType;
		this.state = state;
		this.ruleIndexZoneList=ruleIndexZoneList;
		this.ruleDefaultValue=ruleDefaultValue;

		// super has already stored the id, so getId works here and every zone rule and the default
		// rule refer to this index.
		if (this.ruleIndexZoneList!=null){
			this.ruleIndexZoneList.forEach(r->r.setIndexID(this.getId()));
		}
		if (this.ruleDefaultValue!=null){
			this.ruleDefaultValue.setIndexID(this.getId());
		}
		
	}

	/**
	 * Builds a definition with no extractors, merger, processors or rules, activated and captured,
	 * limitY 100 with BEFORE and INITIAL state; apply and resetCustomizedIndexZone need both
	 * extractors, so they must be supplied (for example through updateFromOtherExtractor) before
	 * use.
	 */
	public DocIndexExtractorImpl(String id, String name, DocIndexType type,boolean isMandatory) {
		this(id, name, null,null, null, null,
				false, true,
				isMandatory, 100d, LIMIT_POSITION.BEFORE,
				STATE.INITIAL, null, type, null,true,null,null,
				null);
	}

	/**
	 * Copies only the id, name, type and mandatory flag from the source; every other setting takes
	 * the defaults of the constructor above.
	 */
	public DocIndexExtractorImpl(DocIndexExtractor pSrc)
	{
		this(pSrc.getId(), pSrc.getDocIndexName(), pSrc.getDocIndexType(), pSrc.IsMandatory());
	}

	public ExtractorZoneType getExtractorZoneType() {return this.extractorZoneType;}
	
	public DocIndexes apply(RPage rpage,ExtendedZoneSearch pExtendedZoneSearch) {
		DocElements markers = markerExtractor.extract(rpage, pExtendedZoneSearch);
		DocElements values = valueExtractor.extract(rpage, pExtendedZoneSearch);
		DocIndexes resInter = getDocIndexes(elementsMerger, markers, values, rpage.numPage);
		// A null result, a null list or an empty list all trigger the fallback merger on the same
		// markers and values.
		if ((resInter == null) || (resInter.getIndexes() == null)
				|| (resInter.getIndexes().size() == 0)) {
			resInter = getDocIndexes(elementsMergeRollBack, markers, values, rpage.numPage);
		}
		// A customized zone is used as drawn, so the percentage limit is not applied to it.
		if (this.getState() != STATE.CUSTOMIZED) {
			filterValuesByLimitZone(rpage, resInter);
		}
		return resInter;
	}
	
	private void filterValuesByLimitZone(RPage rpage, DocIndexes resInter) {
		// Pairs with no value rectangle are removed first, and if the page itself has no rectangle
		// every pair is removed.
		Stream<PairValue> sIndexes = resInter.getIndexes()
				.stream()
				.filter(i -> (i != null)
						&& (i.getValue() != null)
						&& (i.getValue().rectangle != null)
						&& rpage != null
						&& (rpage.getRectangle() != null));
		// For example, limitY 40 on a page with Y2 1000 gives a limit of 400; BEFORE keeps Y1
		// below 400, AFTER keeps Y1 above 400, and a value starting exactly at 400 is dropped
		// either way.
		if (this.getLimitPosition() == LIMIT_POSITION.BEFORE) {
			resInter.setIndexes(
					sIndexes.filter(i ->  i.getValue().rectangle.getY1() 
							< (this.getLimitY()  * rpage.getRectangle().getY2() / 100d))
					.collect(Collectors.toList()));
		}
		else
		{
			resInter.setIndexes(
					sIndexes.filter(i ->  i.getValue().rectangle.getY1() 
							> (this.getLimitY()  * rpage.getRectangle().getY2() / 100d))
					.collect(Collectors.toList()));			
		}
	}

    @Override
	public void updateFromOtherExtractor(DocIndexExtractor pOther) {
	    // Definitions of another subclass are ignored entirely, including the base flags.
	    if ((pOther == null)  || !(pOther instanceof DocIndexExtractorImpl)) {return;}
	    DocIndexExtractorImpl other = (DocIndexExtractorImpl) pOther;
        super.updateFromOtherExtractor(other);
		// After this copy both objects share the same processor list, rule objects and, below,
		// extractor objects, rather than copies of them.
		this.processors = other.processors;
		this.removeSpaces = other.removeSpaces;
		this.limitY = other.limitY;
		this.limitPosition = other.limitPosition;
		this.ruleIndexZoneList = other.ruleIndexZoneList;
		this.ruleDefaultValue = other.ruleDefaultValue;
		// This object's zone info is read before its extractors are replaced, then set onto the
		// incoming extractors; since those objects are shared, the SetZoneInfo calls also change
		// the other definition's extractors. The state, merger and zone type are not copied.
		ZoneExtractorInfo markerExtractorInfo = null;
		ZoneExtractorInfo valueExtractorInfo = null;
		if (this.markerExtractor != null) {
			markerExtractorInfo = this.markerExtractor.getZoneInfo();
		}
		if (this.valueExtractor != null) {
			valueExtractorInfo = this.valueExtractor.getZoneInfo();
		}			
		this.markerExtractor = other.markerExtractor;
		this.valueExtractor = other.valueExtractor;
		if (this.markerExtractor != null) {
			this.markerExtractor.SetZoneInfo(markerExtractorInfo);
		}
		if (this.valueExtractor != null) {
			this.valueExtractor.SetZoneInfo(valueExtractorInfo);
		}		
	}

	private DocIndexes getDocIndexes(ElementsMerger elementsMerger, DocElements markers, DocElements values, int numPage) {
		// A missing DocElements result reaches the merger as a null list.
		List<Value> markerValues = markers == null ? null : markers.getValue();
		List<Value> valueValues = values == null ? null : values.getValue();
		Stream<PairValue> streamIndexes = elementsMerger.extract(markerValues,valueValues,numPage);
		if ((streamIndexes != null) && (this.processors != null) && (!this.processors.isEmpty())) {
			for(ElementsProcessor processor: this.processors) {
				// Each processor is told whether the zone is customized, and gets the stream the
				// previous processor returned.
				streamIndexes = processor.apply(streamIndexes, this.getState() == STATE.CUSTOMIZED);
			}	
		}
		streamIndexes = keepOnlyNearestMarkerByValue(streamIndexes);
		// The merger that built the pairs also collects them, so the fallback merger collects its
		// own output.
		return elementsMerger.collect(streamIndexes, this);
	}
	
	// For each value, keeps the pair whose marker is the closest to it
	private Stream<PairValue> keepOnlyNearestMarkerByValue(Stream<PairValue> streamIndexes) {
		if (streamIndexes != null) {
			// Collectors.groupingBy rejects null keys, so every pair reaching this point needs a
			// non-null value. The values keep the order the processors gave them.
			return streamIndexes.collect(Collectors.groupingBy(PairValue::getRight, LinkedHashMap::new, Collectors.toList()))
			.entrySet()
			.stream().map(valueListEntry -> {
			   // Pairs lacking either rectangle get Double.MAX_VALUE, so any measurable pair beats
			   // them; the reduce keeps the earlier pair on ties, so distances 12, 5, 5 keep the
			   // first pair at 5. Groups from groupingBy are never empty, so orElse is not
			   // reached.
			   return valueListEntry.getValue().stream()
			            .map (v -> {
			            	double distance;
			            	if ((v != null) && (v.getLeft() != null) && (v.getLeft().rectangle != null) &&
			            		(v.getRight() != null) && (v.getRight().rectangle != null)) {
			            		distance = PhysicalUtils.distance(v.getLeft().rectangle, v.getRight().rectangle);
			            	}
			            	else {
			            		distance = Double.MAX_VALUE;
			            	}
			            		
			            	return new OBPairValue<>(v, distance);
			            }).reduce((v1, v2) -> {return 
			        	((v1.getValue().doubleValue() > v2.getValue().doubleValue()) ? v2 : v1);})
                        .map(pairValueDouble->pairValueDouble.getKey())
                        .orElse(new PairValue(null, null, -1));
			});
		}
		// With no stream there is nothing to regroup, and null is passed on to collect.
		return null;
	}
	/**
	 * Dropping the zone info of both extractors and returning to INITIAL re-enables the limit
	 * filter and the position rules.
	 */
	public void resetCustomizedIndexZone() {
		this.state = STATE.INITIAL;
		this.markerExtractor.SetZoneInfo(null);
		this.valueExtractor.SetZoneInfo(null);
	}

    public ARuleIndexExpression getRuleDefaultValue() {
        return ruleDefaultValue;
    }

    public void setRuleDefaultValue(ARuleIndexExpression ruleDefaultValue) {
        this.ruleDefaultValue = ruleDefaultValue;
    }

    public double getLimitY() {
		return limitY;
	}

	public LIMIT_POSITION getLimitPosition() {
		return limitPosition;
	}

	public STATE getState() {
		return state;
	}


	public void setState(DocIndexExtractor.STATE pState) {
		state=pState;
	}

	public ElementExtractor getMarkerExtractor() {
		return this.markerExtractor;
	}

	public ElementExtractor getValueExtractor() {
		return this.valueExtractor;
	}


	public void setValueExtractor(ElementExtractor valueExtractor) {
		this.valueExtractor = valueExtractor;
	}


	public ElementsMerger getElementsMerger() {
		return elementsMerger;
	}

	public List<ElementsProcessor> getProcessors() {
		return processors;
	}

	public ElementsMerger getElementsMergeRollBack() {
		return elementsMergeRollBack;
	}

	public boolean getRemoveSpaces() {
		return removeSpaces;
	}


	public void setRemoveSpaces(boolean removeSpaces) {
		this.removeSpaces = removeSpaces;
	}

    /**
     * True only when a default rule exists and has at least one element rule.
     */
    public boolean haveDefaultValue(){
		if (ruleDefaultValue!=null){
			return (ruleDefaultValue.getElementsRule()!=null)&&(ruleDefaultValue.getElementsRule().size()>0);
		}
		else return false;
    }

	public List<ARuleIndexZone> getRuleIndexZoneList() {
		return ruleIndexZoneList;
	}

	public void setRuleIndexZoneList(List<ARuleIndexZone> ruleIndexZoneList) {
		this.ruleIndexZoneList = ruleIndexZoneList;
	}

	@Override
	@JsonIgnore
	public boolean hasRules() {
		// Zone rules count as rules only when the list is non-empty.
		return super.hasRules()||(getRuleIndexZoneList()!= null && !getRuleIndexZoneList().isEmpty());
	}

	@Override
	public  boolean isIndexUsedInRule(String pIndexID) {
	    // Expression rules from the superclass are checked first; then each zone rule is asked
	    // whether it uses the index.
	    if (super.isIndexUsedInRule(pIndexID)) {return true;}
	    if (this.getRuleIndexZoneList() != null) {
	        for (ARuleIndexZone rule : this.getRuleIndexZoneList()) {
	            if (rule.isIndexUsed(pIndexID)) {return true;}
            }
        }
        return false;

	}


	public boolean isRulePositionValid(List<IndexInfo> indexInfos) {
		// Missing indexes make a rule fail, and a customized zone skips the rules.
		return isRulePositionValid(indexInfos,false,true);
	}

	/**
	 * Every zone rule must pass. With no rule list, or with skipIfCustom set on a customized
	 * extractor, the result is true.
	 */
	public boolean isRulePositionValid(List<IndexInfo> indexInfos,
                                       boolean skipMissingIndex, boolean skipIfCustom) {
		if (getRuleIndexZoneList() != null) {
			if (!skipIfCustom || (this.state != STATE.CUSTOMIZED)) {
				for (ARuleIndexZone rule : getRuleIndexZoneList()) {
					if (!rule.isRuleValid(indexInfos, skipMissingIndex)) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean isRuleValid(
		    List<IndexInfo> indexInfos, boolean validWithoutAllElements, Predicate<ARuleIndexExpression> filterRules)    
	{
		// Position rules are checked first with skipIfCustom set, and the expression rules run
		// only if they pass.
		return isRulePositionValid(indexInfos, validWithoutAllElements, true) &&
			   super.isRuleValid(indexInfos, validWithoutAllElements, filterRules);
	}

	public boolean isRuleValid(
		    List<IndexInfo> indexInfos, boolean validWithoutAllElements,
            boolean skipIfCustom,
            Predicate<ARuleIndexExpression> filterRules)
	{
		return isRulePositionValid(indexInfos, validWithoutAllElements, skipIfCustom) &&
			   super.isRuleValid(indexInfos, validWithoutAllElements, filterRules);
	}



	
	public boolean isRuleValid(List<IndexInfo> indexInfos, Predicate<ARuleIndexExpression> filterRules) {
		// Both lenient options are on: rules may pass without all elements, and a customized zone
		// skips the position rules.
		return isRuleValid(indexInfos, true, true, filterRules);
	}

	/**
	 * Returns an empty string when there is no default rule or it cannot be calculated from the
	 * given combination.
	 */
	public String getDefaultValue(List<IndexInfo> combination){
		if (ruleDefaultValue!=null){
			if (ruleDefaultValue.canCalculDefault(combination)){
				return ruleDefaultValue.deduce(combination);
			}
		}
		return "";
	}
		
	/**
	 * True when any expression rule can deduce without a combination being given; a null list
	 * gives false.
	 */
	@JsonIgnore
	public boolean isDeductible() {
	    if (getRuleIndexExpressionList() != null) {
	    	for(ARuleIndexExpression rule: getRuleIndexExpressionList()) {
	    		if (rule.canDeduce()) {
	    			return true;
	    		}
	    	}
	    }
	    return false;
	}
	
	/**
	 * Tries rules in the order getRuleIndexExpressionByAccuracy gives, and returns the first
	 * deduced value the value extractor accepts. Otherwise it returns an empty string, so the
	 * value extractor must be set whenever a rule can deduce.
	 */
	public String deduce(List<IndexInfo> combination) {
	    if ( getRuleIndexExpressionList() != null) {
	    	for(ARuleIndexExpression rule: getRuleIndexExpressionByAccuracy()) {
	    		 if (rule.canDeduce(combination)) {
	    			 String deducedValue = rule.deduce(combination);
	    			 if (valueExtractor.isValueValid(deducedValue)) {
	    				 return deducedValue;
	    			 }
	    		 }
	    	}
	    } 
	    return "";		
	}
	
	@Override	
	public boolean shouldBeRecalculate(List<DocIndexExtractorImpl> extractors) {
	    if (getRuleIndexExpressionList() != null) {
	    	List<String> extractorsIDs = extractors.stream().map(e-> e.getId()).collect(Collectors.toList());
	    	for(ARuleIndexExpression rule: getRuleIndexExpressionList()) {
	    		if (rule.canDeduce() && (!rule.hasEnoughIndexToProcess(extractorsIDs))) {
	    			return true;
	    		}
	    	}
	    }
	    return false;			
	}
	
	@Override
	@JsonIgnore
	public List<String> getRulesUsedIndexIDS(){
		// This index's own id comes first, then zone-rule ids not already present. The superclass
		// ids are then appended as returned, without that duplicate check.
		List<String> usedIndexIDs = new LinkedList<>();
		usedIndexIDs.add(this.getId());
		if (getRuleIndexZoneList() != null) {	
			getRuleIndexZoneList().stream().map(ARuleIndex::getUsedIndexToCalculate).flatMap(Collection::stream)
				.forEach(
					indexID-> 
				{if (usedIndexIDs.stream().noneMatch(usedID->usedID.equals(indexID))) {
					usedIndexIDs.add(indexID);
				}});
		}
		usedIndexIDs.addAll(super.getRulesUsedIndexIDS());
		return usedIndexIDs;
	}
	
	public IndexInfo buildIndexInfo() {
		// Builds an IndexInfo with the default page number, no source and empty marker and value
		// sources.
		return buildIndexInfo(AIndexInfo.DEFAULT_PAGE_NUMBER, IndexInfoSource.NONE, new DetectionUnitSource(), new DetectionUnitSource());
	}
	
	/**
	 * Each of the five supported types gets the matching IndexInfo subclass with the same
	 * arguments and the default unit id; any other type falls through and returns null.
	 */
	public IndexInfo buildIndexInfo(int numPage, IndexInfoSource pSource, DetectionUnitSource pMarker, DetectionUnitSource pValue) {
		switch (this.getDocIndexType()) {
			case NUMERIC:
	    		return new NumericIndexInfo(this.getId(),
    				IndexInfo.DEFAULT_ID_UNIT,
    				this.getDocIndexName(),
    				numPage, 
    				pMarker,
    				pValue,
    				getDocIndexType(),
    				pSource);
			case VARCHAR:
	    		return new VarcharIndexInfo(this.getId(),
	    				IndexInfo.DEFAULT_ID_UNIT,
	    				this.getDocIndexName(),
	    				numPage, 
	    				pMarker,
	    				pValue,
	    				getDocIndexType(),
	    				pSource);
		    case TEXT:
		    		return new TextIndexInfo(this.getId(),
						IndexInfo.DEFAULT_ID_UNIT,
						this.getDocIndexName(),
						numPage, 
						pMarker,
						pValue,
						getDocIndexType(),
						pSource);
			case DECIMAL:
				return new DecimalIndexInfo(this.getId(),
					IndexInfo.DEFAULT_ID_UNIT,
					getDocIndexName(),
					numPage,
					pMarker,
					pValue,
					getDocIndexType(),
					pSource);
			case DATE:
				return new DateIndexInfo(this.getId(),
					IndexInfo.DEFAULT_ID_UNIT,
					getDocIndexName(),
					numPage,
					pMarker,
					pValue,
					getDocIndexType(),
					pSource);
		}
			return null;
	}
}
