/*
 * Generic pair of a key and its value, with no setters, built by Jackson from its key and value
 * properties.
 */
package com.drarotro.easycapture.core.accounting.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A key and its value.
 */
public class OBPairValue<K, V> {

    private K key;

    private V value;

    /**
     * Neither part is checked, so either may be null.
     */
    @JsonCreator
    public OBPairValue(@JsonProperty("key") K key, @JsonProperty("value") V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
