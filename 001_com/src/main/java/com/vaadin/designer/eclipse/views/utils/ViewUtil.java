/*
 * Loads icons from the icons folder of the plugin bundle and caches them in the plugin's image
 * registry under "group-fileName" keys. Component icons fall back in order from a class-specific
 * icon to a design, project-component or unknown icon, chosen by class hierarchy checks on the
 * project. Solid-colour swatches go into the same registry, so any later request for an already
 * cached key returns the same Image instance. The rest are stateless helpers: colour lightening
 * and darkening, pixel inversion, and a listener that selects all text when a field gains focus.
 */
package com.vaadin.designer.eclipse.views.utils;

import com.vaadin.designer.eclipse.VisualDesignerPlugin;
import com.vaadin.designer.eclipse.internal.ComponentHierarchyUtils;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;

public class ViewUtil {

    /**
     * Group name used both as the subfolder under icons/ and as the key prefix, e.g.
     * "components-com.vaadin.ui.Button.png".
     */
    public static final String COMPONENT_ICON_PREFIX = "components";

    public static final String PROPERTIES_PREFIX = "properties";

    public static final String TOOL_ICON_PREFIX = "tool";

    /**
     * Canonical name serving twice: as the base file name of the generic component icon and as the
     * supertype in the subclass test.
     */
    private static final String COM_VAADIN_UI_COMPONENT = Component.class
            .getCanonicalName();

    private static final String COM_VAADIN_UI_DESIGN = Design.class
            .getCanonicalName();

    /**
     * File base name of the fallback icon for classes that are neither designs nor component
     * subclasses.
     */
    private static final String COM_VAADIN_UI_UNKNOWN = "com.vaadin.ui.Unknown";

    private static final String EXPORTED_ICON = "exported";

    /**
     * Lookup order is a class-specific icon file first, then design, then component subclass, then
     * unknown; the result is still null if the chosen fallback icon file is absent.
     */
    public static Image getComponentIcon(IProject project,
            String tagClassName) {

        Image icon = getComponentIcon(tagClassName); // custom
                                                                // component?

        if (icon == null) {

            // The design test runs before the subclass test, so it takes precedence when both
            // would match.
            if (ComponentHierarchyUtils.isDesign(project, tagClassName)) {

                icon = getDesignComponentIcon(); // design component

            } else if (ComponentHierarchyUtils.isSubclassOf(project,
                    tagClassName, COM_VAADIN_UI_COMPONENT)) {

                icon = getProjectComponentIcon(); // project component

            } else {

                icon = getUnknownComponentIcon(); // unknown component

            }
        }

        return icon;
    }

    /**
     * Icon for an exported design component.
     * 
     * @return
     */
    public static Image getDesignComponentIcon() {
        return getComponentIcon(COM_VAADIN_UI_DESIGN);
    }

    /**
     * Icon for an Exported component
     * 
     * @return
     */
    public static Image getExportedComponentIcon() {
        return getComponentIcon(EXPORTED_ICON);
    }

