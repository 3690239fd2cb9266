// Stand-in for the IntelliJ Platform: a component with a "..." button beside it.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ComponentWithBrowseButton<Comp extends JComponent> extends JPanel {
    private final Comp component;
    private final JButton button = new JButton("...");

    public ComponentWithBrowseButton(Comp component, ActionListener browseActionListener) {
        super(new BorderLayout());
        this.component = component;
        button.setMargin(new java.awt.Insets(0, 4, 0, 4));
        add(component, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        if (browseActionListener != null) {
            button.addActionListener(browseActionListener);
        }
    }

    public final Comp getChildComponent() {
        return component;
    }

    public JButton getButton() {
        return button;
    }

    /**
     * The listener hears clicks of the button.
     */
    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        component.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
