/*
 * Builds and caches the table layout of an entity class: its table name, its id column, and
 * column-keyed maps of plain, many-to-one and one-to-many properties. The first get for a class
 * does all the reflection under a lock on the shared cache. Every later call returns that same
 * instance, so it and its public maps are shared by all callers. The checked flag is left to
 * callers, and nothing here reads it.
 */
package com.ixdetec.baseframe.db.table;

import com.valnezo.sdk.DensityUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Table layout of an entity class, built once per class from its fields.
 */
public class TableInfo {

    /**
     * Keyed by the class's binary name and guarded by synchronizing on the map itself in get.
     */
    private static final HashMap<String, TableInfo> tableInfoMap = new HashMap<String, TableInfo>();

    private String tableName;
    private IdInfo id;
    private boolean checked;

    /**
     * LinkedHashMap keeps the order of the lists the lookups return; a repeated column replaces
     * the earlier property but keeps its original place.
     */
    public final HashMap<String, Property> propertyMap = new LinkedHashMap<String, Property>();
    public final HashMap<String, OneToMany> oneToManyMap = new LinkedHashMap<String, OneToMany>();
    public final HashMap<String, ManyToOne> manyToOneMap = new LinkedHashMap<String, ManyToOne>();

    private TableInfo() {
    }

    public static TableInfo get(Class<?> clazz) {
        if (clazz == null) {
            throw new RuntimeException("table info get error, because the clazz is null");
        }
        synchronized (tableInfoMap) {
            TableInfo tableInfo = tableInfoMap.get(clazz.getName());
            if (tableInfo == null) {
                tableInfo = new TableInfo();
                tableInfo.tableName = DensityUtils.getTableName(clazz);

                Field idField = DensityUtils.findIdField(clazz);
                // Throwing here leaves the cache untouched, so a later call retries the whole
                // build.
                if (idField == null) {
                    throw new RuntimeException("the class[" + clazz
                            + "]'s id field is null, define a field named id or _id, or mark it with @Id");
                }
                IdInfo idInfo = new IdInfo();
                idInfo.setColumn(FieldUtils.getColumnName(idField));
                idInfo.setFieldName(idField.getName());
                idInfo.setDataType(idField.getType());
                idInfo.setField(idField);
                idInfo.setSetter(FieldUtils.getSetter(clazz, idField));
                idInfo.setGetter(FieldUtils.getGetter(clazz, idField));
                tableInfo.id = idInfo;

                List<Property> properties = DensityUtils.getColumnFields(clazz);
                for (Property property : properties) {
                    tableInfo.propertyMap.put(property.getColumn(), property);
                }
                List<ManyToOne> manyToOnes = DensityUtils.getForeignFields(clazz);
                for (ManyToOne manyToOne : manyToOnes) {
                    tableInfo.manyToOneMap.put(manyToOne.getColumn(), manyToOne);
                }
                List<OneToMany> oneToManys = DensityUtils.getOneToManyFields(clazz);
                for (OneToMany oneToMany : oneToManys) {
                    tableInfo.oneToManyMap.put(oneToMany.getColumn(), oneToMany);
                }
                // The layout is cached only after every step has succeeded, so a partly built
                // layout is never handed out.
                tableInfoMap.put(clazz.getName(), tableInfo);
            }
            return tableInfo;
        }
    }

    public String getTableName() {
        return tableName;
    }

    public IdInfo getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
