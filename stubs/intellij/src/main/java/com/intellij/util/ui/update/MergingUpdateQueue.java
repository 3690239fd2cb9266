// Stand-in for the IntelliJ Platform: runs queued updates on the event thread after a quiet time; a newer update with the same identity replaces a waiting one.
package com.intellij.util.ui.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MergingUpdateQueue {
    private final Map<Object, Update> waiting = new LinkedHashMap<>();
    private final Timer timer;

    /**
     * isActive is ignored here; the platform's queue runs nothing until it is active.
     */
    public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent) {
        this.timer = new Timer(mergingTimeSpan, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                flush();
            }
        });
        timer.setRepeats(false);
    }

    public void queue(final Update update) {
        synchronized (waiting) {
            waiting.put(update.getIdentity(), update);
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                timer.restart();
            }
        });
    }

    public void cancelAllUpdates() {
        synchronized (waiting) {
            waiting.clear();
        }
    }

    /**
     * Runs the waiting updates now.
     */
    public void flush() {
        List<Update> updates;
        synchronized (waiting) {
            updates = new ArrayList<>(waiting.values());
            waiting.clear();
        }
        for (Update update : updates) {
            update.run();
        }
    }
}
