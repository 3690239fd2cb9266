// Stand-in for the IntelliJ Platform: one registry setting.
package com.intellij.openapi.util.registry;

public class RegistryValue {
    private String value;

    RegistryValue(String key) {
        this.value = System.getProperty(key);
    }

    public synchronized void setValue(boolean value) {
        this.value = Boolean.toString(value);
    }

    synchronized boolean asBoolean(boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
