package com.vaadin.designer.intellij.settings;

import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.ExampleIde;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The settings pages the start's Settings dialog shows, as the IDE creates them from plugin.xml.
 */
public class SettingsTest {

    @Test
    public void applicationAndProjectPagesApplyTheirSettings() throws Exception {
        Project project = ExampleIde.project();
        List<Configurable> pages = ExampleIde.ide().createConfigurables(project);
        Configurable application = pages.get(0);
        Configurable projectPage = pages.get(1);
        assertEquals("Vaadin Designer for Framework 7 Project", projectPage.getDisplayName());

        edt(() -> {
            find(application.createComponent(), JComboBox.class, null).setSelectedItem(ChannelUtil.EAP);
            application.apply();
            JComponent form = projectPage.createComponent();
            projectPage.reset();
            find(form, JCheckBox.class, "Generate public getters for fields").setSelected(true);
            List<JTextField> address = ExampleIde.findAll(form, JTextField.class, null);
            address.get(0).setText("127.0.0.1");
            address.get(1).setText("port");
            assertTrue(projectPage.isModified());
            try {
                projectPage.apply();
                fail();
            } catch (ConfigurationException e) {
                assertEquals("Invalid server port format", e.getTitle());
            }
            return null;
        });
        assertEquals(ChannelUtil.EAP, ChannelUtil.getCurrentChannel());
        assertTrue(ProjectSettingsComponent.getProjectSettings(project).isGenerateGetters());
        ChannelUtil.setDesignerChannel(ChannelUtil.STABLE);
        ProjectSettingsComponent.getProjectSettings(project).setGenerateGetters(false);
    }
}
