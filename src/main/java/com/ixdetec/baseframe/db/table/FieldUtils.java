/*
 * Static helpers that decide, by reflection, which entity fields become columns and how values
 * move between rows and fields. isTransient and isBaseDataType pick the stored fields, isManyToOne
 * and isOneToMany recognise relation fields, and getGetter and getSetter find public accessors.
 * convert turns a column value, usually read as a string, into the field's type.
 */
package com.ixdetec.baseframe.db.table;

import com.ixdetec.baseframe.b.a.f;
import com.ixdetec.baseframe.db.ForeignLazyLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.Date;

/**
 * How entity fields map to columns: every field of a plain type or Date is a column named after
 * the field, unless it is static, transient or marked with @f.
 */
public class FieldUtils {

    public static boolean isTransient(Field field) {
        int modifiers = field.getModifiers();
        return Modifier.isTransient(modifiers) || Modifier.isStatic(modifiers)
                || field.getAnnotation(f.class) != null;
    }

    public static boolean isBaseDataType(Field field) {
        Class<?> clazz = field.getType();
        return clazz.equals(String.class) || clazz.equals(Integer.class) || clazz.equals(Byte.class)
                || clazz.equals(Long.class) || clazz.equals(Double.class) || clazz.equals(Float.class)
                || clazz.equals(Short.class) || clazz.equals(Boolean.class) || clazz.equals(Date.class)
                || clazz.isPrimitive();
    }

    public static boolean isManyToOne(Field field) {
        return field.getType() == ForeignLazyLoader.class;
    }

    public static boolean isOneToMany(Field field) {
        // Only a collection field declared with type arguments, such as List<Item>, counts; a raw
        // List does not.
        return Collection.class.isAssignableFrom(field.getType())
                && field.getGenericType() instanceof ParameterizedType;
    }

    public static String getColumnName(Field field) {
        return field.getName();
    }

    public static String getDefaultValue(Field field) {
        return null;
    }

    public static Method getGetter(Class<?> clazz, Field field) {
        // For a field named count this looks up getCount, then isCount for boolean fields; the
        // getter must return exactly the field's type, or null is returned.
        String name = capitalize(field.getName());
        Method method = findMethod(clazz, "get" + name);
        if (method == null && (field.getType() == boolean.class || field.getType() == Boolean.class)) {
            method = findMethod(clazz, "is" + name);
        }
        if (method != null && method.getReturnType() != field.getType()) {
            return null;
        }
        return method;
    }

    public static Method getSetter(Class<?> clazz, Field field) {
        // Only public methods, declared or inherited, are found, and the parameter must be exactly
        // the field's type.
        return findMethod(clazz, "set" + capitalize(field.getName()), field.getType());
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * name must not be empty; "count" becomes "Count".
     */
    private static String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Converts a value read from the database to the given field type.
     */
    public static Object convert(Class<?> type, Object value) {
        if (value == null || type == null || type.isInstance(value)) {
            // A null read into a primitive becomes its zero: false for boolean, 0 for numbers
            // through the string "0", and the character '0' for char. Values already of the target
            // type pass through unchanged.
            if (value == null && type != null && type.isPrimitive()) {
                return type == boolean.class ? Boolean.FALSE : convert(type, "0");
            }
            return value;
        }
        String text = value.toString();
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            // Parsed as a double and truncated, so "3.7" gives 3 and "1e3" gives 1000.
            return (int) Double.parseDouble(text);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        } else if (type == short.class || type == Short.class) {
            return Short.parseShort(text);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.parseByte(text);
        } else if (type == boolean.class || type == Boolean.class) {
            // Only "1" or "true" in any case gives true; "0", "yes" and every other text give
            // false.
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        } else if (type == Date.class) {
            // The text is read as epoch milliseconds, the same form SqlInfo binds dates in.
            return new Date(Long.parseLong(text));
        } else if (type == char.class || type == Character.class) {
            // An empty string gives the NUL character; otherwise the first character is used.
            return text.length() > 0 ? text.charAt(0) : '\0';
        }
        // Types not listed come back unchanged; numbers that cannot be parsed throw
        // NumberFormatException.
        return value;
    }
}
