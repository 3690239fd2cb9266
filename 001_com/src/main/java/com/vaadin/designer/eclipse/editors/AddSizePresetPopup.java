/*
 * Shows a small popup in which the user names a preset for the current size. Pressing Add, or
 * Enter in the text field, passes the typed name to every registered ActionListener, while Cancel
 * just hides the popup. The widgets must exist before bind attaches listeners to them, which the
 * constructor's order ensures, and showAtLocation resets the field each time the popup opens.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.Popup;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AddSizePresetPopup {

    private Button actionButton;
    private Button cancelButton;
    /**
     * Listeners are called in the order they were added; adding one twice makes it run twice.
     */
    private List<ActionListener> listeners = new ArrayList<>();
    private final Popup popup;
    private Text textField;

    public AddSizePresetPopup(Shell parent) {
        popup = new Popup(parent);
        initWidgets();
        bind();
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public Popup getPopup() {
        return popup;
    }

    public void pack() {
        popup.getShell().pack();
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * The field is refilled with a default name and fully selected on each show, so typing at once
     * replaces it instead of appending to the last entry.
     */
    public void showAtLocation(int x, int y) {
        getPopup().setLocation(x, y);
        getPopup().setVisible(true);
        textField.setText("Preset name");
        textField.selectAll();
    }

    private void bind() {
        cancelButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Cancel hides the popup without notifying any listener.
                popup.setVisible(false);
            }
        });

        actionButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                onActionDone();
            }
        });

        textField.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // Both the main Return key and the keypad Enter confirm, matching a click on Add.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    onActionDone();
                }
            }
        });
    }

    private void initWidgets() {
        Composite body = new Composite(popup.getShell(), SWT.BORDER);
        // Three columns: the icon plus a two-column header, then the text field across all three,
        // then Cancel over two columns and Add in the last.
        body.setLayout(new GridLayout(3, false));

        Label icon = new Label(body, SWT.NONE);
        icon.setImage(ViewUtil.getToolIcon("icon plus"));

        Label header = new Label(body, SWT.NONE);
        header.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        header.setText("Add current size as preset");

        textField = new Text(body, SWT.BORDER);
        textField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        cancelButton = new Button(body, SWT.NONE);
        cancelButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        cancelButton.setText("Cancel");

        actionButton = new Button(body, SWT.NONE);
        actionButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        actionButton.setAlignment(SWT.LEFT);
        actionButton.setText("Add");
    }

    private void onActionDone() {
        for (ActionListener listener : listeners) {
            listener.onActionDone(textField.getText());
            // Hiding happens inside the loop, so the popup stays open when no listener is
            // registered; with several, it is hidden after each one.
            popup.setVisible(false);
        }
    }

    public interface ActionListener {
        public void onActionDone(String presetName);
    }

}
