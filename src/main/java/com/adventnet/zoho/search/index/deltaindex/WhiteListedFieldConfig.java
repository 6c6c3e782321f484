/*
 * Holds a field name and the values allowed for it, as built by DeltaServiceProducerConfigScanner.
 */
package com.adventnet.zoho.search.index.deltaindex;

import java.util.List;

/**
 * The field of a module whose value decides whether a change goes to a delta service, and the
 * values that let it through.
 */
public class WhiteListedFieldConfig {

    private final String fieldName;
    /**
     * Stored as given, not copied, so later changes to the caller's list show here. It is empty
     * when the WhiteListedConfig element has no Value children.
     */
    private final List<String> values;

    public WhiteListedFieldConfig(String fieldName, List<String> values) {
        this.fieldName = fieldName;
        this.values = values;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<String> getValues() {
        return values;
    }
}
