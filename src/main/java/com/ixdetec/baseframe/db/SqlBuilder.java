/*
 * Passes table creation through to DensityUtils and returns its CREATE statement.
 */
package com.ixdetec.baseframe.db;

import com.valnezo.sdk.DensityUtils;

public class SqlBuilder {

    public static String getCreateTableSql(Class<?> clazz) {
        return DensityUtils.buildCreateTable(clazz);
    }
}
