// Stand-in for the IntelliJ Platform: a title followed by a horizontal line.
package com.intellij.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TitledSeparator extends JPanel {
    private final JLabel label = new JLabel();

    public TitledSeparator() {
        this("");
    }

    public TitledSeparator(String text) {
        super(new BorderLayout(5, 0));
        label.setText(text);
        label.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        add(label, BorderLayout.WEST);
        JPanel line = new JPanel(new java.awt.GridBagLayout());
        line.add(new JSeparator(), new java.awt.GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL,
                new java.awt.Insets(0, 0, 0, 0), 0, 0));
        add(line, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
