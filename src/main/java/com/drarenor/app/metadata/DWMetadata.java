package com.drarenor.app.metadata;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Metadata of one named object: its fields (of type T) and its attributes. An attribute is either
 * a DWValueAttribute, found by name, or any other object, found by type.
 */
public abstract class DWMetadata<T> {

    private final String name;

    private final List<T> fields;

    private final List<Object> attributes;

    /**
     * The lists are kept as given, not copied, so a later change to them changes this metadata.
     */
    protected DWMetadata(String name, List<T> fields, List<Object> attributes) {
        this.name = name;
        this.fields = fields;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public List<T> getFields() {
        return fields;
    }

    /**
     * Never null: an attribute that is not set is a DWValueAttribute holding null.
     */
    public DWValueAttribute<?> getAttribute(String key) {
        for (Object attribute : attributes) {
            // Matching is case-sensitive, and when two attributes share a name the first one wins.
            if (attribute instanceof DWValueAttribute<?> valueAttribute && valueAttribute.getName().equals(key)) {
                return valueAttribute;
            }
        }
        // A new holder each call, so callers can call getValue() without a null check.
        return new DWValueAttribute<>(key, null);
    }

    /**
     * The attributes of the given type, in the order they were loaded.
     */
    public <A> Collection<A> getAttributes(Class<A> type) {
        // Builds a new list on each call, so changing it leaves the attributes as they are.
        return attributes.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
