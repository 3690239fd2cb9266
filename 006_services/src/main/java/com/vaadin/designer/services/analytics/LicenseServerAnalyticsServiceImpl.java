/*
 * Stores environment facts sent by the IDE and browser in memory, then builds one space-separated
 * payload line from them plus Java, OS and first-launch values. The send methods only store values
 * in volatile fields or a synchronized set, so they do no I/O. getPayload reads whatever is stored
 * at that moment and can be called any number of times, before or after any send call.
 */
package com.vaadin.designer.services.analytics;

import com.vaadin.designer.services.AbstractService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class LicenseServerAnalyticsServiceImpl extends AbstractService
        implements AnalyticsService {
    private volatile String ideName;
    private volatile String ideVersion;
    private final Set<String> vaadinVersions = Collections
            .synchronizedSet(new HashSet<String>());
    private volatile String userAgent;
    private volatile String browserLoadError;

    @Override
    public void sendPluginInfo(String name, String ideVersion,
            String pluginVersion) {
        this.ideName = name;
        this.ideVersion = ideVersion;
    }

    @Override
    public void sendVaadinVersion(String frameworkVersion) {
        // A set, so each distinct version is kept only once however often it is sent.
        vaadinVersions.add(frameworkVersion);
    }

    @Override
    public void sendBrowserUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void sendBrowserLoadError(String errorMessage) {
        this.browserLoadError = errorMessage;
    }

    @Override
    public String getPayload() {
        List<String> fields = new ArrayList<String>();

        fields.add(getFirstLaunch());
        fields.add(SystemUtils.JAVA_VENDOR);
        fields.add(SystemUtils.JAVA_VERSION);
        fields.add(SystemUtils.OS_NAME);
        fields.add(SystemUtils.OS_VERSION);
        fields.add(SystemUtils.OS_ARCH);
        String additionalInfo = getAdditionalInfo();
        if (!StringUtils.isEmpty(additionalInfo)) {
            fields.add(additionalInfo);
        }
        // Escaping runs after the list is built so that every field, including the optional one,
        // becomes a single token with no spaces or line breaks. Without it, the space join below
        // could not be split back into fields.
        for (int i = 0; i < fields.size(); ++i) {
            fields.set(i, escape(fields.get(i)));
        }
        return StringUtils.join(fields, ' ');
    }

    private String getAdditionalInfo() {
        StringBuilder additionalInfo = new StringBuilder();

        if (!StringUtils.isEmpty(ideName)) {
            additionalInfo.append(ideName);
            additionalInfo.append('-');
        }

        additionalInfo.append(ideVersion);
        if (!vaadinVersions.isEmpty()) {
            additionalInfo
                    .append(StringUtils.join(vaadinVersions, ',').toString());
        }

        if (!StringUtils.isEmpty(browserLoadError)) {
            additionalInfo.append(',');
            additionalInfo.append(browserLoadError);
        }

        if (!StringUtils.isEmpty(userAgent)) {
            additionalInfo.append(',');
            additionalInfo.append(userAgent);
        }

        return additionalInfo.toString();
    }

    private static String escape(String value) {
        // Null or empty becomes "-" so a missing value still fills its slot, for example no stored
        // first launch gives "-" as the first field.
        if (StringUtils.isEmpty(value)) {
            return "-";
        }
        // CRLF is replaced before lone CR and LF, so "a\r\nb" becomes "a_b" rather than "a__b".
        return value.replaceAll(" ", "_").replaceAll("\r\n", "_")
                .replaceAll("\r", "_").replaceAll("\n", "_");
    }

    private static String getFirstLaunch() {
        return Preferences.userRoot().node("com/google/gwt/dev/shell")
                .get("firstLaunch", "");
    }
}
