/*
 * Supplies the IDE-specific hooks that the base license validation service calls. Background work
 * runs on the application's pooled threads, the plugin version comes from the plugin utility, one
 * proxy provider instance serves every request, and errors go to the IDE log as warnings.
 */
package com.vaadin.designer.intellij.licensing;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.vaadin.designer.intellij.editor.IntellijProxyProvider;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.services.license.AbstractLicenseValidationService;
import com.vaadin.designer.services.license.ProxyProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class IntellijLicenseCheckerService extends AbstractLicenseValidationService {

    private final static Logger LOGGER = Logger.getInstance(IntellijLicenseCheckerService.class.getName());
    private static final Date JAVA_ONE_DATE = new GregorianCalendar(2016, Calendar.SEPTEMBER, 20).getTime();

    /**
     * Created once per service, and getProxyProvider returns the same instance on each call.
     */
    private final ProxyProvider proxyProvider = new IntellijProxyProvider();

    /**
     * Whether the current time is before {@link #JAVA_ONE_DATE}.
     */
    private static boolean isLicensedBeforeJavaOne() {
        final Date now = new Date();
        return now.before(JAVA_ONE_DATE);
    }

    @Override
    protected void runAsync(Runnable action) {
        // Returns at once; the action runs later on a background pool thread, so it must not touch
        // Swing components directly.
        ApplicationManager.getApplication().executeOnPooledThread(action);
    }

    @Override
    protected String getPluginVersion() {
        return DesignerPluginUtil.getPluginVersion();
    }

    @Override
    protected ProxyProvider getProxyProvider() {
        return proxyProvider;
    }

    @Override
    protected void reportError(String message, Throwable t) {
        // Logged at warn level, which writes to the IDE log without raising the IDE's error
        // report.
        LOGGER.warn(message, t);
    }
}
