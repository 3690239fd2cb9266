/*
 * Stand-in for the licence check library's CvalChecker, written from the calls of the Eclipse
 * plug-in (com.vaadin.designer.eclipse.licensing.LicenseChecker and the listeners of its result).
 * It reads the developer licence key file the plug-in's preferences write and asks the licence
 * server. That server can't be reached from here: its stand-in always refuses, so no key is ever
 * answered valid, and no network is used.
 */
package com.vaadin.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Checks a product's developer licence.
 */
public class CvalChecker {

    /**
     * The key file of a product lies in the user's home: its name is the product name with dots
     * for dashes, between a leading dot and this suffix.
     */
    private static final String LICENSE_FILE_SUFFIX = ".developer.license";

    /**
     * Returns the developer licence key stored for the product.
     *
     * @return the key, or {@code null} when no key is stored
     * @throws InvalidCvalException
     *             when the key file exists but can't be read
     */
    public static String getDeveloperLicenseKey(CvalCheckProduct product)
            throws InvalidCvalException {
        Path file = getDeveloperLicenseFile(product);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            String key = new String(Files.readAllBytes(file),
                    StandardCharsets.UTF_8).trim();
            return key.isEmpty() ? null : key;
        } catch (IOException e) {
            throw new InvalidCvalException("The licence key file " + file
                    + " of " + product.getProductTitle() + " can't be read: "
                    + e.getMessage(), null);
        }
    }

    static Path getDeveloperLicenseFile(CvalCheckProduct product) {
        return Paths.get(System.getProperty("user.home"), "."
                + product.getProductName().replace('-', '.')
                + LICENSE_FILE_SUFFIX);
    }

    /**
     * Validates the product's developer licence with the licence server.
     *
     * @param metadata
     *            extra information sent along to the server
     * @return the licence the server answered for the key
     * @throws InvalidCvalException
     *             when there is no key, or the server refuses it
     * @throws UnreachableCvalServerException
     *             when the server gives no answer
     */
    public CvalInfo validateProduct(CvalCheckProduct product, List<String> metadata)
            throws InvalidCvalException, UnreachableCvalServerException {
        String key = getDeveloperLicenseKey(product);
        if (key == null) {
            throw new InvalidCvalException("No developer licence key of "
                    + product.getProductTitle() + " is stored in "
                    + getDeveloperLicenseFile(product), null);
        }
        CvalInfo info = askLicenseServer(product, key, metadata);
        if (info == null) {
            throw new InvalidCvalException("The licence server refused the licence key of "
                    + product.getProductTitle() + " " + product.getProductVersion(), null);
        }
        return info;
    }

    /**
     * Asks the licence server for the licence of the key. The server can't be reached from here;
     * its stand-in answers every key with no licence ({@code null}).
     */
    private CvalInfo askLicenseServer(CvalCheckProduct product, String key,
            List<String> metadata) throws UnreachableCvalServerException {
        return null;
    }

    /**
     * A licence as the licence server describes it.
     */
    public static class CvalInfo {
        private final String type;
        private final long expiresEpochMillis;

        /**
         * @param type
         *            the licence type, e.g. "evaluation"
         * @param expiresEpochMillis
         *            when the licence ends, in milliseconds since the epoch
         */
        public CvalInfo(String type, long expiresEpochMillis) {
            this.type = type;
            this.expiresEpochMillis = expiresEpochMillis;
        }

        public String getType() {
            return type;
        }

        public boolean isLicenseExpired() {
            return System.currentTimeMillis() >= expiresEpochMillis;
        }
    }

    /**
     * The licence is missing or not valid; {@link #info} holds what the server answered, if
     * anything.
     */
    public static class InvalidCvalException extends Exception {
        private static final long serialVersionUID = 1L;

        public final CvalInfo info;

        public InvalidCvalException(String message, CvalInfo info) {
            super(message);
            this.info = info;
        }
    }

    /**
     * The licence server gave no answer.
     */
    public static class UnreachableCvalServerException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnreachableCvalServerException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
