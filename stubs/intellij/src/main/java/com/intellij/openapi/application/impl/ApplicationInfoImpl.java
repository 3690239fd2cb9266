// Stand-in for the IntelliJ Platform: the IDE information, read from the stand-in's own ApplicationInfo.properties.
package com.intellij.openapi.application.impl;

import com.intellij.openapi.application.ex.ApplicationInfoEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ApplicationInfoImpl extends ApplicationInfoEx {

    private static ApplicationInfoImpl instance;

    private final String versionName;
    private final String version;

    private ApplicationInfoImpl(Properties properties) {
        this.versionName = properties.getProperty("versionName");
        this.version = properties.getProperty("version");
    }

    public static synchronized ApplicationInfoImpl getShadowInstance() {
        if (instance == null) {
            Properties properties = new Properties();
            try (InputStream in = ApplicationInfoImpl.class.getResourceAsStream("ApplicationInfo.properties")) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            instance = new ApplicationInfoImpl(properties);
        }
        return instance;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public String getFullVersion() {
        return version;
    }

    @Override
    public String getApiVersion() {
        return version;
    }
}
