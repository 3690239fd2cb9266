/*
 * Holds the per-project designer server address, port and flags that the settings component
 * persists and the settings page edits; only the IP setter checks its input.
 */
package com.vaadin.designer.intellij.settings;

import com.google.common.base.Strings;

import java.util.regex.Pattern;

public class ProjectSettings {

    public static final String DEFAULT_DESIGNER_PLUGIN_SETTING_NAME = "vaadin-designer-default";

    private static final Pattern ipv4Regexp = Pattern.compile(
            "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$");

    private String serverIp;
    private int serverPort;
    private boolean autodetectServerAddress;
    private boolean generateGetters;

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        if (isValidIp(serverIp)) {
            // An invalid address throws and leaves the stored address unchanged.
            this.serverIp = serverIp;
        } else {
            throw new IllegalArgumentException(
                    "Invalid address format or port in use" + serverIp);
        }
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isAutodetectServerAddress() {
        return autodetectServerAddress;
    }

    public void setAutodetectServerAddress(boolean autodetectServerAddress) {
        this.autodetectServerAddress = autodetectServerAddress;
    }

    public boolean isGenerateGetters() {
        return generateGetters;
    }

    public void setGenerateGetters(boolean generateGetters) {
        this.generateGetters = generateGetters;
    }

    private boolean isValidIp(String address) {
        // Null or empty is rejected first; besides dotted IPv4 forms, only the exact name
        // localhost passes.
        return !Strings.isNullOrEmpty(address) && ("localhost".equals(address)
                || ipv4Regexp.matcher(address).matches());
    }

}
