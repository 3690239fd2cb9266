/*
 * Wraps an SWT tool bar in a composite that stacks it, using a vertical FillLayout, above an
 * optional label that shows the license state. Fill items are zero-width separators kept in
 * fillSeparators. Every layout pass, every setSize call and every tool bar resize shares the tool
 * bar's spare width among them. The constructor registers a LicenseHandler with the LicenseChecker
 * singleton and dispose removes it. Each license result is handed to the UI thread, where the
 * label is created, recoloured or disposed, and clicking the label asks the editor to check the
 * license again.
 */
package com.vaadin.designer.eclipse.util;

import com.vaadin.designer.eclipse.editors.VaadinEditor;
import com.vaadin.designer.eclipse.licensing.LicenseCheckedListener;
import com.vaadin.designer.eclipse.licensing.LicenseChecker;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.tools.CvalChecker;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.draw2d.IColorConstants;

/**
 * Toolbar extension.
 *
 */
public class ToolBarExtension extends Composite {

    /**
     * Recomputes the fill widths each time the tool bar itself reports a resize.
     */
    Listener resizeListener = new Listener() {
        @Override
        public void handleEvent(Event e) {
            layoutFillSeparators();
        }
    };

    /**
     * Held weakly so this widget does not keep the editor reachable; the one-argument constructor
     * wraps null here.
     */
    private final WeakReference<VaadinEditor> editor;

    private final ToolBar toolBar;

    /**
     * Separators created by addFill, in insertion order; layoutFillSeparators gives each of them
     * the same share of the spare width.
     */
    private List<ToolItem> fillSeparators = new LinkedList<ToolItem>();

