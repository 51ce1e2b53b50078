/*
 * Reads and writes one entity field by reflection, using the column metadata that TableInfo fills
 * in through the setters. A write first converts the stored value to dataType with
 * FieldUtils.convert. Both reads and writes prefer an accessor method, then the cached Field, then
 * a lookup by name on the object's own class. Any reflection failure comes back as a
 * RuntimeException that names the field and the class.
 */
package com.ixdetec.baseframe.db.table;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One column of an entity's table and the field that holds it.
 */
public class Property {

    private String fieldName;
    private String column;
    private String defaultValue;
    private Class<?> dataType;
    /**
     * Optional; when it is null, getDeclaredField searches only the receiver's own class, so a
     * field inherited from a superclass is not found by name.
     */
    private Field field;
    private Method getter;
    private Method setter;

    /**
     * Sets the field from a stored value, converted to the field's type.
     */
    public void setValue(Object receiver, Object value) {
        if (receiver == null) {
            return;
        }
        try {
            // The conversion runs before the branch, so the setter path and the field path both
            // receive the same converted value.
            Object converted = FieldUtils.convert(dataType, value);
            if (setter != null) {
                setter.invoke(receiver, converted);
            } else {
                Field target = field != null ? field : receiver.getClass().getDeclaredField(fieldName);
                // Needed to reach private fields; on the cached Field this sets its accessible
                // flag for later calls too.
                target.setAccessible(true);
                target.set(receiver, converted);
            }
        } catch (Exception e) {
            throw new RuntimeException("cannot set " + fieldName + " of " + receiver.getClass(), e);
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
     * assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            if (getter != null) {
                return (T) getter.invoke(obj);
            }
            Field source = field != null ? field : obj.getClass().getDeclaredField(fieldName);
            source.setAccessible(true);
            return (T) source.get(obj);
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + fieldName + " of " + obj.getClass(), e);
        }
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public void setDataType(Class<?> dataType) {
        this.dataType = dataType;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setGetter(Method getter) {
        this.getter = getter;
    }

    public void setSetter(Method setter) {
        this.setter = setter;
    }
}
