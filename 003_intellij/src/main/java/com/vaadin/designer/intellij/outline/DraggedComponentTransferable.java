package com.vaadin.designer.intellij.outline;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A component of the outline being dragged within this program.
 */
public class DraggedComponentTransferable implements Transferable {

    /**
     * javaJVMLocalObjectMimeType passes the object itself within this JVM, with no serialization;
     * drops from other programs never carry this flavor.
     */
    public static final DataFlavor DATA_FLAVOR = createFlavor();

    private final DesignComponentWrapper component;

    public DraggedComponentTransferable(DesignComponentWrapper component) {
        this.component = component;
    }

    private static DataFlavor createFlavor() {
        try {
            // The plugin's class loader is given so that the class named in the MIME type can be
            // resolved.
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
                    + DesignComponentWrapper.class.getName(), null,
                    DesignComponentWrapper.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // The class is this file's own dependency, so failing here means class loading is
            // broken; it fails at class initialization.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DATA_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DATA_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // The same wrapper instance is returned, not a copy.
        return component;
    }
}
