/*
 * Keeps the license key as UTF-8 text in a file in the user's home directory. Both public methods
 * lock the instance, so the read, compare and write in setLicenseKey cannot interleave with
 * another call on the same instance. Failures are only logged: a failed read returns an empty
 * string and a failed write is silently dropped for the caller.
 */
package com.vaadin.designer.services.license;

import com.vaadin.designer.services.AbstractService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class LicenseStorageServiceImpl extends AbstractService implements LicenseStorageService{

    private static final String LICENSE_FILE_NAME = ".vaadin.designer.developer.license";
    private static final Logger LOGGER = Logger.getLogger(LicenseStorageServiceImpl.class.getName());

    @Override
    public synchronized String getLicenseKey() {
        Path licensePath = getLicenseFilePath();
        File file = licensePath.toFile();
        if (file.exists()) {
            try {
                String key = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                // The stored text is trimmed, so a file holding "KEY" followed by a newline yields
                // "KEY".
                return key.trim();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Failed to read license key", e);
                // A read error and a missing file both give an empty string, so callers cannot
                // tell them apart.
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public synchronized void setLicenseKey(String newKey) {
        // only change if it is different from the stored key
        String oldKey = getLicenseKey();
        // The comparison is against the trimmed stored value. A new key with surrounding
        // whitespace therefore always differs, and it is written as given.
        if (!StringUtils.equals(newKey, oldKey)) {
            storeKey(newKey);
        }
    }

    private void storeKey(String key) {
        Path licensePath = getLicenseFilePath();
        File file = licensePath.toFile();
        try {
            FileUtils.write(file, key, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The caller is not told about a failed write; the old file content, if any, is all
            // that remains.
            LOGGER.log(Level.SEVERE, "Failed to save license key", e);
        }
    }

    private static Path getLicenseFilePath() {
        return FileSystems.getDefault().getPath(System.getProperty("user.home"), LICENSE_FILE_NAME);
    }
}
