/*
 * Immutable name-value pair; DWMetadata.getAttribute finds one by name and returns a new one
 * holding null when none matches.
 */
package com.drarenor.app.metadata;

/**
 * A named single-value attribute of a metadata.
 */
public class DWValueAttribute<T> {

    private final String name;

    private final T value;

    public DWValueAttribute(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
