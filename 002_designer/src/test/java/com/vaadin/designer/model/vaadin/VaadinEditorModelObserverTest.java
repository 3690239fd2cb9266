package com.vaadin.designer.model.vaadin;

import static org.junit.Assert.assertEquals;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.Add;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.server.ui.TestEditorUI;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import org.junit.Test;

public class VaadinEditorModelObserverTest {

    /** The open editor follows edits of the shared model, also of components added meanwhile. */
    @Test
    public void editorFollowsTheModel() throws Exception {
        try (TestDesign design = new TestDesign("follow", TestDesign.html(
                "<vaadin-vertical-layout><vaadin-button _id=\"myButton\">A</vaadin-button></vaadin-vertical-layout>"))) {
            TestEditorUI ui = new TestEditorUI("follow");
            DesignModel model = design.getModel();
            // Adding at index 0 puts the new button first, ahead of myButton.
            DesignComponentId added = Add.invoke(model, Button.class.getName(),
                    "<vaadin-button>B</vaadin-button>", ModelUtil.getRoot(model), 0);
            Property.invoke(model, added, "caption", "C");

            // The first child of the editor's content is the button added at index 0.
            Component button = ((HasComponents) ui.getContent()).iterator().next();
            assertEquals("C", button.getCaption());
            assertEquals(added, ui.getComponentId(button));

            // a name taken by another component is numbered when the change is validated
            Property.invoke(model, added, "name", "myButton");
            // The taken name "myButton" becomes "myButton1".
            assertEquals("myButton1", ModelUtil.getPropertyValue(added, "name"));
        }
    }
}
