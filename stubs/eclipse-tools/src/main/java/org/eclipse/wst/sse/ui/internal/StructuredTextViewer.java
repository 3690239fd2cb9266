/*
 * Stand-in for WST's StructuredTextViewer, written from the Eclipse plug-in's DesignHtmlEditor: the
 * text viewer of the HTML source page.
 */
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The source viewer of a {@link org.eclipse.wst.sse.ui.StructuredTextEditor}.
 */
public class StructuredTextViewer extends SourceViewer {
    public StructuredTextViewer(Composite parent, IVerticalRuler verticalRuler,
            IOverviewRuler overviewRuler, boolean showAnnotationsOverview, int styles) {
        super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
    }
}
