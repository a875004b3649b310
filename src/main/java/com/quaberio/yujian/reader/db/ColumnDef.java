/*
 * Immutable pair that each DAO's createTableSql turns into one "name type" entry.
 */
package com.quaberio.yujian.reader.db;

/**
 * One column of a table: its name and its SQL type with any constraint, e.g. ("_id", "integer
 * primary key autoincrement"). The DAOs join name and type into their CREATE statements.
 */
public class ColumnDef {
    /**
     * Both fields are final and set only in the constructor, so a definition cannot change after a
     * DAO puts it in its column list.
     */
    public final String name;
    public final String type;

    public ColumnDef(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
