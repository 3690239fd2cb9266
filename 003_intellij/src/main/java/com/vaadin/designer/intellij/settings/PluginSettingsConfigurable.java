/*
 * Application-level settings page that lets the user pick the update channel in a combo box and
 * hands the choice to ChannelUtil. createComponent must run first, since isModified, apply and
 * reset all read the form it builds.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class PluginSettingsConfigurable implements Configurable {

    private ApplicationSettingsForm configurationLayout;

    public PluginSettingsConfigurable() {
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "Vaadin Designer for Framework 7";
    }

    @Nullable
    @Override
    public String getHelpTopic() {
        return null;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        configurationLayout = new ApplicationSettingsForm();
        // Items are added before reset so that the current channel name can be selected among
        // them.
        configurationLayout.updateChannel.addItem(ChannelUtil.STABLE);
        configurationLayout.updateChannel.addItem(ChannelUtil.EAP);
        reset();
        return configurationLayout.rootComponent;
    }

    @Override
    public boolean isModified() {
        final String panelComboValue = configurationLayout.updateChannel.getSelectedItem().toString();
        // Modified means the selected item differs from the channel derived from the plugin hosts,
        // e.g. EAP is selected while the EAP URL is not listed.
        return !ChannelUtil.getCurrentChannel().equals(panelComboValue);
    }

    @Override
    public void apply() throws ConfigurationException {
        ChannelUtil.setDesignerChannel(configurationLayout.updateChannel.getSelectedItem().toString());
    }

    @Override
    public void reset() {
        configurationLayout.updateChannel.setSelectedItem(ChannelUtil.getCurrentChannel());
    }

    @Override
    public void disposeUIResources() {
    }
}