    private final class LicenseHandler implements LicenseCheckedListener {
        @Override
        public void licenseChecked(final CvalChecker.CvalInfo license) {
            // SWT widgets may only be touched on the UI thread, so the work is posted to the
            // default Display and runs later. By then the widget may already be disposed, which
            // the check below covers.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (isDisposed() || !hasStatusBar)
                        return;
                    insertStatusBar();
                    // No license with saving blocked gives a red label (255, 102, 102). No license
                    // with saving allowed gives pale yellow, as does a license whose type is
                    // exactly "evaluation". An expired license gives grey, and any other license
                    // removes the label.
                    if (license == null) {
                        if (!LicenseChecker.getInstance().isSavingAllowed()) {
                            statusBar.setText(Messages.Editor_unlicensed_message);
                            statusBar.setBackground(new Color(getDisplay(), 255, 102, 102));
                        } else {
                            statusBar.setText(Messages.Editor_license_not_validated_message);
                            statusBar.setBackground(new Color(getDisplay(), 255, 250, 205));
                        }
                    } else if (license.isLicenseExpired()) {
                        statusBar.setText(Messages.Editor_expired_license_message);
                        statusBar.setBackground(new Color(getDisplay(), 224, 224, 224));
                    } else if (license.getType().equals("evaluation")) {
                        statusBar.setText(Messages.Editor_trial_licensed_message);
                        statusBar.setBackground(new Color(getDisplay(), 255, 250, 205));
                    } else {
                        removeStatusBar();
                    }
                    // The parent is laid out again so that adding, recolouring or removing the
                    // label changes the space left for the tool bar.
                    getParent().layout();
                }
            });
        }
    }

    private class LicenseMouseListener extends MouseAdapter {
        @Override
        public void mouseUp(MouseEvent e) {
            // The label that carries this listener exists only when hasStatusBar is true, which
            // only the three-argument constructor can set.
            editor.get().checkLicense();
        }
    }

    /**
     * Fixed at construction; when false, license results are ignored and no label is ever created.
     */
    private boolean hasStatusBar;
    private CLabel statusBar;
    private final LicenseHandler licenseHandler = new LicenseHandler();


    public ToolBarExtension(Composite parent) {
        this(parent, null, false);
    }

    public ToolBarExtension(Composite parent, VaadinEditor editor, boolean hasStatusBar) {
        super(parent, SWT.NONE);
        this.editor = new WeakReference<VaadinEditor>(editor);
        this.hasStatusBar = hasStatusBar;
        FillLayout layout = new FillLayout(SWT.VERTICAL);
        setLayout(layout);

        this.toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        toolBar.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {

                // Walks from the tool bar through this composite to its third ancestor and takes
                // that background, so the composite must be nested at least that deep. A dark
                // background is reused as is; anything else gives a white tool bar.
                Color windowBackground = toolBar.getParent().getParent()
                        .getParent().getParent().getBackground();

                if (ViewUtil.isDark(windowBackground)) {
                    toolBar.setBackground(windowBackground);
                } else {
                    toolBar.setBackground(IColorConstants.white);
                }
            }
        });
        toolBar.addListener(SWT.Resize, resizeListener);

        // Stays registered for the widget's whole life and is removed in dispose.
        LicenseChecker.getInstance().addLicenseCheckedListener(licenseHandler);
    }

    /**
     * The item joins fillSeparators here, so its width of 0 is replaced on the next
     * layoutFillSeparators call.
     */
    public ToolItem addFill() {
        ToolItem s = addSeparator();
        s.setWidth(0);
        fillSeparators.add(s);
        return s;
    }

    public ToolItem addSeparator() {
        ToolItem separator = new ToolItem(toolBar, SWT.SEPARATOR);

        // A non-editable, transparent text control fills the separator slot, and a mouse down on
        // it hands focus to the tool bar.
        final StyledText control = new StyledText(toolBar, SWT.TRANSPARENT);
        control.setEditable(false);
        control.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        control.addListener(SWT.MouseDown, new Listener() {

            @Override
            public void handleEvent(Event event) {
                control.getParent().forceFocus();
            }
        });
        separator.setControl(control);

        return separator;
    }

    @Override
    public void dispose() {
        // Without this, the singleton checker would keep the handler, and through it this widget,
        // after disposal.
        LicenseChecker.getInstance().removeLicenseCheckedListener(licenseHandler);
        super.dispose();
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Each layout variant and setSize run the superclass behaviour first and then size the fills
     * against the bounds that pass produced.
     */
    @Override
    public void layout() {
        super.layout();
        layoutFillSeparators();
    }

    @Override
    public void layout(boolean changed) {
        super.layout(changed);
        layoutFillSeparators();
    }

    @Override
    public void layout(boolean changed, boolean all) {
        super.layout(changed, all);
        layoutFillSeparators();
    }

    @Override
    public void layout(Control[] changed) {
        super.layout(changed);
        layoutFillSeparators();
    }

    @Override
    public void layout(Control[] changed, int flags) {
        super.layout(changed, flags);
        layoutFillSeparators();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        layoutFillSeparators();
    }

    /**
     * The label is created once and reused across callbacks; removeStatusBar resets it to null so
     * that a later callback can create it again.
     */
    private void insertStatusBar() {
        if (statusBar == null) {
            statusBar = new CLabel(this, SWT.NONE);
            statusBar.setBackground(new Color(getDisplay(), 255, 250, 205));
            statusBar.setCursor(new Cursor(getDisplay(), SWT.CURSOR_HAND));
            statusBar.addMouseListener(new LicenseMouseListener());
        }
    }

    private void layoutFillSeparators() {
        if (fillSeparators == null || fillSeparators.size() == 0)
            return;
        // Spare width is measured against this composite's width; a width of 0 means it is not
        // laid out yet, and the fills keep their widths.
        int availableWidth = toolBar.getParent().getBounds().width;
        if (availableWidth == 0)
            return;

        // The tool bar's own width with the fills taken out: items that the tool bar has moved
        // to its overflow menu report no bounds, and its padding belongs to no item.
        int itemsWidth = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        for (ToolItem fill : fillSeparators) {
            itemsWidth -= fill.getWidth();
        }
        // Example: composite 500 wide, tool bar preferred width 380 with two fills at 40 each
        // gives itemsWidth 300 and spare 200, so each fill is set to 200 / 2 - 1 = 99. When the
        // items already fill the width, the fills keep their previous widths.
        if (itemsWidth < availableWidth) {
            int spareWidth = (availableWidth - itemsWidth);
            int fillBaseWidth = spareWidth / fillSeparators.size() - 1;
            for (int i = 0; i < fillSeparators.size(); i++) {
                ToolItem fillSeparator = fillSeparators.get(i);
                int width = fillBaseWidth;
                fillSeparator.setWidth(width);
            }
        }
    }

    /**
     * Lays out the parent here so the tool bar takes back the space the label used.
     */
    private void removeStatusBar() {
        if (statusBar != null) {
            statusBar.dispose();
            statusBar = null;
            getParent().layout();
        }
    }
}
