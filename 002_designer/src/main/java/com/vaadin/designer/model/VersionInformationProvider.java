/*
 * Exposes a version as separate major, minor and patch integers.
 */
package com.vaadin.designer.model;

public interface VersionInformationProvider {
    int getMajorVersion();
    int getMinorVersion();
    int getPatchVersion();
}
