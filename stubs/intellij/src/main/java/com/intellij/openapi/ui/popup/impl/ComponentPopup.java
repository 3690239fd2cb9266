// Stand-in for the IntelliJ Platform: a popup: an undecorated window with the content, closed on cancel or when another window gets the focus.
package com.intellij.openapi.ui.popup.impl;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class ComponentPopup implements JBPopup {
    private final JComponent content;
    private final JComponent preferredFocus;
    private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
    private JWindow window;
    private boolean requestFocus = true;
    private boolean disposed;

    public ComponentPopup(JComponent content, JComponent preferredFocus) {
        this.content = content;
        this.preferredFocus = preferredFocus;
    }

    @Override
    public void showUnderneathOf(Component component) {
        if (disposed) {
            return;
        }
        Window owner = SwingUtilities.getWindowAncestor(component);
        window = new JWindow(owner);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
        panel.add(content, BorderLayout.CENTER);
        window.setContentPane(panel);
        window.pack();
        Point location = component.getLocationOnScreen();
        window.setLocation(location.x, location.y + component.getHeight());
        moveToFitScreen();
        window.setFocusableWindowState(true);
        window.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowLostFocus(WindowEvent e) {
                Window opposite = e.getOppositeWindow();
                if (opposite == null || !SwingUtilities.isDescendingFrom(opposite, window)) {
                    cancel();
                }
            }
        });
        for (JBPopupListener listener : listeners) {
            listener.beforeShown(new LightweightWindowEvent());
        }
        window.setVisible(true);
        if (requestFocus) {
            window.toFront();
            if (preferredFocus != null) {
                preferredFocus.requestFocusInWindow();
            }
        }
    }

    @Override
    public void pack(boolean width, boolean height) {
        if (window == null) {
            return;
        }
        Dimension current = window.getSize();
        Dimension preferred = window.getPreferredSize();
        window.setSize(width ? preferred.width : current.width, height ? preferred.height : current.height);
        window.validate();
    }

    @Override
    public void moveToFitScreen() {
        if (window == null) {
            return;
        }
        GraphicsConfiguration configuration = window.getGraphicsConfiguration();
        Rectangle screen = configuration.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        Rectangle bounds = window.getBounds();
        int maxX = screen.x + screen.width - insets.right - bounds.width;
        int maxY = screen.y + screen.height - insets.bottom - bounds.height;
        bounds.x = Math.max(screen.x + insets.left, Math.min(bounds.x, maxX));
        bounds.y = Math.max(screen.y + insets.top, Math.min(bounds.y, maxY));
        window.setLocation(bounds.x, bounds.y);
    }

    @Override
    public void cancel() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (window != null) {
            window.setVisible(false);
            window.getContentPane().remove(content);
            window.dispose();
        }
        for (JBPopupListener listener : listeners) {
            listener.onClosed(new LightweightWindowEvent());
        }
    }

    @Override
    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
    }

    @Override
    public void addListener(JBPopupListener listener) {
        listeners.add(listener);
    }
}
