package com.vaadin.designer.model.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignChangeProperty;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.impl.DefaultDesignModelSource;

/**
 * The editing operations of model.extension on a design held by the default model source.
 */
public class ModelOperationsTest {

    private Designs design;

    @Before
    public void setUp() throws Exception {
        design = new Designs();
        // Every test starts from this tree: Button at 0, Label at 1, HorizontalLayout at 2.
        assertEquals("VerticalLayout[Button,Label,HorizontalLayout]", design.tree());
    }

    @Test
    public void newDesignGetsAnExpandedRootAndAddsAtIndex() throws Exception {
        DesignModel model = new DesignModel(new DefaultDesignModelSource<>());
        // SetExpandedRoot sizes the root to 100% both ways, shown as "width=100.0%,height=100.0%".
        DesignComponentId root = SetExpandedRoot.invoke(model, "com.vaadin.ui.VerticalLayout", null);
        Add.invoke(model, "com.vaadin.ui.Button", null, root);
        // Index 0 puts Label before the Button added earlier; without an index, Add appends.
        Add.invoke(model, "com.vaadin.ui.Label", null, root, 0);
        assertEquals("VerticalLayout(width=100.0%,height=100.0%)[Label,Button]", Designs.tree(model));
        // Index 1 inserts between Button and Label, which shift right.
        Add.invoke(design.model, "com.vaadin.ui.TextField", null, design.root, 1);
        assertEquals("VerticalLayout[Button,TextField,Label,HorizontalLayout]", design.tree());
    }

    @Test
    public void moveWithinAndBetweenParents() throws Exception {
        // A move within the same parent: the panel goes to 0 and the others shift right.
        Move.invoke(design.model, design.panel, design.root, 0);
        assertEquals("VerticalLayout[HorizontalLayout,Button,Label]", design.tree());
        // Without an index the button is appended to the panel and leaves the root.
        Move.invoke(design.model, design.button, design.panel);
        assertEquals("VerticalLayout[HorizontalLayout[Button],Label]", design.tree());
    }

    @Test
    public void removeDetachesTheComponent() throws Exception {
        Remove.invoke(design.model, design.label);
        assertEquals("VerticalLayout[Button,HorizontalLayout]", design.tree());
        // Once removed, a component can no longer be looked up by its id.
        design.model.invoke(access -> assertNull(access.getComponent(design.label)));
    }

    @Test
    public void wrapTakesThePlaceAndSizeOfTheComponent() throws Exception {
        Property.invoke(design.model, design.label, "width", "50%");
        // The wrapper takes the label's index and copies its width; the label keeps its own width
        // too.
        Wrap.invoke(design.model, design.label, "com.vaadin.ui.CssLayout");
        assertEquals("VerticalLayout[Button,CssLayout(width=50%)[Label(width=50%)],HorizontalLayout]",
                design.tree());
    }

    @Test
    public void replaceByNewOrExistingComponent() throws Exception {
        Replace.invoke(design.model, "com.vaadin.ui.TextField", design.button);
        assertEquals("VerticalLayout[TextField,Label,HorizontalLayout]", design.tree());
        // An existing component replaces by moving: the label leaves its slot and takes the
        // panel's, so only two children remain.
        Replace.invoke(design.model, design.label, design.panel);
        assertEquals("VerticalLayout[TextField,Label]", design.tree());
    }

    @Test
    public void replaceWithAnotherLayoutKeepsTheChildren() throws Exception {
        // Gives the panel a child, so the replacement has to carry it over.
        Move.invoke(design.model, design.button, design.panel);
        // the layout classes are not on this module's class path; that is logged and tolerated
        Logger.getLogger(ReplaceWith.class.getName()).setLevel(Level.OFF);
        DesignComponentId form = ReplaceWith.invoke(design.model, "com.vaadin.ui.FormLayout", design.panel);
        assertEquals("VerticalLayout[Label,FormLayout[Button]]", design.tree());
        // The returned id names the new layout, at the panel's old index 1.
        design.model.invoke(access -> assertEquals(access.getRoot().getChild(1), access.getComponent(form)));
    }

    @Test
    public void swapExchangesPlacesInOneParentAndAcrossParents() throws Exception {
        // Within one parent, the button at 0 and the panel at 2 exchange places.
        Swap.invoke(design.model, design.button, design.panel);
        assertEquals("VerticalLayout[HorizontalLayout,Label,Button]", design.tree());
        // The second swap restores the start. The button then moves into the panel, so the next
        // swap crosses parents.
        Swap.invoke(design.model, design.button, design.panel);
        Move.invoke(design.model, design.button, design.panel);
        Swap.invoke(design.model, design.button, design.label);
        assertEquals("VerticalLayout[Button,HorizontalLayout[Label]]", design.tree());
    }

    @Test
    public void propertyChangeIsReportedWithOldAndNewValue() throws Exception {
        List<DesignChange> changes = new ArrayList<>();
        design.model.addChangeListener(event -> changes.addAll(event.getChanges()));
        Property.invoke(design.model, design.button, "caption", "Save");
        Property.invoke(design.model, design.button, "caption", "Send");
        assertEquals("VerticalLayout[Button(caption=Send),Label,HorizontalLayout]", design.tree());
        // Each Property call reports one change, so index 1 is the change from Save to Send.
        DesignChangeProperty last = (DesignChangeProperty) changes.get(1);
        assertEquals("caption Save Send", last.getPropertyName() + " " + last.getOldValue() + " " + last.getNewValue());
    }
}
