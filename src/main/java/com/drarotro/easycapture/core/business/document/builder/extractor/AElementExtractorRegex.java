/*
 * Base class for extractors that find element values by running regular expressions line by line
 * over a page. Patterns come from a regex manager grouped by priority. Priorities are tried in the
 * order the manager returns them, and the first priority that yields any match wins. The raw
 * matches are then narrowed to the configured zone for the requested search mode and
 * de-duplicated. The same manager also decides whether a given string is an acceptable value.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.utils.DocElementZoneFilter;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.rdocument.RLine;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@JsonTypeInfo(
	    use = JsonTypeInfo.Id.NAME,
	    include = JsonTypeInfo.As.PROPERTY,
	    property = "type")
public abstract class AElementExtractorRegex implements ElementExtractor {
	/**
	 * Public and final; it names every DocElements this extractor produces.
	 */
	public final String name;
	private OBRegexManager regexManager;
	private ZoneExtractorInfo zoneExtractorInfo;

	public AElementExtractorRegex(String name, OBRegexManager pRegexManager, ZoneExtractorInfo pZoneExtractorInfo){
		this.zoneExtractorInfo = pZoneExtractorInfo;
		this.regexManager = pRegexManager;
		this.name = name;
	}
	
	public void setRegexManager(OBRegexManager regexManager) {
		this.regexManager = regexManager;
	}
	
	public OBRegexManager getRegexManager(){
		return this.regexManager;
	}

	public ZoneExtractorInfo getZoneExtractorInfo() {
		return zoneExtractorInfo;
	}

	public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo){
		this.zoneExtractorInfo = zoneExtractorInfo;
	}

	@Override
	public String getName(){
		return this.name;
	}

	@Override
	public void SetZoneInfo(ZoneExtractorInfo info) {
		this.zoneExtractorInfo = info;
	}

	@Override
	public ZoneExtractorInfo getZoneInfo() {
		return this.zoneExtractorInfo;
	}

	@Override
	public DocElements extract(RPage rpage, ExtendedZoneSearch searchMode){
		List<Value> values = new ArrayList<>();
		if (regexManager != null)
			for(Iterator<Integer> regexPriorities = regexManager.getRegexPriorities().iterator(); values.isEmpty() && regexPriorities.hasNext(); ){
				values.addAll(extractByRegexPriority(rpage, regexPriorities.next()));
			}
		// Zone filtering happens after the priority loop, so an earlier priority whose matches all
		// fall outside the zone still blocks later priorities and the result is empty.
		DocElements filtred = DocElementZoneFilter.Filter(new DocElements(this.name, values), this.zoneExtractorInfo, rpage, searchMode) ;
		//used to remove duplicate if doc_element is in allPage zone and so in FIRST/LAST zone too
		filtred = new DocElements(this.name, new ArrayList<>(new LinkedHashSet<>(filtred.elements)));
		return filtred;
	}

	@Override
	public boolean isValueValid(String pValue) {
		// Accepts the value if any compiled pattern at any priority finds a match anywhere in it,
		// so a partial match is enough; with no manager every value is rejected.
		if(regexManager != null)
			for(Iterator<Integer> regexPriorities = regexManager.getRegexPriorities().iterator(); regexPriorities.hasNext(); ){
				if(regexManager.getRegexByPriority(regexPriorities.next())
						.stream()
						.filter(r -> r.getPatternCompiled() != null)
						.anyMatch(r -> r.getPatternCompiled().matcher(pValue).find()))
					return true;
			}
		return false;
	}

	/**
	 * Patterns with no compiled form (null) are skipped; results keep pattern order, then line
	 * order within each pattern.
	 */
	private List<Value> extractByRegexPriority(RPage rpage, int pPriority){
		return regexManager 
				.getRegexByPriority(pPriority)
				.stream()
				.filter(r -> r.getPatternCompiled() != null)
				.flatMap(r -> extract(rpage, r.getPatternCompiled()).stream())
				.collect(Collectors.toList());
	}
	
	/**
	 * Each pattern must have capturing group 1, because only that group becomes the value; a
	 * pattern without it makes start(1) throw IndexOutOfBoundsException.
	 */
	private List<Value> extract(RPage rpage, Pattern regex){
		List<Value> elementsRes = new LinkedList<>();
		List<RLine> rlines = rpage.getLines();
		for (RLine rline : rlines)
		{
			String txt = rline.text();		
			Matcher m = regex.matcher(txt);
			while (m.find()) {
		        MatchResult mres = m.toMatchResult();
		        // For the pattern Total: (\d+) on the line "Total: 42", start is 7 and the value
		        // text is "42"; when group 1 takes no part in a match, group(1) is null and the
		        // match is dropped.
		        int start = mres.start(1);
		        String valstr = mres.group(1);
		        if (valstr != null) {
		        		Value value = new Value(valstr, rline, start);
		        		elementsRes.add(value);
		        }
			}
		}
		return elementsRes;
	}
}
