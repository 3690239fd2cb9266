package com.vaadin.designer.intellij.properties;

import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;

import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.services.SelectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.ui.Alignment;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class PropertiesTest {

    private static PropertiesTable table;

    private static Component edit(String title) throws Exception {
        return edt(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (title.equals(table.getValueAt(row, 0))) {
                    table.editCellAt(row, 1);
                    return table.getEditorComponent();
                }
            }
            throw new AssertionError("No row " + title);
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSelectedComponentsPropertiesAreEditedInTheTable() throws Exception {
        VaadinDesignWebEditor editor = ExampleIde.open("Properties");
        DesignComponentId layout = ModelUtil.getByIndexInParent(ModelUtil.getRoot(editor.getDesignModel()), 2);
        DesignComponentId button = ModelUtil.getByIndexInParent(layout, 0);
        ServiceFactory.getService(editor.getServiceFactoryId(), SelectionService.class)
                .setSelection(new SelectionService.Selection<>(button), "test");
        table = ExampleIde.await(() -> {
            PropertiesTable found = find(null, PropertiesTable.class, null);
            return found != null && found.getRowCount() > 0 && "greet".equals(found.getValueAt(0, 1)) ? found : null;
        });

        JTextField caption = find((Container) edit("Caption"), JTextField.class, null);
        edt(() -> {
            caption.setText("Say hello");
            caption.postActionEvent();
            return null;
        });
        assertEquals("Say hello", ModelUtil.getPropertyValue(button, "caption"));

        JCheckBox enabled = (JCheckBox) edit("Enabled");
        edt(() -> {
            enabled.doClick();
            return null;
        });
        assertEquals(false, ModelUtil.getPropertyValue(button, "enabled"));

        JComboBox<Object> alignment = (JComboBox<Object>) edit("Component alignment");
        edt(() -> {
            alignment.setSelectedItem(Alignment.MIDDLE_CENTER);
            return null;
        });
        assertEquals(Alignment.MIDDLE_CENTER, ModelUtil.getPropertyValue(button, "componentAlignment"));
    }
}
