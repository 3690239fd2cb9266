// Stand-in for the IntelliJ Platform: shows short hints over an editor; an error hint closes after a few seconds or on a click.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class HintManager {
    private static final HintManager INSTANCE = new HintManager();
    private static final int HIDE_DELAY = 4000;

    public static HintManager getInstance() {
        return INSTANCE;
    }

    public void showErrorHint(Editor editor, String text) {
        JComponent anchor = editor.getContentComponent();
        if (!anchor.isShowing()) {
            return;
        }
        final JWindow window = new JWindow(SwingUtilities.getWindowAncestor(anchor));
        JLabel label = new JLabel(text);
        label.setOpaque(true);
        label.setBackground(new Color(0xffdcdc));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(3, 6, 3, 6)));
        window.setContentPane(label);
        window.pack();
        // Placed at the top-left of the content area, not at the caret as IntelliJ places it.
        Point location = anchor.getLocationOnScreen();
        window.setLocation(location.x + 4, location.y + 4);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                window.dispose();
            }
        });
        Timer timer = new Timer(HIDE_DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                window.dispose();
            }
        });
        timer.setRepeats(false);
        timer.start();
        window.setVisible(true);
    }
}
