/*
 * Parses a version string of the form MAJOR.MINOR.PATCH with an optional candidate suffix, and
 * orders versions by the three numbers and then by the suffix. Equality and hashing use the raw
 * string as given, not the parsed parts. The constants MIN_VERSION 7.5.0 and RECOMMENDED_VERSION
 * 7.5.7 drive isLessThanRecommended and the warning text, which callers should request only for
 * versions below the recommended one.
 */
package com.vaadin.designer.eclipse.util;

import com.vaadin.designer.i18n.Messages;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VaadinVersion implements Comparable<VaadinVersion> {

    public static final VaadinVersion MIN_VERSION = new VaadinVersion("7.5.0");
    public static final VaadinVersion RECOMMENDED_VERSION = new VaadinVersion(
            "7.5.7");

    private static final String RECOMMENDED_VERSION_STRING = "7.5.7";

    private final String version;
    private final Integer majorVersion;
    private final Integer minorVersion;
    private final Integer patchVersion;
    private String candidateVersion;

    /**
     * Throws IllegalArgumentException when the string does not match, for example "7.5". A number
     * too large for an int makes Integer.valueOf throw NumberFormatException.
     */
    public VaadinVersion(String version) {
        this.version = version;
        // Accepts "7.5.7" and "7.5.7.beta1"; anything after the optional dot is the candidate
        // part, which is null when empty.
        Pattern pattern = Pattern.compile(
                "(\\d+)\\.(\\d+)\\.(\\d+)\\.?(.*)?");
        Matcher matcher = pattern.matcher(version);
        if (!matcher.matches() || matcher.groupCount() < 3) {
            throw new IllegalArgumentException(
                    "Expected version \"MAJOR.MINOR.PATCH(.CANDIDATE)\", got "
                            + version);
        }

        majorVersion = Integer.valueOf(matcher.group(1));
        minorVersion = Integer.valueOf(matcher.group(2));
        patchVersion = Integer.valueOf(matcher.group(3));
        // Because the dot is optional, "7.5.7beta1" also yields the candidate "beta1".
        String candidate = matcher.group(4);
        candidateVersion = (candidate == null || candidate.isEmpty()) ? null
                : candidate;
    }

    @Override
    public int compareTo(VaadinVersion o) {
        if (getMajorVersion() != o.getMajorVersion()) {
            return Integer.compare(getMajorVersion(), o.getMajorVersion());
        }

        if (getMinorVersion() != o.getMinorVersion()) {
            return Integer.compare(getMinorVersion(), o.getMinorVersion());
        }

        if (getPatchVersion() != o.getPatchVersion()) {
            return Integer.compare(getPatchVersion(), o.getPatchVersion());
        }

        // When all three numbers are equal, suffixes compare as strings, so "beta1" comes before
        // "rc1". A version with a suffix sorts before one without, so 7.5.7.beta1 is less than
        // 7.5.7.
        if (getCandidateVersion() != null && o.getCandidateVersion() != null) {
            return getCandidateVersion().compareTo(o.getCandidateVersion());
        }

        if (getCandidateVersion() != null) {
            return -1;
        }

        if (o.getCandidateVersion() != null) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the original strings; hashCode uses the same string, so equal objects
        // share a hash.
        if (obj instanceof VaadinVersion
                && version.equals(((VaadinVersion) obj).version)) {
            return true;
        }

        return false;
    }

    public String getVersionString() {
        return version;
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }

    public int getMajorVersion() {
        return this.majorVersion;
    }

    public int getMinorVersion() {
        return this.minorVersion;
    }

    public int getPatchVersion() {
        return this.patchVersion;
    }

    public String getCandidateVersion() {
        return this.candidateVersion;
    }

    /**
     * True only for versions strictly below 7.5.7 by compareTo, so 7.5.7.beta1 counts as lower
     * while 7.5.7 does not.
     */
    public boolean isLessThanRecommended() {
        if (this.compareTo(RECOMMENDED_VERSION) < 0) {
            return true;
        }

        return false;
    }

    public String getVaadinVersionWarningMessage() {
        // This first branch checks only the major and minor numbers: 6.x and 7.4.x get the
        // unsupported message, while 7.5.0 to 7.5.6 fall through to the patch message. Any version
        // at or above 7.5.7, including 8.0.0, reaches the exception, so callers check
        // isLessThanRecommended first.
        if (getMajorVersion() < MIN_VERSION.getMajorVersion()
                || (getMajorVersion() == MIN_VERSION.getMajorVersion()
                && getMinorVersion() < MIN_VERSION.getMinorVersion())) {
            return MessageFormat.format(
                    Messages.VAADIN_minor_version_unsupported, 
                    getVersionString(),
                    RECOMMENDED_VERSION.getVersionString());
        } else if (isLessThanRecommended()) {
            return MessageFormat.format(
                    Messages.VAADIN_patch_version_suboptimal,
                    getVersionString(),
                    RECOMMENDED_VERSION.getVersionString());
        }

        throw new IllegalStateException(
                "Method called on VaadinVersion that is "
                        + "greater than VaadinVersion.RECOMMENDED_VERSION ("
                        + RECOMMENDED_VERSION_STRING
                        + "), no warning message should be displayed");
    }
}
