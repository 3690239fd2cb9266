// Stand-in for the IntelliJ Platform: the update settings: the plug-in repositories the user added, kept in the application properties.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.ide.util.PropertiesComponent;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class UpdateSettings {
    private static final String HOSTS = "update.plugin.hosts";
    private static final String CHECK_NEEDED = "update.check.needed";
    private static final UpdateSettings INSTANCE = new UpdateSettings();

    public static UpdateSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The stored hosts; changes to the list are stored.
     */
    public List<String> getStoredPluginHosts() {
        return new AbstractList<String>() {
            @Override
            public String get(int index) {
                return read().get(index);
            }

            @Override
            public int size() {
                return read().size();
            }

            @Override
            public void add(int index, String host) {
                List<String> hosts = read();
                hosts.add(index, host);
                write(hosts);
            }

            @Override
            public String remove(int index) {
                List<String> hosts = read();
                String removed = hosts.remove(index);
                write(hosts);
                return removed;
            }
        };
    }

    public List<String> getPluginHosts() {
        return new ArrayList<>(read());
    }

    /**
     * Whether updates are checked for; on unless set off.
     */
    public boolean isCheckNeeded() {
        return Boolean.parseBoolean(PropertiesComponent.getInstance().getValue(CHECK_NEEDED, "true"));
    }

    private static List<String> read() {
        List<String> hosts = new ArrayList<>();
        String stored = PropertiesComponent.getInstance().getValue(HOSTS, "");
        for (String host : stored.split("\n")) {
            if (!host.isEmpty()) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    private static void write(List<String> hosts) {
        PropertiesComponent.getInstance().setValue(HOSTS, String.join("\n", hosts));
    }
}
