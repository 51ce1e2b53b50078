package com.ixdetec.baseframe.db.table;

/**
 * The primary key column of an entity's table.
 */
public class IdInfo extends Property {
}
