package com.welroro.locker.db.schema;

/**
 * One column of a table built by TableBuilder: its name, SQL type and optional constraint.
 */
public class Columns {

    /** The SQL type; name() is the type written into CREATE TABLE. */
    public enum ColumnType {
        INTEGER, TEXT
    }

    public enum ColumnConstraint {
        PRIMARY_KEY("PRIMARY KEY"), UNIQUE("UNIQUE");

        private final String sql;

        ColumnConstraint(String sql) {
            this.sql = sql;
        }

        @Override
        public String toString() {
            return sql;
        }
    }

    private final String name;
    private final ColumnConstraint constraint;
    private final ColumnType type;

    public Columns(String name, ColumnConstraint constraint, ColumnType type) {
        this.name = name;
        this.constraint = constraint;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    public ColumnConstraint getConstraint() {
        return constraint;
    }
}
