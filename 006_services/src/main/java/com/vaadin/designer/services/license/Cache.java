/*
 * Stores strings in the user Preferences node for this package, pairing each value with a second
 * entry that holds its expiry in epoch milliseconds. put writes both entries, get returns the
 * value only before that instant, and remove deletes both.
 */
package com.vaadin.designer.services.license;

import java.util.prefs.Preferences;

/**
 * Very simple implement of a backend with an expiration date.
 *
 */
class Cache {

    private Cache() {
        // only static usage
    }

    public static void put(String key, String value, long expiresAfter) {
        getPreferences().put(key, value);
        getPreferences().putLong(expirationKey(key), System.currentTimeMillis() + expiresAfter);
    }

    public static String get(String key) {
        // A missing expiry entry defaults to 0, so a value without one always counts as expired.
        long expirationDate = getPreferences().getLong(expirationKey(key), 0);
        if (System.currentTimeMillis() >= expirationDate) {
            return null;
        }

        return getPreferences().get(key, null);
    }

    public static void remove(String key) {
        getPreferences().remove(key);
        getPreferences().remove(expirationKey(key));
    }

    private static String expirationKey(String key) {
        return key + ".expirationDate";
    }

    private static Preferences getPreferences() {
        return Preferences.userNodeForPackage(LicenseValidator.class);
    }
}
