package com.vaadin.designer.model.vaadin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.DesignSourceChange;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.ui.declarative.DesignException;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Opening, saving and refusing designs through the shared design model.
 */
public class VaadinDesignModelSourceTest {

    @Test
    public void openAndSaveDesign() {
        String body = "<vaadin-vertical-layout>\n"
                + " <vaadin-label _id=\"greeting\">Hello</vaadin-label>\n"
                + " <vaadin-button>Press</vaadin-button>\n"
                + "</vaadin-vertical-layout>";
        try (TestDesign design = new TestDesign("open", TestDesign.html(body))) {
            String saved = ModelUtil.toHTML(design.getModel());
            // (?s) lets . span newlines, and \s* allows the whitespace a save may put around the
            // text.
            assertTrue(saved, saved.matches("(?s).*<vaadin-label _id=\"greeting\">\\s*Hello\\s*</vaadin-label>.*"));
            assertTrue(saved, saved.matches("(?s).*<vaadin-button>\\s*Press\\s*</vaadin-button>.*"));
            // what was saved opens again to the same design
            try (TestDesign reopened = new TestDesign("reopen", saved)) {
                assertEquals(saved, ModelUtil.toHTML(reopened.getModel()));
            }
        }
    }

    @Test
    public void unknownTagIsRefused() {
        try (TestDesign design = new TestDesign("unknown", TestDesign.html("<vaadin-vertical-layout/>"))) {
            // The constructor parses at once, so the unknown tag fails here with a message naming
            // the tag.
            new VaadinDesignModelSource("unknown", IOUtils.toInputStream(
                    TestDesign.html("<vaadin-no-such-component/>"), StandardCharsets.UTF_8), false);
            fail();
        } catch (DesignException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("vaadin-no-such-component"));
        }
    }

    @Test
    public void sourceEditedToAnEmptyBodyEmptiesTheDesign() {
        try (TestDesign design = new TestDesign("emptied", TestDesign.html("<vaadin-vertical-layout/>"))) {
            // An edited source with an empty body leaves the model with no root, rather than
            // failing.
            design.getModel().refreshAndNotify(new DesignSourceChange(TestDesign.html("")));
            assertNull(ModelUtil.getRoot(design.getModel()));
        }
    }
}
