/*
 * Describes the selectable Designer plugin versions and maps between display names, stored
 * preference values and IntelliJ plugin ids. The lookup methods scan the constants in declaration
 * order and fall back to LATEST when given null or an unmatched string. LATEST has no plugin of
 * its own: it always counts as available, and it resolves its plugin id to an installed, enabled
 * Designer 2 before Designer 1.
 */
package com.vaadin.designer.intellij.model;

import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.extensions.PluginId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum DesignerVersion {

  LATEST("Latest", "Latest", null),
  DESIGNER1("Vaadin Designer for Framework 7", "Designer 1", "com.vaadin.designer.intellij"),
  DESIGNER2("Vaadin Designer", "Designer 2", "com.vaadin.designer2.intellij");

  private final PluginId pluginId;
  private final String pluginName;
  private final String preferenceValue;

  DesignerVersion(String pluginName, String preferenceValue, String pluginId) {
    this.pluginName = pluginName;
    this.preferenceValue = preferenceValue;
    // LATEST passes null here, so its own id is only reached through getPluginId when neither
    // concrete version is available.
    this.pluginId = PluginId.findId(pluginId);
  }

  /**
   * Lists display names for the available constants in declaration order; LATEST always passes.
   * For example, with only Designer 2 installed and enabled the result is ["Latest", "Vaadin
   * Designer"].
   */
  public static List<String> getPluginNames() {
    List<String> versions = new ArrayList<>();
    for (DesignerVersion designerVersion : DesignerVersion.values()) {
      if (designerVersion.isAvailable()) {
        versions.add(designerVersion.getPluginName());
      }
    }
    return Collections.unmodifiableList(versions);
  }

  /**
   * An exact, case-sensitive match is required, so "Designer 1" gives DESIGNER1 while "designer 1"
   * or null gives LATEST.
   */
  public static DesignerVersion getVersionByPreferenceValue(String preferenceValue) {
    if (preferenceValue != null) {
      for (DesignerVersion designerVersion : DesignerVersion.values()) {
        if (designerVersion.getPreferenceValue().equals(preferenceValue)) {
          return designerVersion;
        }
      }
    }
    return DesignerVersion.LATEST;
  }

  public static DesignerVersion getVersionByName(String pluginName) {
    if (pluginName != null) {
      for (DesignerVersion designerVersion : DesignerVersion.values()) {
        if (designerVersion.getPluginName().equals(pluginName)) {
          return designerVersion;
        }
      }
    }
    return DesignerVersion.LATEST;
  }

  public String getPluginName() {
    return pluginName;
  }

  /**
   * For LATEST this delegates to the first available concrete version, checking DESIGNER2 first;
   * other constants return their own id.
   */
  public String getPluginId() {
    if (this == DesignerVersion.LATEST) {
      if (DESIGNER2.isAvailable()) {
        return DESIGNER2.getPluginId();
      }
      if (DESIGNER1.isAvailable()) {
        return DESIGNER1.getPluginId();
      }
    }
    return pluginId.getIdString();
  }

  public String getPreferenceValue() {
    return preferenceValue;
  }

  public boolean isAvailable() {
    if (this == LATEST) {
      return true;
    }
    // A plugin counts only when it is both installed and absent from the disabled-plugin id set.
    return PluginManager.isPluginInstalled(pluginId) && !PluginManager.getDisabledPlugins().contains(pluginId.getIdString());
  }
}
