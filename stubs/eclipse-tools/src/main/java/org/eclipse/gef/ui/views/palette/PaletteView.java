/*
 * Stand-in for GEF's palette view (GEF is not served on Maven Central), written from the Eclipse
 * plug-in's callers: its perspective and editor open the view "org.eclipse.gef.ui.palette_view",
 * which shows the PalettePage the active editor gives.
 */
package org.eclipse.gef.ui.views.palette;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * Shows the palette page of the active editor.
 */
public class PaletteView extends PageBookView {
    /** The view's id in plugin.xml. */
    public static final String ID = "org.eclipse.gef.ui.palette_view";

    @Override
    protected IPage createDefaultPage(PageBook book) {
        MessagePage page = new MessagePage();
        initPage(page);
        page.createControl(book);
        page.setMessage("A palette is not available.");
        return page;
    }

    @Override
    protected PageRec doCreatePage(IWorkbenchPart part) {
        PalettePage page = part.getAdapter(PalettePage.class);
        if (page == null) {
            return null;
        }
        if (page instanceof IPageBookViewPage) {
            initPage((IPageBookViewPage) page);
        }
        page.createControl(getPageBook());
        return new PageRec(part, page);
    }

    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
        pageRecord.page.dispose();
        pageRecord.dispose();
    }

    @Override
    protected IWorkbenchPart getBootstrapPart() {
        IWorkbenchPage page = getSite().getPage();
        return page == null ? null : page.getActiveEditor();
    }

    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        return part instanceof IEditorPart;
    }
}
