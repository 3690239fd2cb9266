// Stand-in for the IntelliJ Platform: formats texts of resource bundles.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class CommonBundle {
    /**
     * The text of the key; with parameters it is a MessageFormat pattern filled with them.
     */
    public static String message(ResourceBundle bundle, String key, Object... params) {
        // A missing key throws here; IntelliJ returns it as !key!.
        String value = bundle.getString(key);
        if (params == null || params.length == 0) {
            return value;
        }
        return MessageFormat.format(value, params);
    }
}
