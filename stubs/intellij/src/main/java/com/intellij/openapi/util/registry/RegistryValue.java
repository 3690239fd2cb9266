// Stand-in for the IntelliJ Platform: one registry setting.
package com.intellij.openapi.util.registry;

public class RegistryValue {
    private final String key;
    private String value;

    RegistryValue(String key) {
        this.key = key;
        this.value = System.getProperty(key);
    }

    public String getKey() {
        return key;
    }

    public synchronized void setValue(boolean value) {
        this.value = Boolean.toString(value);
    }

    public synchronized boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }

    synchronized boolean asBoolean(boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