    /**
     * On a cache miss, lists the files in icons/<group>, loads the entry only when a file of
     * exactly that name exists, and caches it. It returns null when the file is absent, when
     * listing throws IOException, or when loading fails. A null is not cached, so the lookup is
     * repeated on the next call.
     */
    public static Image getIcon(String group, String iconName) {

        final ImageRegistry imageRegistry = VisualDesignerPlugin.getInstance()
                .getImageRegistry();
        // For group "tool" and name "save.png" the key is "tool-save.png".
        final String key = group + "-" + iconName;

        Image image = imageRegistry.get(key);

        if (image == null) {

            // Look for icon inside visualdesigner plugin
            final Bundle bundle = Platform.getBundle("com.vaadin.designer");

            final String path = "icons/" + group;

            try {

                Collection<File> files = VisualDesignerPluginUtil
                        .getFiles(path);
                // The comparison is exact and case-sensitive; only a match lets the bundle lookup
                // below run.
                boolean contain = false;
                for (File file : files) {
                    if (file.getName().equals(iconName)) {
                        contain = true;
                        break;
                    }
                }

                if (contain) {

                    // Takes the first entry found; the name check above is what makes at least one
                    // entry expected here.
                    final URL url = FileLocator
                            .findEntries(bundle, Path.fromPortableString(
                                    path + '/' + iconName))[0];
                    // Resolves the bundle-relative URL to one that ImageDescriptor can open.
                    final URL newUrl = FileLocator.resolve(url);
                    final ImageDescriptor imageDescriptor = ImageDescriptor
                            .createFromURL(newUrl);
                    // Passing false makes createImage return null on failure instead of a default
                    // "missing" image, which the null checks below rely on.
                    image = imageDescriptor.createImage(false);

                    // Convert transparent pixel color into alpha
                    if (image != null && image.getImageData()
                            .getTransparencyType() == SWT.TRANSPARENCY_PIXEL) {
                        image = fixTransparencyToAlpha(image);
                    }

                    if (image != null) {
                        // Later calls for this key get this same instance from the registry.
                        imageRegistry.put(key, image);
                    }
                } else {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return image;
    }

    // Converts the transparent pixel color into alpha transparency
    private static Image fixTransparencyToAlpha(Image image) {

        final ImageData imageData = image.getImageData();

        for (int x = 0; x < imageData.width; ++x) {
            for (int y = 0; y < imageData.height; ++y) {
                if (imageData.getPixel(x, y) == imageData.transparentPixel) {
                    imageData.setAlpha(x, y, 0x00);
                } else {
                    imageData.setAlpha(x, y, 0xff);
                }
            }
        }

        // A value of -1 clears pixel-based transparency, so only the alpha channel decides what
        // shows through.
        imageData.transparentPixel = -1;

        return new Image(image.getDevice(), imageData);
    }

    public static Image getPropertiesIcon(String iconName) {
        return getIcon(PROPERTIES_PREFIX, iconName + ".png");
    }

    /**
     * Returns the image which has the given color set on background.
     * 
     * @param color
     * @return image
     */
    public static Image getSingleColorImage(Color color) {

        // For RGB (10,20,30) the key becomes "backgroundImage-R10G20B30", so equal colours share
        // one cached image.
        String colorName = "backgroundImage" + "-R" + color.getRed() + "G"
                + color.getGreen() + "B" + color.getBlue();

        final ImageRegistry imageRegistry = VisualDesignerPlugin.getInstance()
                .getImageRegistry();
        final Image image = imageRegistry.get(colorName);
        if (image != null) {
            return image;
        }

        // A 20x20 image on the current display; Display.getCurrent() is non-null only on the UI
        // thread.
        Image newImage = new Image(Display.getCurrent(), 20, 20);

        GC gc = new GC(newImage);

        gc.setBackground(color);

        gc.fillRectangle(newImage.getBounds());
        // The GC is released once filling is done; the image itself stays in the registry.
        gc.dispose();
        imageRegistry.put(colorName, newImage);
        return newImage;
    }

    public static Image getToolIcon(String iconName) {
        return getIcon(TOOL_ICON_PREFIX, iconName + ".png");
    }

    private static Image getComponentIcon(String tagClassName) {
        return getIcon(COMPONENT_ICON_PREFIX, tagClassName + ".png");
    }

    private static Image getProjectComponentIcon() {
        return getComponentIcon(COM_VAADIN_UI_COMPONENT);
    }

    private static Image getUnknownComponentIcon() {
        return getComponentIcon(COM_VAADIN_UI_UNKNOWN);
    }

    /**
     * Adds a 'focus listener' on the given text box that will make it select
     * all text when it gets focus.
     * <p>
     * The listener will (hopefully) also make it not select all text when the
     * focus came from a non-selecting click.
     * 
     * @param text
     */
    public static void addSelectOnFocusToText(final Text text) {
        // Keeps per-field state, so each call registers a fresh listener instance.
        Listener listener = new Listener() {

            // Flag that indicates if the textfield currently has focus
            boolean hasFocus = false;
            // Whether the textfield already had focus when the mousedown
            // occurred
            private boolean hadFocusOnMousedown = false;

            @Override
            public void handleEvent(Event e) {
                switch (e.type) {
                // Selects all, but sets hasFocus only after pending events run, so a MouseDown in
                // the same burst as this FocusIn still records that the field had no focus.
                case SWT.FocusIn:
                    Text t = (Text) e.widget;
                    t.selectAll();
                    t.getDisplay().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            hasFocus = true;
                        }
                    });

                    break;
                case SWT.FocusOut:
                    hasFocus = false;
                    ((Text) e.widget).clearSelection();
                    break;

                case SWT.MouseDown:
                    // Remembers whether this click landed in an already focused field.
                    hadFocusOnMousedown = hasFocus;
                    break;

                case SWT.MouseUp:
                    t = (Text) e.widget;
                    // Re-selects all only when the click made no selection and the field was
                    // unfocused at mouse down; a drag selection or a click inside a focused field
                    // is left alone.
                    if (t.getSelectionCount() == 0 && !hadFocusOnMousedown) {
                        ((Text) e.widget).selectAll();
                    }
                    break;

                default:
                    // Only the four event types registered below are delivered to this listener.
                    throw new RuntimeException("Unexpected case branch");
                }
            }
        };

        text.addListener(SWT.FocusIn, listener);
        text.addListener(SWT.FocusOut, listener);
        text.addListener(SWT.MouseDown, listener);
        text.addListener(SWT.MouseUp, listener);
    }

