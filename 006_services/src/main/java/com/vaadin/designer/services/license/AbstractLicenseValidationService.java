/*
 * Runs a license check as a background task and publishes the resulting LicenseState to registered
 * listeners. validateLicense hands the work to the subclass's runAsync. The task builds product
 * info from the analytics payload and the plugin version, asks the validator for a developer key,
 * and then validates that key using the subclass's proxy provider. The state field and the
 * listener list are guarded by the instance monitor, so setState, getState and listener
 * registration never interleave. Anything thrown by the task goes to reportError and leaves the
 * previous state and listeners untouched.
 */
package com.vaadin.designer.services.license;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.analytics.AnalyticsService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractLicenseValidationService extends AbstractService implements LicenseValidationService {

    /**
     * Product name placed in every LicenseProductInfo; the validator derives the license file name
     * and the cache key from it.
     */
    private static final String PRODUCT_NAME = "vaadin-designer";

    private final LicenseValidator licenseValidator;

    private final List<LicenseValidationListener> licenseValidationListeners = new ArrayList<>();

    /**
     * Stays NOT_VALIDATED, which permits saving, until the first asynchronous check completes
     * successfully.
     */
    private LicenseState state = LicenseState.NOT_VALIDATED;

    /**
     * Default constructor.
     */
    public AbstractLicenseValidationService() {
        this(new LicenseValidatorImpl());
    }

    /**
     * Accepts any LicenseValidator; the public constructor passes a LicenseValidatorImpl.
     */
    AbstractLicenseValidationService(LicenseValidator licenseValidator) {
        this.licenseValidator = licenseValidator;
    }

    @Override
    public void validateLicense() {
        // Listeners receive a null job id for checks started through this overload.
        validateLicense(null);
    }

    @Override
    public void validateLicense(Object jobId) {
        runAsync(new Runnable() {

            @Override
            public void run() {
                try {
                    // The job id is passed through unchanged so listeners can match the result to
                    // the request that started it.
                    setState(jobId, requestLicenseState());
                } catch (Throwable t) {
                    reportError("failed to validate the license", t);
                }
            }
        });
    }

    private LicenseState requestLicenseState() {
        // request LicenseInfo
        String analytics = ServiceFactory.getSharedService(AnalyticsService.class).getPayload();
        LicenseProductInfo licenseProductInfo = new LicenseProductInfo(PRODUCT_NAME, getPluginVersion(), analytics);
        // A LicenseKeyNotFoundException leaves the key null, which the blank check below turns
        // into INVALID without contacting the server.
        String key = null;
        try {
            key = licenseValidator.getDeveloperLicenseKey(licenseProductInfo);
        } catch (LicenseKeyNotFoundException lknfe) {
            // continue
        }
        if (StringUtils.isBlank(key)) {
            return LicenseState.INVALID;
        }
        try {
            return licenseValidator.validateProduct(key, licenseProductInfo, getProxyProvider());
        } catch (UnreachableLicenseServerException e) {
            reportError("failed to validate license", e);
            return LicenseState.LICENSED;
        }
    }

    /**
     * Listeners are called while the lock is held and the list is being iterated, so a listener
     * must not add or remove listeners from inside licenseValidated.
     */
    private synchronized void setState(Object jobId, LicenseState state) {
        this.state = state;
        for (LicenseValidationListener listener : this.licenseValidationListeners) {
            listener.licenseValidated(jobId, state);
        }
    }

    @Override
    public synchronized LicenseState getState() {
        return this.state;
    }

    @Override
    public synchronized void addLicenseValidationListener(LicenseValidationListener listener) {
        // Duplicates are detected with equals, and a second registration of an equal listener
        // throws.
        if (this.licenseValidationListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been registed");
        }
        this.licenseValidationListeners.add(listener);
    }

    @Override
    public synchronized void removeLicenseValidationListener(LicenseValidationListener listener) {
        // Removing a listener that was never added has no effect.
        this.licenseValidationListeners.remove(listener);
    }

    /**
     * Execute runnable asynchronously.
     */
    protected abstract void runAsync(Runnable runnable);

    /**
     * Report a license validation error.
     *
     * @param message
     *        the message to report.
     * @param error
     *        the exception that happened during validation process.
     */
    protected abstract void reportError(String message, Throwable error);

    /**
     * Provide proxy information, if needed.
     *
     * @return a ProxyProvider.
     */
    protected abstract ProxyProvider getProxyProvider();

    /**
     * Get the version of the current plugin.
     *
     * @return a non-empty string
     */
    protected abstract String getPluginVersion();

}
