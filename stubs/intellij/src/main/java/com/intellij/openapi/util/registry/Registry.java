// Stand-in for the IntelliJ Platform: the registry of named settings, kept in memory and seeded from system properties.
package com.intellij.openapi.util.registry;

import java.util.HashMap;
import java.util.Map;

public final class Registry {
    private static final Map<String, RegistryValue> VALUES = new HashMap<>();

    public static synchronized RegistryValue get(String key) {
        return VALUES.computeIfAbsent(key, RegistryValue::new);
    }

    public static boolean is(String key, boolean defaultValue) {
        return get(key).asBoolean(defaultValue);
    }
}
