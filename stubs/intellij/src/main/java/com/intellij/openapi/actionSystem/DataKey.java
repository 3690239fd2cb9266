// Stand-in for the IntelliJ Platform: a typed data id.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    /**
     * Each call makes a new key here; the platform returns one key per name.
     */
    public static <T> DataKey<T> create(String name) {
        return new DataKey<>(name);
    }

    public boolean is(String dataId) {
        return name.equals(dataId);
    }

    @SuppressWarnings("unchecked")
    public T getData(DataContext context) {
        return (T) context.getData(name);
    }
}
