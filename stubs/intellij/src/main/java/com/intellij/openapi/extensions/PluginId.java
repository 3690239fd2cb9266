// Stand-in for the IntelliJ Platform: the id of a plug-in; one instance per id string.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId {
    private static final Map<String, PluginId> IDS = new ConcurrentHashMap<>();

    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static PluginId getId(String idString) {
        return IDS.computeIfAbsent(idString, PluginId::new);
    }

    /**
     * The id if it was created before, else null.
     */
    public static PluginId findId(String idString) {
        return idString == null ? null : IDS.get(idString);
    }

    public String getIdString() {
        return idString;
    }

    @Override
    public String toString() {
        return idString;
    }
}
