/*
 * Maps a raw input string to a replacement by trying an ordered list of rules and returning the
 * first match's value, falling back to the input or to an empty string. It can also build an
 * override from the rules' grids and account links, and strip those values from every rule.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideValueTranscoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ValueTranscoder implements IValueTranscoder {
    /**
     * Order matters: when several conditions match, the earlier rule wins. add appends at the end
     * and accepts duplicates.
     */
    private List<TranscodValue> transcodValues;
    private boolean activateEqualValuesIndexSection = false;
    private boolean allowFreeValue = true;  /**When all previous transcoding values are invalid, we can set the value if this value is true*/

    public ValueTranscoder() {
        transcodValues = new ArrayList<>();
    }

    @Override
    public List<ITranscodValue> getITranscodValues() {
        return ListOperationUtils.filterAndCastList(getTranscodValues(), ITranscodValue.class);
    }

    @Override
    public boolean getActivateEqualValuesIndexSection() {
        return activateEqualValuesIndexSection;
    }

    public void setActivateEqualValuesIndexSection(boolean activateEqualValuesIndexSection) {
        this.activateEqualValuesIndexSection = activateEqualValuesIndexSection;
    }

    public boolean getAllowFreeValue() {
        return allowFreeValue;
    }

    public void setAllowFreeValue(boolean allowFreeValue) {
        this.allowFreeValue = allowFreeValue;
    }

    public List<TranscodValue> getTranscodValues() {
        return transcodValues;
    }

    public boolean add(TranscodValue transcodValue) {
        return transcodValues.add(transcodValue);
    }

    /**
     * For example, with rules A→"X" and B→"Y" that both match, "X" is returned. When none match,
     * the input comes back unchanged if allowFreeValue is true, and "" otherwise. A null list goes
     * straight to that fallback.
     */
    public String applyTranscoding(String currentValue){
        if (transcodValues != null) {
            for (TranscodValue transcodeValue: transcodValues) {
                if(transcodeValue.isTranscodeValid(currentValue)) {
                    return transcodeValue.getTranscodedValue();
                }
            }
        }
        if(allowFreeValue) {
            return currentValue;

        } else {
            return "";
        }
    }

    public OverrideValueTranscoder generateOverride() {
        // Stays null when the rule list is null, and is passed on as null if
        // activateEqualValuesIndexSection is true.
        List<OverrideTranscodValue> overrideTranscodValues = null;
        if( transcodValues != null ){
           overrideTranscodValues = transcodValues.stream().map(TranscodValue::generateOverride).filter(Objects::nonNull).collect(Collectors.toList());
        }
        // An override is built when at least one rule yields one or the equal-values flag is on;
        // otherwise the result is null.
        if((overrideTranscodValues != null && !overrideTranscodValues.isEmpty()) || activateEqualValuesIndexSection){
            return new OverrideValueTranscoder(overrideTranscodValues, activateEqualValuesIndexSection);
        }

        return null;
    }


    public void clearNotSharableValues() {
        if( transcodValues != null ){
            transcodValues.forEach(t-> t.clearNotSharableValues());
        }
    }
}
