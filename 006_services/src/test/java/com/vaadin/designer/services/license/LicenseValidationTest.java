package com.vaadin.designer.services.license;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.vaadin.designer.services.Providers;
import com.vaadin.designer.services.ServiceFactory;

/**
 * The licence check as the IDE runs it, against a licence server that refuses every key or
 * cannot be reached. No licence key exists here; the tests run with their own user home.
 */
public class LicenseValidationTest {

    /**
     * Static because the server lambda is a static field, and the factory builds Checker from its
     * class. setUp clears this before each test.
     */
    private static final List<String> QUERIES = new ArrayList<>();
    /**
     * The exception the server throws next. While it is null, the server answers with a refusal.
     */
    private static IOException failure;

    /** Refuses every key, or fails as an unreachable or missing server does. */
    private static final LicenseServer REFUSING_SERVER = (key, timeoutMs, userAgent, proxyProvider) -> {
        // The user agent carries the product, version and key, so the tests can see what was sent
        // and how often.
        QUERIES.add(userAgent);
        if (failure != null) {
            throw failure;
        }
        return "{\"message\":\"Invalid license key\"}";
    };

    /** The plug-in's service: runs at once, no proxy. */
    public static class Checker extends AbstractLicenseValidationService {
        public Checker() {
            // Built by the factory from the class, hence the constructor takes no arguments. Every
            // check goes to REFUSING_SERVER.
            super(new LicenseValidatorImpl(REFUSING_SERVER));
        }

        @Override
        protected void runAsync(Runnable runnable) {
            runnable.run();
        }

        @Override
        protected void reportError(String message, Throwable error) {
            throw new AssertionError(message, error);
        }

        @Override
        protected ProxyProvider getProxyProvider() {
            return uri -> null;
        }

        @Override
        protected String getPluginVersion() {
            return "4.1.0";
        }
    }

    private final Providers.Application application = new Providers.Application();
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        // The test deletes the licence file in the user home, so it refuses to run unless that
        // folder is named test-home.
        File home = new File(System.getProperty("user.home"));
        assertEquals("test-home", home.getName());
        new File(home, ".vaadin.designer.developer.license").delete();
        QUERIES.clear();
        failure = null;
        application.getServiceFactory().registerServiceImpl(Checker.class);
        ServiceFactory.registerServiceFactoryProvider(application);
    }

    @After
    public void tearDown() {
        ServiceFactory.unregisterServiceFactoryProvider(application);
    }

    private LicenseValidationService startCheck(Object job) {
        LicenseValidationService service = ServiceFactory.getSharedService(LicenseValidationService.class);
        // Each test starts from a new service that has not checked anything yet.
        assertEquals(LicenseState.NOT_VALIDATED, service.getState());
        service.addLicenseValidationListener((jobId, state) -> log.add(jobId + " " + state));
        service.validateLicense(job);
        return service;
    }

    @Test
    public void withoutKeyTheLicenceIsInvalidAndSavingRefused() {
        LicenseValidationService service = startCheck("startup");
        assertEquals(asList("startup INVALID"), log);
        assertFalse(service.getState().isSavingAllowed());
        // With no key stored, the server is never asked.
        assertTrue(QUERIES.isEmpty());
    }

    @Test
    public void keyTheServerRefusesIsInvalid() {
        // as the licence dialog stores what was typed
        ServiceFactory.getSharedService(LicenseStorageService.class).setLicenseKey("typed-text");
        startCheck("dialog");
        assertEquals(asList("dialog INVALID"), log);
        // Only the start of the user agent is checked: product, plug-in version and key. Whatever
        // follows may vary.
        assertTrue(QUERIES.get(0), QUERIES.get(0).startsWith("Cval vaadin-designer-4.1.0 typed-text "));
    }

    @Test
    public void missingOrUnreachableServerGivesNoLicence() throws Exception {
        LicenseValidator validator = new LicenseValidatorImpl(REFUSING_SERVER);
        LicenseProductInfo product = new LicenseProductInfo("vaadin-designer", "4.1.0", null);
        // A server answering 404 counts as an invalid licence, not as an error.
        failure = new FileNotFoundException("404");
        assertEquals(LicenseState.INVALID, validator.validateProduct("typed-text", product, uri -> null));
        // A refused connection is thrown as unreachable, with the original exception as its cause.
        failure = new ConnectException("Connection refused");
        try {
            validator.validateProduct("typed-text", product, uri -> null);
            fail();
        } catch (UnreachableLicenseServerException e) {
            assertSame(failure, e.getCause());
        }
        // nothing was kept: each check asks the server again
        assertEquals(2, QUERIES.size());
    }
}
