/*
 * Decides whether a design file can be opened, from the project's, the file's and the bundled
 * Vaadin versions. validate checks the project first and compares the design only when the project
 * passes. A missing project or file version counts as compatible.
 */
package com.vaadin.designer.services;

public class DesignCompatibilityValidator {

	public enum Status {
		OLDER_MINOR, NEWER_MINOR, NEWER_MAJOR_DESIGN, NEWER_MAJOR_PROJECT, COMPATIBLE
	}

	private DesignCompatibilityValidator() {
	}

	/**
	 * A null version and any major-7 version both count as the first design format. For example,
	 * 8.1.0 gives false.
	 */
	public static boolean isDesign1(VaadinVersion fileVersion) {
		if (fileVersion == null || fileVersion.getMajorVersion() == 7) {
			return true;
		} else {
			return false;
		}
	}

	public static Status validate(VaadinVersion bundledVersion,
			VaadinVersion projectVersion, VaadinVersion fileVersion) {

		Status status = validateProjectVersion(projectVersion);

		if (status == Status.COMPATIBLE) {
			status = validateDesignVersion(bundledVersion, fileVersion);
		}

		return status;
	}

	public static Status validateProjectVersion(
			VaadinVersion projectVaadinVersion) {

		if (projectVaadinVersion != null
				&& projectVaadinVersion.getMajorVersion() >= 8) {

			return Status.NEWER_MAJOR_PROJECT;
		}
		return Status.COMPATIBLE;
	}

	private static Status validateDesignVersion(
			VaadinVersion bundleVaadinVersion, VaadinVersion designVaadinVersion) {

		if (designVaadinVersion == null) {
			// No design version information: treated as compatible
			return Status.COMPATIBLE;

		} else if (designVaadinVersion.getMajorVersion() >= 8) {
			return Status.NEWER_MAJOR_DESIGN;
		} else if (designVaadinVersion.getMajorVersion() < 7) {
			return Status.OLDER_MINOR;
		}

		// Only major-7 files reach this point, so the minors decide. With bundled 7.5, a file at
		// 7.5 is COMPATIBLE, 7.3 is OLDER_MINOR and 7.7 is NEWER_MINOR. bundleVaadinVersion must
		// be non-null here.
		int bundleMinorVersion = bundleVaadinVersion.getMinorVersion();
		int designMinorVersion = designVaadinVersion.getMinorVersion();
		if (bundleMinorVersion == designMinorVersion) {
			return Status.COMPATIBLE;
		} else if (bundleMinorVersion > designMinorVersion) {
			return Status.OLDER_MINOR;
		} else {
			return Status.NEWER_MINOR;
		}

	}

}
