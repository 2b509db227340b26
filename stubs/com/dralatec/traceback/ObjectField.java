// Stand-in for the Traceback agent's ObjectField: a value that the agent found inside an object.
package com.dralatec.traceback;

public final class ObjectField {
    private final Object value;

    public ObjectField(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
