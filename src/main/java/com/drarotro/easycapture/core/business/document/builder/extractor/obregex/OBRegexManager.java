/*
 * Holds the regex entries and lets a caller process them level by level: getRegexPriorities lists
 * the distinct levels highest first, and getRegexByPriority returns the entries at one level. The
 * list is stored by reference, so outside changes to it show here.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class OBRegexManager {

    private List<AOBRegex> regexList;

    @JsonCreator
    public OBRegexManager(@JsonProperty("regexList") List<AOBRegex> regexList) {
        this.regexList = regexList;
    }

    public List<AOBRegex> getRegexList() {
        return regexList;
    }

    public void setRegexList(List<AOBRegex> regexList) {
        this.regexList = regexList;
    }

    @JsonIgnore
    public List<Integer> getRegexPriorities() {
        if ((regexList == null) || (regexList.isEmpty())) {

            return new ArrayList<>();
        }
        // Example: levels 0, 2, 2, 1 give [2, 1, 0].
        return regexList.stream().map(AOBRegex::getPriorityLevel).distinct().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }

    public List<AOBRegex> getRegexByPriority(int pPriority) {
        if ((regexList == null) || (regexList.isEmpty())) {

            return new ArrayList<>();
        }
        // Entries keep list order; a level no entry has gives an empty list.
        return regexList.stream().filter(obRegex -> obRegex.getPriorityLevel() == pPriority).collect(Collectors.toList());

    }
}
