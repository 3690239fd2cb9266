/*
 * Stand-in for GEF's PalettePage (GEF is not served on Maven Central), written from the Eclipse
 * plug-in's ComponentPalette and VaadinEditorPart: the page an editor gives the palette view
 * through getAdapter(PalettePage.class).
 */
package org.eclipse.gef.ui.views.palette;

import org.eclipse.ui.part.IPage;

/**
 * A page shown in the {@link PaletteView} for an editor.
 */
public interface PalettePage extends IPage {
}
