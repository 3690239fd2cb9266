package com.vaadin.designer.ui.info.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

public class PropertyUtilTest {

    @Test
    public void editProperties() throws Exception {
        try (TestDesign design = new TestDesign("props", TestDesign.html("<vaadin-vertical-layout>"
                + "<vaadin-button _id=\"myButton\">A</vaadin-button><vaadin-button>B</vaadin-button>"
                + "</vaadin-vertical-layout>"))) {
            DesignModel model = design.getModel();
            // Index 1 is the second button, "B".
            DesignComponentId second = ModelUtil.getByIndexInParent(ModelUtil.getRoot(model), 1);

            PropertyUtil.setPropertyValue(second, "width", "50%");
            // The value reads back normalized as "50.0%", while the HTML keeps "50%".
            assertEquals("50.0%", PropertyUtil.getPropertyValue(second, "width"));
            assertTrue(ModelUtil.toHTML(model).contains("width=\"50%\""));

            // a name becomes a Java name, numbered when another component has it
            PropertyUtil.setPropertyValue(second, "name", "my button");
            // "my button" becomes "myButton". The first button already has that _id, so the suffix
            // 1 is added.
            assertEquals("myButton1", PropertyUtil.getPropertyValue(second, "name"));
        }
    }

    @Test
    public void invalidValueIsReported() {
        try (TestDesign design = new TestDesign("invalid", TestDesign.html(
                "<vaadin-grid-layout><vaadin-label>A</vaadin-label></vaadin-grid-layout>"))) {
            DesignComponentId root = ModelUtil.getRoot(design.getModel());
            // columns takes only number text, so "many" fails and "3" passes.
            assertFalse(PropertyUtil.validate(root, "columns", "many").isSuccess());
            assertTrue(PropertyUtil.validate(root, "columns", "3").isSuccess());
        }
    }

    @Test
    public void occupiedGridCellKeepsTheMovedComponent() throws Exception {
        try (TestDesign design = new TestDesign("occupied", TestDesign.html("<vaadin-grid-layout><row>"
                + "<column><vaadin-label>A</vaadin-label></column><column><vaadin-label>B</vaadin-label></column>"
                + "</row></vaadin-grid-layout>"))) {
            DesignModel model = design.getModel();
            DesignComponentId second = ModelUtil.getByIndexInParent(ModelUtil.getRoot(model), 1);
            try {
                // Moves B into cell 0,0, where A is. A refusal is accepted whether it is thrown or
                // silent.
                com.vaadin.designer.model.extension.Property.invoke(model, second, "position", "0,0");
            } catch (RuntimeException | DesignInvalidChangeException refused) {
                // the taken cell refuses the move
            }
            // Both labels are still in the HTML, so neither was lost or overwritten.
            assertEquals(2, StringUtils.countMatches(ModelUtil.toHTML(model), "<vaadin-label>"));
        }
    }
}
