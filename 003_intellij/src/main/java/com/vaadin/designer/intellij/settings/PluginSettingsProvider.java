/*
 * Supplies a new application settings page for the update channel each time the IDE asks for one.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;

import org.jetbrains.annotations.Nullable;

public class PluginSettingsProvider extends ConfigurableProvider {
    @Nullable
    @Override
    public Configurable createConfigurable() {
        return new PluginSettingsConfigurable();
    }
}
