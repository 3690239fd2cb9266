package com.vaadin.designer.model.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

import com.vaadin.designer.model.DesignModelOperation;

/**
 * Each operation, undone and redone through Undo and Redo, gives back the tree before and after it.
 */
public class UndoRedoTest {

    @Test
    public void everyOperationIsUndoneAndRedone() throws Exception {
        Logger.getLogger(ReplaceWith.class.getName()).setLevel(Level.OFF);
        check(d -> new Add("com.vaadin.ui.TextField", null, d.root, 0));
        // A null parent, as for the root in Designs, with index -1.
        check(d -> new Add("com.vaadin.ui.TextField", null, null, -1));
        check(d -> new Move(d.panel, d.root, 0));
        check(d -> new Move(d.button, d.panel));
        check(d -> new Remove(d.label));
        check(d -> new Wrap(d.label, "com.vaadin.ui.CssLayout"));
        check(d -> new Replace("com.vaadin.ui.TextField", d.button));
        check(d -> new Replace(d.label, d.button));
        check(d -> new ReplaceWith("com.vaadin.ui.FormLayout", d.root));
        check(d -> new Swap(d.button, d.panel));
        check(d -> new Property(d.label, "caption", "Name"));
        check(d -> new CompositeOperation(new Move(d.button, d.panel), new Property(d.button, "width", "100%")));
    }

    /**
     * Each check builds a fresh design, so every operation starts from the same tree.
     */
    private static void check(Function<Designs, DesignModelOperation> create) throws Exception {
        Designs design = new Designs();
        DesignModelOperation operation = create.apply(design);
        String before = design.tree();
        design.model.invoke(operation);
        String after = design.tree();
        // The operation has to change the tree; otherwise matching it after undo would prove
        // nothing.
        assertNotEquals(before, after);
        // Undo and Redo get the same operation object that was invoked, so it has to keep what it
        // needs to reverse itself.
        Undo.invoke(design.model, operation);
        assertEquals(before, design.tree());
        Redo.invoke(design.model, operation);
        assertEquals(after, design.tree());
    }
}
