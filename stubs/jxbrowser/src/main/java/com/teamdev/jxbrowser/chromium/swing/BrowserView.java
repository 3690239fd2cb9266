// Stand-in for JxBrowser: the Swing view of a browser; the stand-in renders no page, it shows a placeholder with the page's URL and load state.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BrowserView extends JPanel {
    private final Browser browser;
    private final JLabel label = new JLabel("", SwingConstants.CENTER);

    public BrowserView(Browser browser) {
        super(new BorderLayout());
        this.browser = browser;
        setBackground(Color.WHITE);
        add(label, BorderLayout.CENTER);
        browser.addStateListener(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showState();
                    }
                });
            }
        });
        showState();
    }

    public Browser getBrowser() {
        return browser;
    }

    private void showState() {
        String url = browser.getURL();
        label.setText("<html><center>Page rendering is not available in this browser stand-in.<br><br>"
                + (url == null || url.isEmpty() ? "No page loaded" : escape(url)) + "<br>" + escape(browser.getState())
                + "</center></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
