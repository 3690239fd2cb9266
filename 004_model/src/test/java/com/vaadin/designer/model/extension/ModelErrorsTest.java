package com.vaadin.designer.model.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.designer.model.DesignChangeAdd;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignInvalidState;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelEvent;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.impl.DefaultDesignModelSource;

/**
 * What the model refuses: invalid hierarchy changes, nested operations and access outside the
 * model lock.
 */
public class ModelErrorsTest {

    private Designs design;
    private final List<DesignModelEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        design = new Designs();
        design.model.addChangeListener(events::add);
        // Turns off the default source's logger for the refusals these tests expect.
        Logger.getLogger(DefaultDesignModelSource.class.getCanonicalName()).setLevel(Level.OFF);
    }

    @Test
    public void invalidHierarchyChangeIsRefusedBeforeAnythingChanges() throws Exception {
        String before = design.tree();
        try {
            // Moving the root into its own child would make a cycle. The refusal carries the add
            // change, with an IllegalArgumentException as its cause.
            Move.invoke(design.model, design.root, design.panel);
            fail("a layout was moved into its own child");
        } catch (DesignInvalidChangeException e) {
            assertTrue(e.getEvent() instanceof DesignChangeAdd);
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        try {
            Move.invoke(design.model, design.panel, design.panel);
            fail("a layout was added to itself");
        } catch (DesignInvalidChangeException e) {
            assertEquals("Can't add a child to itself.", e.getMessage());
        }
        // Neither refused move left a trace: the tree text is unchanged and no event reached the
        // listener.
        assertEquals(before, design.tree());
        assertTrue(events.isEmpty());
    }

    @Test
    public void swapNeedsTwoChildren() throws Exception {
        try {
            // The root has no parent, so Swap throws IllegalArgumentException itself rather than
            // DesignInvalidChangeException.
            Swap.invoke(design.model, design.root, design.label);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Both components must have a parent.", e.getMessage());
        }
        // the failed operation released the model
        Property.invoke(design.model, design.label, "caption", "ok");
        // Exactly one event, from the property change; the failed swap sent none.
        assertEquals(1, events.size());
    }

    @Test
    public void operationsDoNotNest() throws Exception {
        try {
            design.model.invoke(new DesignModelOperation() {
                @Override
                public void execute(DesignModel.DesignModelAccess access) {
                    // A nested invoke from inside execute raises DesignInvalidState, which leaves
                    // the outer invoke too.
                    design.model.invoke(read -> read.getRoot());
                }

                @Override
                public void undo(DesignModel.DesignModelAccess access) {
                }

                @Override
                public void redo(DesignModel.DesignModelAccess access) {
                }
            });
            fail();
        } catch (DesignInvalidState expected) {
            // refused, the outer operation is left too
        }
        // The outer operation made no change, so there is no event.
        assertTrue(events.isEmpty());
    }

    @Test
    public void componentsAndAccessAreUsableOnlyInsideAnOperation() {
        DesignComponent[] kept = new DesignComponent[1];
        DesignModel.DesignModelReadAccess[] keptAccess = new DesignModel.DesignModelReadAccess[1];
        design.model.invoke(access -> {
            // Both the component and the access are kept beyond the operation on purpose.
            kept[0] = access.getRoot();
            keptAccess[0] = access;
        });
        try {
            // Outside any operation the component refuses to be used.
            kept[0].getChildren();
            fail();
        } catch (DesignInvalidState expected) {
            // not locked
        }
        design.model.invoke(access -> {
            // A later operation gives back the same component object, yet the old access stays
            // invalid.
            assertSame(kept[0], access.getRoot());
            try {
                keptAccess[0].getRoot();
                fail();
            } catch (DesignInvalidState expected) {
                // out of its scope
            }
        });
    }
}
