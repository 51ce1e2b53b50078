/*
 * Resolves an entity class's table name through the same lookup that TableInfo uses.
 */
package com.ixdetec.baseframe.db.table;

import com.valnezo.sdk.DensityUtils;

public class TableUtils {

    public static String getTableName(Class<?> clazz) {
        return DensityUtils.getTableName(clazz);
    }
}