    /**
     * Returns a new color that is calculated from an old one by lightening it
     * up if it is dark and darkening it if it is light, by the given amount
     * relative to its brightest component.
     * 
     * @param oldColor
     * @param number
     * @return
     */
    public static Color getBackgroundColor(Color oldColor, float number) {

        // Scales all channels by one factor, so the brightest channel moves by number. For max 200
        // and number 40 the factor is 0.8: (200,100,50) becomes (160,80,40). For max 100 and
        // number 20 the factor is 1.2: (100,50,0) becomes (120,60,0).
        int[] colorParts = new int[3];
        colorParts[0] = oldColor.getRed();
        colorParts[1] = oldColor.getGreen();
        colorParts[2] = oldColor.getBlue();

        int maxValue = getColorMaxValue(oldColor);
        float multiplier;
        // Black has no channel to scale and would divide by zero, so it maps straight to grey
        // (number, number, number).
        if (maxValue == 0) {
            return new Color(Display.getCurrent(), (int) number, (int) number,
                    (int) number);
        } else {
            // A max above 127 darkens the colour; 127 or less lightens it.
            if (maxValue > 127) {
                multiplier = (float) 1 - ((number) / (float) maxValue);

            } else {
                multiplier = (float) 1 + ((number) / (float) maxValue);

            }

            // Change color values
            for (int i = 0; i < colorParts.length; i++) {

                // The cast truncates toward zero, e.g. 50*0.8 = 40.0 gives 40 and 33*1.2 = 39.6
                // gives 39.
                colorParts[i] = (int) (colorParts[i] * multiplier);
            }

            return new Color(Display.getCurrent(),
                    colorParts[0], colorParts[1], colorParts[2]);
        }

    }

    /**
     * Returns the maxValue of the color.
     * 
     * @param color
     * @return
     */
    public static int getColorMaxValue(Color color) {
        int[] colorParts = new int[3];
        colorParts[0] = color.getRed();
        colorParts[1] = color.getGreen();
        colorParts[2] = color.getBlue();

        // The brightest of red, green and blue, in 0..255.
        int maxValue = Math.max(Math.max(colorParts[0], colorParts[1]),
                colorParts[2]);
        return maxValue;
    }

    /**
     * Returns a new image with the pixel values of the given image inverted.
     * 
     * @param image
     * @return
     */
    public static Image invertImage(Image image) {

        // Subtracts each pixel value from 0xFFFFFF on a copy of the image data; for a 24-bit RGB
        // pixel 0x102030 this gives 0xEFDFCF, flipping each channel.
        final ImageData imageData = image.getImageData();
        imageData.getTransparencyType();

        for (int x = 0; x < imageData.width; ++x) {
            for (int y = 0; y < imageData.height; ++y) {

                int pixel = imageData.getPixel(x, y);
                imageData.setPixel(x, y, 0xFFFFFF - pixel);
            }
        }

        // Returns a new Image on the same device; the input image is not modified.
        Image inversedImage = new Image(image.getDevice(), imageData);
        return inversedImage;
    }

    /**
     * The test is strict, so a colour whose brightest channel is 126 counts as dark, while one at
     * 127 does not.
     */
    public static boolean isDark(Color color) {
        if (getColorMaxValue(color) < 127) {
            return true;
        }
        return false;

    }
}
