// Stand-in for the IntelliJ Platform: information about the running IDE.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.impl.ApplicationInfoImpl;

public abstract class ApplicationInfoEx {

    public static ApplicationInfoEx getInstanceEx() {
        return ApplicationInfoImpl.getShadowInstance();
    }

    public abstract String getVersionName();

    public abstract String getFullVersion();

    public abstract String getApiVersion();
}
