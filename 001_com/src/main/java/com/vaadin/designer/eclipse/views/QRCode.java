package com.vaadin.designer.eclipse.views;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Shows a text (such as a URL) as a QR code, scaled to the control's size.
 */
public class QRCode extends Canvas {

    private static final int DEFAULT_SIZE = 150;

    private BitMatrix matrix;
    private Point preferredSize = new Point(DEFAULT_SIZE, DEFAULT_SIZE);

    public QRCode(Composite parent, int style) {
        // Double buffering keeps the white fill and the black cells from flickering as separate
        // draws.
        super(parent, style | SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event event) {
                paint(event.gc);
            }
        });
    }

    /**
     * Shows the text as a QR code; an empty or {@code null} text shows none.
     *
     * @throws WriterException
     *             if the text can't be encoded
     */
    public void setCode(String text) throws WriterException {
        if (text == null || text.isEmpty()) {
            matrix = null;
        } else {
            // A size of 0 by 0 asks for the smallest matrix, one cell per module; paint does all
            // the scaling.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        }
        redraw();
    }

    /**
     * The size set is also the size the control asks of layouts.
     */
    @Override
    public void setSize(int width, int height) {
        // Kept so that computeSize reports this size to layouts when they give no hint.
        preferredSize = new Point(width, height);
        super.setSize(width, height);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(wHint == SWT.DEFAULT ? preferredSize.x : wHint,
                hHint == SWT.DEFAULT ? preferredSize.y : hHint);
    }

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The white fill happens even with no code, so an empty control shows a blank area, not
        // stale pixels.
        gc.fillRectangle(area);
        if (matrix == null) {
            return;
        }
        int modules = Math.max(matrix.getWidth(), matrix.getHeight());
        // Whole pixels per module, at least 1. For a 150 by 150 area and a 29-module code, 150 /
        // 29 = 5, so 145 pixels are drawn. An area smaller than the code still draws at 1 pixel
        // per module and is clipped.
        int moduleSize = Math.max(1, Math.min(area.width, area.height) / modules);
        // Centres the code: (150 - 145) / 2 = 2 pixels of offset. It goes negative when the code
        // is wider than the area.
        int x0 = area.x + (area.width - moduleSize * matrix.getWidth()) / 2;
        int y0 = area.y + (area.height - moduleSize * matrix.getHeight()) / 2;
        gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    gc.fillRectangle(x0 + x * moduleSize, y0 + y * moduleSize, moduleSize,
                            moduleSize);
                }
            }
        }
    }
}
