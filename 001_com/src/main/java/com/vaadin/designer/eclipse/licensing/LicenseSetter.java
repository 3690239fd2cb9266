package com.vaadin.designer.eclipse.licensing;

import com.vaadin.designer.eclipse.VisualDesignerPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Used to set the license information and then call for check.
 *
 */
public class LicenseSetter {

  private static final LicenseSetter INSTANCE = new LicenseSetter();

  private LicenseSetter() {
  }

  /**
   * Single shared setter, so setLicense calls are serialized on one lock.
   */
  public static LicenseSetter get() {
    return INSTANCE;
  }

  /**
   * Sets the new license key if it has changed.
   *
   * @param newKey
   *          the key to store
   */
  public synchronized void setLicense(String newKey) {
    String oldKey = VisualDesignerPreferences.get().getLicenseKey();
    // This is null-safe. An unchanged key skips both the store and the network check.
    if (!StringUtils.equals(newKey, oldKey)) {
      VisualDesignerPreferences.get().setLicenseKey(newKey);
      // The check runs only after the new key has been stored, so the lookup sees it.
      LicenseChecker.getInstance().checkLicense();
    }
  }
}
