/*
 * Decides whether, and how, to replace a set of characters in a string, with replacement switched
 * on per output target. replaceForbiddenCharDMS and replaceForbiddenCharWindows pass a fixed
 * output name to replaceForbiddenChar. That method returns the input unchanged unless the action
 * is REPLACE and outputList enables that name. Otherwise each listed character becomes finalChar.
 */
package com.drarotro.easycapture.core.model.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

@SuppressWarnings("unused")
public class ForbiddenCharProcess {
    /**
     * These are the keys looked up in outputList: replaceForbiddenCharDMS passes DMS_OUTPUT and
     * replaceForbiddenCharWindows passes WINDOWS_OUTPUT.
     */
    public static final String DMS_OUTPUT = "DMS_OUTPUT";
    public static final String WINDOWS_OUTPUT = "WINDOWS_OUTPUT";

    /**
     * Only REPLACE enables replacement. The JSON constructor may set null here, which also leaves
     * text unchanged.
     */
    private ForbiddenCharAction action = ForbiddenCharAction.NONE;
    /**
     * Each pair maps an output name to a flag. An output with no pair, or only pairs flagged
     * false, keeps its text as is.
     */
    private List<OBPairValue<String, Boolean>> outputList;

    /**
     * The whole string becomes one regex character class, so each character is a separate target
     * rather than a sequence. Null or empty disables replacement.
     */
    private String charToChange;
    /**
     * Each matched character is replaced by the whole string, so it may be longer than one
     * character, or empty, which deletes matches.
     */
    private String finalChar;

    @JsonCreator
    public ForbiddenCharProcess(@JsonProperty("action") ForbiddenCharAction action,
                                @JsonProperty("outputList")List<OBPairValue<String, Boolean>> outputList,
                                @JsonProperty("charToChange")String charToChange,
                                @JsonProperty("finalChar")String finalChar) {
        this.action = action;
        this.outputList = outputList;
        this.charToChange = charToChange;
        this.finalChar = finalChar;
    }

    /**
     * With these defaults nothing is replaced until action is set to REPLACE and outputList holds
     * an enabled entry.
     */
    public ForbiddenCharProcess() {
        action = ForbiddenCharAction.NONE;

        outputList = new ArrayList<>();

        charToChange = "\\/&$%";
        finalChar = "_";
    }

    public ForbiddenCharAction getAction() {
        return action;
    }

    public void setAction(ForbiddenCharAction action) {
        this.action = action;
    }

    public List<OBPairValue<String, Boolean>> getOutputList() {
        return outputList;
    }

    public void setOutputList(List<OBPairValue<String, Boolean>> outputList) {
        this.outputList = outputList;
    }

    public String getCharToChange() {
        return charToChange;
    }

    public void setCharToChange(String charToChange) {
        this.charToChange = charToChange;
    }

    public String getFinalChar() {
        return finalChar;
    }

    public void setFinalChar(String finalChar) {
        this.finalChar = finalChar;
    }
    public String replaceForbiddenCharDMS(String source) {
        return replaceForbiddenChar(source, DMS_OUTPUT);
    }

    public String replaceForbiddenCharWindows(String source) {
        return replaceForbiddenChar(source, WINDOWS_OUTPUT);
    }

    /**
     * Say action is REPLACE and outputList is [(DMS_OUTPUT, true)]. Then replaceForbiddenCharDMS
     * changes text, while replaceForbiddenCharWindows returns its input, because no true pair has
     * the WINDOWS_OUTPUT key.
     */
    public String replaceForbiddenChar(String source, String output) {
        if (action == ForbiddenCharAction.REPLACE && charToChange != null && !charToChange.isEmpty() && finalChar != null && source != null) {
            if (outputList == null) {
                return source;
            }
            if (outputList.stream().noneMatch(o -> o.getKey().equals(output) && o.getValue())) {
                return source;
            }
            // Escaping lets characters such as backslash or $ in charToChange be used literally
            // inside the character class. With the defaults, "a/b&c" becomes "a_b_c". finalChar is
            // quoted, so $ and backslash in it are literal too.
            return source.replaceAll("[" + DataUtil.escapeForRegex(charToChange) + "]", Matcher.quoteReplacement(finalChar));
        }
        return source;
    }
}
