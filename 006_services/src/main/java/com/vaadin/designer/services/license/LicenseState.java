package com.vaadin.designer.services.license;

/**
 * Possible states of the license after the initial validation or a quick offline re-validation.
 */
public enum LicenseState {
    /**
     * Only INVALID and EXPIRED block saving. NOT_VALIDATED allows saving before the first
     * validation completes.
     */
    NOT_VALIDATED(true), INVALID(false), EXPIRED(false), EVALUATION(true), LICENSED(true),;

    private final boolean isSavingAllowed;

    LicenseState(boolean isSavingAllowed) {
        this.isSavingAllowed = isSavingAllowed;
    }

    public boolean isSavingAllowed() {
        return isSavingAllowed;
    }
}
