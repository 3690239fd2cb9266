package com.vaadin.designer.eclipse.licensing;

import com.vaadin.designer.eclipse.VisualDesignerPlugin;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.tools.CvalCheckProduct;
import com.vaadin.tools.CvalChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the license checks of the plugin and saving.
 *
 */
public class LicenseChecker {

  /**
   * Single shared checker, so listeners and license state are common to every editor.
   */
  private static final LicenseChecker INSTANCE = new LicenseChecker();

  private static final String PRODUCT_NAME = "vaadin-designer";

  private final CvalChecker checker = new CvalChecker();

  private CvalChecker.CvalInfo license;

  private boolean licenseKeyIsSet = false;

  private final List<LicenseCheckedListener> licenseCheckcedListeners = new ArrayList<>();

  private boolean licenseValidated = false;

  private LicenseChecker() {
  }

  /**
   * @return an instance of the license checker
   */
  public static LicenseChecker getInstance() {
    return INSTANCE;
  }

  public synchronized void addLicenseCheckedListener(
      LicenseCheckedListener listener) {
    if (licenseCheckcedListeners.contains(listener)) {
      throw new IllegalArgumentException("Listener has already been registed");
    }
    licenseCheckcedListeners.add(listener);
  }

  /**
   * Checks the license without any metadata
   */
  public synchronized void checkLicense() {
    checkLicense(Collections.<String> emptyList());
  }

  /**
   * Checks that there is a valid license, updates the license status and fires
   * license events.
   *
   * @param licenseCheckMetadata
   *          the metadata to be added to licensing information sent to
   *          CVAL-server
   */
  public synchronized void checkLicense(List<String> licenseCheckMetadata) {
    // Reset first, so a failed key lookup leaves the key counted as not set.
    licenseKeyIsSet = false;

    try {
      String key = CvalChecker
          .getDeveloperLicenseKey(new CvalCheckProduct(PRODUCT_NAME,
              VisualDesignerPluginUtil.getPluginVersion(),
              VisualDesignerPlugin.NAME));
      licenseKeyIsSet = !StringUtils.isBlank(key);
    } catch (CvalChecker.InvalidCvalException e) {
      licenseKeyIsSet = false;
    }

    // Without a key nothing is validated, so license and licenseValidated keep their values from
    // the last check.
    if (licenseKeyIsSet) {
      try {
        license = checker.validateProduct(new CvalCheckProduct(PRODUCT_NAME,
            VisualDesignerPluginUtil.getPluginVersion(),
            VisualDesignerPlugin.NAME), licenseCheckMetadata);
        licenseValidated = true;
      } catch (CvalChecker.InvalidCvalException e) {
        // An invalid license still carries its info, and it counts as validated so saving is
        // refused.
        license = e.info;
        licenseValidated = true;
      } catch (CvalChecker.UnreachableCvalServerException e) {
        // When the server is unreachable, licenseValidated is left as it was, which lets
        // isSavingAllowed permit saving while a key is set.
        VisualDesignerPluginUtil.handleBackgroundException(e);
      }
    }

    // Fired on every path, including when no key is set or the server was unreachable, so
    // listeners may get null or the previous license.
    fireLicenseChecked();
  }

  /**
   * @return true if license is checked and valid false otherwise
   */
  public boolean isLicensed() {
    // This reads the fields without synchronization, so it sees whatever state the last check
    // left.
    if (license != null && licenseValidated && !license.isLicenseExpired()) {
      return true;
    }
    return false;
  }

  /**
   * @return true if the license allows saving, false otherwise
   */
  public boolean isSavingAllowed() {
    // Saving is refused only when unlicensed and either no key is set or the server gave an
    // answer; a set key that was never validated still allows saving.
    if (!isLicensed() && (!licenseKeyIsSet || licenseValidated)) {
      return false;
    }
    return true;
  }

  public synchronized void removeLicenseCheckedListener(
      LicenseCheckedListener listener) {
    licenseCheckcedListeners.remove(listener);
  }

  /**
   * This is called inside the synchronized checkLicense, so listeners run while the checker's lock
   * is held.
   */
  protected void fireLicenseChecked() {
    for (LicenseCheckedListener listener : licenseCheckcedListeners) {
      listener.licenseChecked(license);
    }
  }

}
