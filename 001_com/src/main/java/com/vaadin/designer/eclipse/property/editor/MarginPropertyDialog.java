/*
 * Edits a margin property stored as an integer bit mask, using four toggle buttons arranged as a
 * cross on a five-column grid. createDialogArea calls initUI, which calls createButton once per
 * side. Each call registers the button in a map and sets its image, tooltip and pressed state from
 * the current mask. okPressed reads the four states back, packs them with getBitMask and stores
 * the result.
 */
package com.vaadin.designer.eclipse.property.editor;

import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.VaadinComponentProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;

/**
 * Margin Property Editor Dialog. It represents a visual widget to edit the
 * margin value.
 */
public final class MarginPropertyDialog extends Dialog {
    /**
     * The Icons used for the margin buttons.
     */
    private static final Image MARGIN_BOTTOM = ViewUtil.getPropertiesIcon("margin_bottom");
    private static final Image MARGIN_LEFT = ViewUtil.getPropertiesIcon("margin_left");
    private static final Image MARGIN_RIGHT = ViewUtil.getPropertiesIcon("margin_right");
    private static final Image MARGIN_TOP = ViewUtil.getPropertiesIcon("margin_top");

    /**
     * Keyed by side; filled by createButton and read in okPressed, which expects all four entries
     * to be present.
     */
    private final Map<MarginPosition, Button> myMarginButtons;

    private final Property myProperty;

    /**
     * The selection listener of the margin buttons.
     */
    private final SelectionListener mySelectionListener = new SelectionListener() {
        @Override
        public void widgetSelected( SelectionEvent e ) {
        }

        @Override
        public void widgetDefaultSelected( SelectionEvent e ) {
        }
    };

    /**
     * Constructs a <code>MarginPropertyDialog</code> instance.
     *
     * @throws Exception
     *             when the dialog cannot create.
     */
    public MarginPropertyDialog( Shell parentShell, Property property )
            throws Exception {
        super(parentShell);
        myProperty = property;
        myMarginButtons = new HashMap<MarginPropertyDialog.MarginPosition, Button>();
    }

    @Override
    protected void configureShell( Shell newShell ) {
        super.configureShell(newShell);

        newShell.setText(Messages.Margin_property_editor_title);
    }

    @Override
    protected Control createDialogArea( Composite parent ) {
        Composite parentComposite = (Composite) super.createDialogArea(parent);
        initUI(parentComposite);

        return parentComposite;
    }

    @Override
    protected void okPressed() {
        // Each lookup relies on initUI having created that side's button; a missing entry would
        // throw NullPointerException.
        boolean top = myMarginButtons.get(MarginPosition.TOP).getSelection();
        boolean bottom = myMarginButtons.get(MarginPosition.BOTTOM).getSelection();
        boolean left = myMarginButtons.get(MarginPosition.LEFT).getSelection();
        boolean right = myMarginButtons.get(MarginPosition.RIGHT).getSelection();

        try {
            // The arguments go in top, right, bottom, left order, which differs from the top,
            // bottom, left, right order of the reads above.
            myProperty.setValue(VaadinComponentProperties.MarginProperty.getBitMask(
                                           top, right, bottom, left));
        } catch (Exception e) {
            // A failed write is logged, and the dialog then closes through super.okPressed as
            // usual.
            Logger.getLogger(MarginPropertyDialog.class.getName()).log
                 (Level.SEVERE, null, e) ;
        }

        super.okPressed();
    }

    /**
     * Adds an empty space to the specified {@code parent} component and
     * returns the label related to it.
     *
     * @param parent the composite which will hold the label
     */
    private Label addEmptySpace( Composite parent ) {
        Label label = new Label(parent, SWT.NONE);

        return label;
    }

    /**
     * Creates, populates and returns a {@link Button}.
     */
    private Button createButton( Composite parent, MarginPosition position ) {
        // SWT.TOGGLE keeps the button pressed or released between clicks, which holds the on/off
        // state for one side.
        Button button = new Button(parent, SWT.TOGGLE);

        GridData hints = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        button.setLayoutData(hints);
        button.setData(position);

        // The button is registered before the property is read, so okPressed finds it even if the
        // read below fails.
        myMarginButtons.put(position, button);
        // Check the button if margin is defined in the property value
        try {
            // A null or non-Integer value throws here. The catch then leaves this button
            // unselected, with no image or tooltip.
            int margin = (Integer) myProperty.getValue();
            switch (position) {
                case BOTTOM:
                    button.setImage(MARGIN_BOTTOM);
                    button.setToolTipText(Messages.Margin_property_editor_margin_bottom);
                    button.setSelection(VaadinComponentProperties.MarginProperty.hasBottom(margin));
                    break;
                case LEFT:
                    button.setImage(MARGIN_LEFT);
                    button.setToolTipText(Messages.Margin_property_editor_margin_left);
                    button.setSelection(VaadinComponentProperties.MarginProperty.hasLeft(margin));
                    break;
                case RIGHT:
                    button.setImage(MARGIN_RIGHT);
                    button.setToolTipText(Messages.Margin_property_editor_margin_right);
                    button.setSelection(VaadinComponentProperties.MarginProperty.hasRight(margin));
                    break;
                case TOP:
                    button.setImage(MARGIN_TOP);
                    button.setToolTipText(Messages.Margin_property_editor_margin_top);
                    button.setSelection(VaadinComponentProperties.MarginProperty.hasTop(margin));
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            // ignore
        }
        button.addSelectionListener(mySelectionListener);

        return button;
    }

    /**
     * Initializes the UI.
     *
     * @param parent
     *            the parent component for our UI components
     */
    private void initUI( Composite parent ) {
        /*
         * We should create this:
         *
         * Sequence of commands:
         * 01. - (spans three rows)
         * 02. -
         * 03. Top
         * 04. -
         * 05. - (spans three rows)
         * 06. Left
         * 07. -
         * 08. Right
         * 09. -
         * 10. Bottom
         * 11. -
         */

        // Configure the layout for the parent composite
        GridLayout layout = (GridLayout) parent.getLayout();
        // With five columns, the outer two hold blank labels spanning three rows. That leaves a
        // three-by-three centre where the buttons sit in the middle of each edge.
        layout.numColumns = 5;

        // 01. empty space
        Label label = addEmptySpace(parent);
        // Both outer spacers grab excess space while the buttons do not, which keeps the cross
        // centred as the dialog grows.
        GridData labelHints = new GridData(SWT.FILL, SWT.CENTER, true, true, 1,
                3);
        label.setLayoutData(labelHints);

        // 02. - 04. top button between empty spaces
        addEmptySpace(parent);
        createButton(parent, MarginPosition.TOP);
        addEmptySpace(parent);

        // 05. another empty space
        label = addEmptySpace(parent);
        labelHints = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 3);
        label.setLayoutData(labelHints);

        // 06. left button
        createButton(parent, MarginPosition.LEFT);

        // ----
        addEmptySpace(parent);
        // The first row filled up at the right spacer, so LEFT opened row two. The blank label
        // just before this call is the centre cell between left and right.
        createButton(parent, MarginPosition.RIGHT);

        // ----
        addEmptySpace(parent);
        // Row three: BOTTOM sits in the middle column between two blank cells, directly under TOP.
        createButton(parent, MarginPosition.BOTTOM);
        addEmptySpace(parent);
    }

    /**
     * The declaration order is not used; sides are looked up only by constant, in the map and in
     * createButton's switch.
     */
    enum MarginPosition {
        BOTTOM,
        LEFT,
        RIGHT,
        TOP;
    }
}
