package com.vaadin.designer.intellij.components;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows a text as a QR code, drawn at the component's size.
 */
public class QrCodeComponent extends JComponent {

    private BufferedImage image;

    /**
     * Encodes the content at the size the component has; the component keeps that size as its
     * preferred size.
     */
    public void setContent(String content) throws QrCodeGenerationException {
        // The size is read at call time, so a call before layout uses whatever size the component
        // has then.
        int width = getWidth();
        int height = getHeight();
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            throw new QrCodeGenerationException(e);
        }
        // The image takes the matrix's size, which can differ from the size requested.
        BufferedImage newImage = new BufferedImage(matrix.getWidth(), matrix.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set cells are drawn black and the rest white.
                newImage.setRGB(x, y, matrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        // The image is replaced only after a successful encode, so a failure keeps the previous
        // code shown.
        image = newImage;
        setPreferredSize(new Dimension(matrix.getWidth(), matrix.getHeight()));
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Nothing is drawn before the first successful setContent.
        if (image != null) {
            g.drawImage(image, 0, 0, null);
        }
    }

    /**
     * The content could not be encoded as a QR code.
     */
    public static class QrCodeGenerationException extends Exception {
        public QrCodeGenerationException(Throwable cause) {
            super(cause);
        }
    }
}
