// Stand-in for the IntelliJ Platform: copies the bean properties of one state object into another.
package com.intellij.util.xmlb;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public final class XmlSerializerUtil {
    /**
     * Copies every property with a getter and a setter.
     */
    public static <T> void copyBean(T from, T to) {
        try {
            BeanInfo info = Introspector.getBeanInfo(from.getClass(), Object.class);
            // Public fields are not copied here, unlike the platform's copyBean.
            for (PropertyDescriptor property : info.getPropertyDescriptors()) {
                Method getter = property.getReadMethod();
                Method setter = property.getWriteMethod();
                if (getter != null && setter != null) {
                    getter.setAccessible(true);
                    setter.setAccessible(true);
                    setter.invoke(to, getter.invoke(from));
                }
            }
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + from.getClass().getName(), e);
        }
    }
}
