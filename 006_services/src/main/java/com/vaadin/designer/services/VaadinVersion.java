package com.vaadin.designer.services;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Value object representing a specific Vaadin version. Includes comparison by
 * version number.
 *
 */
public class VaadinVersion implements Comparable<VaadinVersion> {

	/**
	 * Versions below this make isLessThanSupported return true.
	 */
	public static final VaadinVersion MIN_VERSION = new VaadinVersion(7, 5, 0,
			null);
	/**
	 * Recommended Vaadin version to use in new projects.
	 */
	public static final VaadinVersion RECOMMENDED_VERSION = new VaadinVersion(
			7, 5, 7, null);

	// (major-version.minor-version.patch-version)(.candidate-version)
	private static final Pattern fullVersionPattern = Pattern
			.compile("(\\d+)\\.(\\d+)\\.(\\d+)(\\.(.*))?");
	// (major-version.minor-version(.patch-version))-SNAPSHOT
	private static final Pattern snapshotVersionPattern = Pattern
			.compile("(\\d+)\\.(\\d+)(\\.(\\d+))?-SNAPSHOT");

	private final String version;
	private final int majorVersion;
	private final int minorVersion;
	private final int patchVersion;
	private final String candidateVersion;

	/**
	 * Parses the version string and creates a VaadinVersion representing
	 * that version.
	 *
	 * @param versionString
	 *            The version to parse
	 */
	public VaadinVersion(String versionString) {
		// The text is kept unchanged, so equals and hashCode use the exact text: "7.5.0" and a
		// parsed "07.5.0" are unequal even though compareTo gives 0.
		this.version = versionString;

		// A null string makes the matcher throw NullPointerException instead of
		// IllegalArgumentException.
		Matcher fullVersionMatcher = fullVersionPattern.matcher(versionString);
		Matcher snapshotVersionMatcher = snapshotVersionPattern
				.matcher(versionString);

		if (fullVersionMatcher.matches()) {
			// A number too large for an int makes parseInt throw NumberFormatException.
			majorVersion = Integer.parseInt(fullVersionMatcher.group(1));
			minorVersion = Integer.parseInt(fullVersionMatcher.group(2));
			patchVersion = Integer.parseInt(fullVersionMatcher.group(3));
			// Null when there is no fourth part, which marks a final version.
			candidateVersion = fullVersionMatcher.group(5);
		} else if (snapshotVersionMatcher.matches()) {
			majorVersion = Integer.parseInt(snapshotVersionMatcher.group(1));
			minorVersion = Integer.parseInt(snapshotVersionMatcher.group(2));
			if (snapshotVersionMatcher.group(4) == null) {
				patchVersion = 0;
			} else {
				patchVersion = Integer.parseInt(snapshotVersionMatcher.group(4));
			}
			// Snapshots always get candidate "SNAPSHOT", so they sort before the final release of
			// the same number.
			candidateVersion = "SNAPSHOT";
		} else {
			throw new IllegalArgumentException(
					"Unable to parse the given version: '" + versionString
							+ "'. Expected \"MAJOR.MINOR.PATCH(.CANDIDATE)\" "
							+ "or \"MAJOR.MINOR(.PATCH)-SNAPSHOT");
		}

	}

	/**
	 * Returns a VaadinVersion created from the given version
	 * <major>.<minor>.<patch>(.<candidate-version>).
	 *
	 * @param major
	 *            The major version number
	 * @param minor
	 *            The minor version number
	 * @param patch
	 *            The patch version number
	 * @param candidate
	 *            The candidate version string, or null if the version is final.
	 */
	public VaadinVersion(int major, int minor, int patch, String candidate) {
		majorVersion = major;
		minorVersion = minor;
		patchVersion = patch;
		candidateVersion = candidate;

		// An empty candidate is left out of the text but kept as the field, so new
		// VaadinVersion(7,5,0,"") equals one built with null yet compareTo puts it before that
		// one.
		version = major + "." + minor + "." + patch
				+ (StringUtils.isEmpty(candidate) ? "" : "." + candidate);
	}

	@Override
	public int compareTo(VaadinVersion o) {
		if (this.getMajorVersion() != o.getMajorVersion()) {
			return Integer.compare(this.getMajorVersion(), o.getMajorVersion());
		}

		if (this.getMinorVersion() != o.getMinorVersion()) {
			return Integer.compare(this.getMinorVersion(), o.getMinorVersion());
		}

		if (this.getPatchVersion() != o.getPatchVersion()) {
			return Integer.compare(this.getPatchVersion(), o.getPatchVersion());
		}

		// Candidates are compared as plain strings, so "rc1" sorts after "beta2" and "beta10"
		// before "beta2".
		if (this.getCandidateVersion() != null
				&& o.getCandidateVersion() != null) {
			return this.getCandidateVersion().compareTo(o.getCandidateVersion());
		}

		// A version with any candidate sorts before the final version with the same numbers:
		// 7.5.0.beta1 < 7.5.0.
		if (this.getCandidateVersion() != null) {
			// Final version first
			return -1;
		}
		if (o.getCandidateVersion() != null) {
			// Final version first
			return 1;
		}

		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof VaadinVersion)
				&& this.version.equals(((VaadinVersion) obj).version);
	}

	@Override
	public int hashCode() {
		return this.version.hashCode();
	}

	@Override
	public String toString() {
		return version;
	}

	/**
	 * Returns the full version identifier given in the constructor
	 *
	 * @return The version identifier
	 */
	public String getVersionString() {
		return version;
	}

	/**
	 * Returns the major version number
	 *
	 * @return The major version number
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Returns the minor version number
	 *
	 * @return The minor version number
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Returns the patch version number
	 *
	 * @return The patch version number
	 */
	public int getPatchVersion() {
		return patchVersion;
	}

	/**
	 * Returns the candidate version string if any
	 *
	 * @return The candidate version string or null if none is present
	 */
	public String getCandidateVersion() {
		return candidateVersion;
	}

	/**
	 * Checks if this version is below the recommended version.
	 *
	 * @return true if this version < recommendedVersion
	 */
	public boolean isLessThanRecommended() {
		// True for 7.5.6 or 7.5.7.rc1, false for 7.5.7 and anything newer.
		return this.compareTo(VaadinVersion.RECOMMENDED_VERSION) < 0;
	}

	/**
	 * Checks if this version is below the allowed minimum version.
	 *
	 * @return true if this version < minimumVersion
	 */
	public boolean isLessThanSupported() {
		return this.compareTo(VaadinVersion.MIN_VERSION) < 0;
	}

}
