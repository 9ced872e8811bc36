/*
 * Treats the condition as regular expressions separated by ";", and matches when any of them is
 * found anywhere in the trimmed input.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class TranscodValueVarchar extends TranscodValue {

    @JsonCreator
    public TranscodValueVarchar(
            @JsonProperty("transcodValue") String transcodValue,
            @JsonProperty("condition") String condition
    ) {
        super(transcodValue, condition);
    }

    @Override
    public boolean isTranscodeValid(String pValue) {
        // For example, condition "^AB;x+" against " ABC " trims the input to "ABC", where "^AB" is
        // found, so the rule matches.
        String[] conditions = getCondition().split(";");
        for (String wordCondition : conditions) {
            if (isTranscodConditionValid(pValue, wordCondition)) {
                return true;
            }
        }
        return false;
    }

    private boolean isTranscodConditionValid(String pValue, String wordCondition) {
        // Empty pieces, as between ";;", never match, and a piece that is not a valid regex counts
        // as no match instead of throwing.
        if(wordCondition.isEmpty()) {
            return false;
        }

        try {
            Pattern pattern = Pattern.compile(wordCondition.trim());
            return pattern.matcher(pValue.trim()).find();

        } catch (PatternSyntaxException pse) {
            return false;
        }
    }

}
