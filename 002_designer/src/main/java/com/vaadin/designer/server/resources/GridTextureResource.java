package com.vaadin.designer.server.resources;

import com.vaadin.server.RequestHandler;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinSession;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 *         Generates grid background texture of the VD canvas.
 */
public class GridTextureResource implements RequestHandler {

    private static final String relativeUrlPrefix = "resource-grid";

    /**
     * Largest accepted minor line distance; the generated texture is ten times
     * this size in each direction.
     */
    private static final int MAX_LINE_DISTANCE = 100;

    /**
     * Generates basic grid backgrounds with two levels of grid
     * (<code>[1 * lineDistance]</code> and <code>[10 * lineDistance]</code>).
     * 
     * @param verticalLineDistance
     *            the distance between the vertical grid lines
     * @param horizontalLineDistance
     *            the distance between the horizontal grid lines
     * @return the {@link BufferedImage}
     */
    public static BufferedImage generateGridTexture(int verticalLineDistance, int horizontalLineDistance) {
        // The medium distances are derived here but are never drawn.
        return generateGridTexture(verticalLineDistance, verticalLineDistance * 2, verticalLineDistance * 10,
                horizontalLineDistance, horizontalLineDistance * 2, horizontalLineDistance * 10);
    }

    /**
     * Generates basic grid backgrounds with minor lines and a darker edge line
     * for the major grid. The medium distances are not used for drawing.
     * 
     * @param minVerticalDistance
     *            the distance between the minor vertical levels
     * @param mediumVerticalDistance
     *            the distance between the medium vertical levels
     * @param maxVerticalDistance
     *            the distance between the major vertical levels
     * @param minHorizontalDistance
     *            the distance between the minor horizontal levels
     * @param mediumHorizontalDistance
     *            the distance between the medium horizontal levels
     * @param maxHorizontalDistance
     *            the distance between the major horizontal levels
     * @return the {@link BufferedImage}
     */
    public static BufferedImage generateGridTexture(int minVerticalDistance, int mediumVerticalDistance,
            int maxVerticalDistance, int minHorizontalDistance, int mediumHorizontalDistance,
            int maxHorizontalDistance) {

        // The size of this texture is only one grid square
        BufferedImage b = new BufferedImage(maxHorizontalDistance, maxVerticalDistance, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = b.createGraphics();

        // Draw minor grey lines, offset by one pixel
        g2d.setColor(new Color(224, 224, 224));
        // Minor lines sit one pixel before each multiple of the distance, so the line for 0 falls
        // at -1, outside the image. With distance 10 and size 100, lines land at 9, 19, ... 89.
        for (int x = 0; x < maxHorizontalDistance; x += minHorizontalDistance) {
            g2d.drawLine(x - 1, 0, x - 1, maxVerticalDistance);
        }
        for (int y = 0; y < maxVerticalDistance; y += minVerticalDistance) {
            g2d.drawLine(0, y - 1, maxHorizontalDistance, y - 1);
        }

        // Draw dark grey lines at the edge of the grid square
        g2d.setColor(new Color(204, 204, 204));
        // The darker lines take the last column and row, where the minor lines stop (89 is the
        // last one above). Tiled copies therefore show a major line after every ten minor steps.
        g2d.drawLine(maxHorizontalDistance - 1, 0, maxHorizontalDistance - 1, maxVerticalDistance);
        g2d.drawLine(0, maxVerticalDistance - 1, maxHorizontalDistance, maxVerticalDistance - 1);

        g2d.dispose();

        return b;
    }

    @Override
    public boolean handleRequest(VaadinSession session, VaadinRequest request, VaadinResponse response)
            throws IOException {

        String relativeUri = request.getPathInfo();
        if (!relativeUri.startsWith(relativeUrlPrefix)) {
            // Not one of ours, let another handler take care of the request.
            return false;
        }

        // eg. relativeUrlPrefix + 10x10
        String param = relativeUri.substring(relativeUrlPrefix.length());
        // Input without an "x", or with non-numeric parts, raises an exception out of this handler
        // instead of reaching the 400 response below.
        String[] resolution = param.split("x");

        // Each part is divided by ten to give the minor line distance. Integer division drops the
        // remainder, so "205" and "209" both give 20.
        int width = Integer.parseInt(resolution[0]) / 10;
        int height = Integer.parseInt(resolution[1]) / 10;

        // Parts under 10 give a distance of 0, which cannot size an image. The upper cap keeps a
        // texture side at no more than 10 * 100 = 1000 pixels.
        if (width < 1 || height < 1 || width > MAX_LINE_DISTANCE || height > MAX_LINE_DISTANCE) {
            response.sendError(400, "Invalid grid resolution");
            return true;
        }

        BufferedImage image = generateGridTexture(width, height);
        // PNG keeps the alpha channel of TYPE_INT_ARGB, so pixels without a line stay transparent.
        ImageIO.write(image, "png", response.getOutputStream());

        // Return true because we handled the request and
        // no further processing is needed.
        return true;
    }
}
