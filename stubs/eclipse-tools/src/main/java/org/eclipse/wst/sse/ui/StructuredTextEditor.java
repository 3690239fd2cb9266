/*
 * Stand-in for WST's StructuredTextEditor, written from the Eclipse plug-in's DesignHtmlEditor: the
 * HTML source page is a plain text editor whose viewer is a StructuredTextViewer.
 */
package org.eclipse.wst.sse.ui;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/**
 * A text editor for structured (markup) documents.
 */
public class StructuredTextEditor extends TextEditor {

    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        fAnnotationAccess = getAnnotationAccess();
        StructuredTextViewer viewer = createStructedTextViewer(parent, ruler, styles);
        getSourceViewerDecorationSupport(viewer);
        return viewer;
    }

    /**
     * Creates the editor's viewer; subclasses may add to it.
     */
    protected StructuredTextViewer createStructedTextViewer(Composite parent,
            IVerticalRuler ruler, int styles) {
        return new StructuredTextViewer(parent, ruler, getOverviewRuler(),
                isOverviewRulerVisible(), styles);
    }

    /**
     * @return the editor's viewer, or {@code null} before its control is created
     */
    public StructuredTextViewer getTextViewer() {
        return (StructuredTextViewer) getSourceViewer();
    }
}
