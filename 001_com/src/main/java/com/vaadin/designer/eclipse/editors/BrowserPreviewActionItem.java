/*
 * Adds a toolbar item whose popup offers the editor's external preview URL as an underlined link,
 * a QR code of that URL, a check box that limits access to this computer, and a line reporting
 * connected external browsers. The popup listens to the editor part for "url" property changes to
 * refresh the link. It listens to its own popup only until the first other property event while
 * visible; at that point it registers with the controller for connection-count changes and stops
 * listening to the popup. Disposal of the toolbar unregisters it from the controller again.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.DefaultPopupToolItem;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.eclipse.views.QRCode;
import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.ExternalConnectionListener;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class BrowserPreviewActionItem extends EditorToolBarController.VaadinEditorActionItem {

    private class BrowserPreviewPopup extends DefaultPopupToolItem
            implements ExternalConnectionListener, SelectionListener, MouseListener, IPropertyChangeListener,
            DisposeListener {

        /**
         * Shown while the check box is ticked; REMOTE_DESCR is shown otherwise and when the popup
         * is first built.
         */
        public static final String LOCAL_DESCR = "Use this link to view the design in your browser of choice.";

        public static final String REMOTE_DESCR = "External computer and devices that are able to connect to your computer can view the design using this URL.";

        private Composite body;
        private Label connections;
        private GridData connectionsLayoutData;
        private Label description;
        private StyledText link;
        private Button linkIcon;
        private Button onlyLocal;
        private QRCode qrCode;
        private GridData qrCodeLayoutData;

        public BrowserPreviewPopup(ToolBar toolBar) {
            super(toolBar);
            initControls();
            // initControls must run first, since updateLink writes into the link and QR code that
            // it creates.
            updateLink();
            getVaadinEditorPart().addPartPropertyListener(this);
            getPopup().addPropertyChangeListener(this);
        }

        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // Double-clicking the link both selects its text for copying and opens it in the
            // browser.
            link.selectAll();
            openExternalUrl();
        }

        @Override
        public void mouseDown(MouseEvent e) {

        }

        @Override
        public void mouseUp(MouseEvent e) {

        }

        @Override
        public void onConnectionCountChanged() {
            // SWT widgets may only be touched on the UI thread, so the label update is queued
            // there with asyncExec.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    updateConnectionsControlVisibility();
                }
            });

        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Url changes from the editor part refresh the link and QR code; any other event
            // arriving while the popup is visible marks its first opening.
            if ("url".equals(event.getProperty())) {
                updateLink();
            } else if (getPopup().isVisible()) {
                // First time popup is visible.
                getVaadinEditorPart().getController().addExternalConnectionListener(this);
                // Removing this listener makes the controller registration happen only once per
                // popup.
                getPopup().removePropertyChangeListener(this);
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {

        }

        @Override
        public void widgetDisposed(DisposeEvent e) {
            // Pairs with the registration in propertyChange; if the popup was never shown, this
            // removes a listener that was never added.
            getVaadinEditorPart().getController().removeExternalConnectionListener(this);
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Only the check box and the link icon report selections here, so anything else is the
            // icon and opens the URL.
            if (onlyLocal.equals(e.widget)) {
                // The controller is updated first because updateLink below reads
                // isRemoteConnectionsAllowed to decide whether to show localhost.
                getVaadinEditorPart().getController().setRemoteConnectionsAllowed(!onlyLocal.getSelection());
                setQRCodeVisible(!onlyLocal.getSelection());

                if (onlyLocal.getSelection()) {
                    description.setText(LOCAL_DESCR);
                } else {
                    description.setText(REMOTE_DESCR);
                }
                setConnectionsControlVisible(!onlyLocal.getSelection());

                updateLink();
                // Repack so the popup shell resizes after the QR code, description and connection
                // line change.
                repack();
            } else {
                openExternalUrl();
            }

        }

        protected void updateConnectionsControlVisibility() {
            EditorController controller = getVaadinEditorPart().getController();
            // A missing controller counts as zero connections. The line shows when remote access
            // is allowed or any browser is connected; for example, ticked with 0 hides it, while
            // ticked with 2 shows "2 external browsers connected".
            int count = controller == null ? 0 : controller.getExternalConnectionCount();
            if (count > 0) {
                connections.setText(count + " external browsers connected");
            } else {
                connections.setText("No external browsers connected");

            }
            setConnectionsControlVisible(onlyLocal.getSelection() == false || count > 0);

        }

        private String getEditorUrl() {
            // A null URL becomes an empty string, so the link and QR code are never given null.
            String url = getVaadinEditorPart().getExternalURL();
            if (url == null) {
                url = "";
            }
            return url;
        }

        private void initConnectionsControls() {
            Composite composite = new Composite(body, SWT.NONE);
            connectionsLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
            composite.setLayoutData(connectionsLayoutData);
            composite.setLayout(new RowLayout(SWT.HORIZONTAL));

            Label conIcon = new Label(composite, SWT.NONE);
            conIcon.setImage(ViewUtil.getToolIcon("icon warning"));
            connections = new Label(composite, SWT.CENTER);
            connections.setForeground(new Color(connections.getDisplay(), 255, 105, 97));
        }

        /**
         * Creation order fixes grid placement: the link in column one, the QR code in column two
         * spanning three rows beside the link, description and check box, then the connections
         * line across both columns.
         */
        private void initControls() {
            body = new Composite(getPopup().getShell(), SWT.BORDER);
            body.setBackground(new Color(body.getDisplay(), 255, 255, 255));
            body.setLayout(new GridLayout(2, false));

            initLinkControls();

            qrCode = new QRCode(body, SWT.NONE);
            qrCode.setSize(150, 150);
            qrCodeLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 3);
            qrCode.setLayoutData(qrCodeLayoutData);

            description = new Label(body, SWT.WRAP);
            GridData gd_lblDescription = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
            gd_lblDescription.grabExcessHorizontalSpace = true;
            gd_lblDescription.widthHint = 290;
            description.setLayoutData(gd_lblDescription);
            description.setBackground(new Color(description.getDisplay(), 255, 255, 255));
            description.setText(REMOTE_DESCR);

            onlyLocal = new Button(body, SWT.CHECK);
            onlyLocal.setBackground(new Color(onlyLocal.getDisplay(), 255, 255, 255));
            onlyLocal.setText("Only allow browsers on this computer");
            onlyLocal.addSelectionListener(this);

            initConnectionsControls();
            // Runs last, since it needs both onlyLocal and the connections label to exist.
            updateConnectionsControlVisibility();
        }

        private void initLinkControls() {
            Composite composite = new Composite(body, SWT.NONE);
            composite.setBackground(new Color(body.getDisplay(), 255, 255, 255));
            RowLayout layout = new RowLayout(SWT.HORIZONTAL);
            layout.center = true;
            composite.setLayout(layout);

            link = new StyledText(composite, SWT.READ_ONLY);
            link.addMouseListener(this);

            linkIcon = new Button(composite, SWT.FLAT);
            linkIcon.setImage(ViewUtil.getToolIcon("icon ext"));
            linkIcon.setToolTipText("Open design in browser...");
            linkIcon.addSelectionListener(this);

        }

        private void openExternalUrl() {
            VisualDesignerPluginUtil.openURL(getEditorUrl());
        }

        private void setConnectionsControlVisible(boolean visible) {
            // Ensure visibility
            connectionsLayoutData.exclude = !visible;
            connections.getParent().setVisible(visible);

        }

        private void setQRCodeVisible(boolean visible) {
            // Ensure visibility
            qrCodeLayoutData.exclude = !visible;
            qrCode.setVisible(visible);

            if (visible) {
                // With the QR code excluded, the grid drops to one column, so the remaining
                // controls do not keep an empty second column.
                body.setLayout(new GridLayout(2, false));
            } else {
                body.setLayout(new GridLayout(1, false));
            }

        }

        private void updateLink() {
            String url = getEditorUrl();
            if (getVaadinEditorPart().getController() != null
                    && getVaadinEditorPart().getController().isRemoteConnectionsAllowed() == false) {
                // Replace the first IP address with "localhost"
                url = url.replaceFirst("\\d+\\.\\d+\\.\\d+\\.\\d+", "localhost");
            }
            link.setText(url);
            StyleRange style = new StyleRange();
            style.start = 0;
            // The style covers the whole displayed text, so its length is taken after setText.
            style.length = link.getText().length();
            style.underline = true;
            style.foreground = new Color(link.getDisplay(), 0, 0, 255);
            link.setStyleRange(style);

            // Update qr code
            try {
                // A QR encoding failure is reported and swallowed, leaving the already updated
                // link in place.
                qrCode.setCode(getEditorUrl());
            } catch (Exception e) {
                VisualDesignerPluginUtil.handleBackgroundException(e);
            }

        }
    }

    public BrowserPreviewActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(ToolBar toolBar) {
        // Each call builds a new popup item on the given toolbar.
        BrowserPreviewPopup popupItem = new BrowserPreviewPopup(toolBar);
        popupItem.setToolTipText("View in external browser");
        popupItem.setIcon(getIcon(toolBar, "icon ext view"));
        // Disposing the toolbar lets the popup unregister from the controller's connection events.
        toolBar.addDisposeListener(popupItem);
    }

}
