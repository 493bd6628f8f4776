/*
 * Collects the column definitions for one SQLite table and turns them into a CREATE TABLE IF NOT
 * EXISTS statement. The list always starts with an INTEGER _id primary key. Both createTable and
 * dropTable use the same table name.
 */
package com.welroro.locker.db.schema;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TableBuilder {

    String tableName;

    /**
     * Insertion order is the column order in the generated SQL, so _id always comes first. Names
     * are not checked for duplicates, so a repeated name only fails when SQLite runs execSQL.
     */
    ArrayList<Columns> columns = new ArrayList<Columns>();

    public TableBuilder(String tableName) {
        this.tableName = tableName;
        columns.add(new Columns("_id", Columns.ColumnConstraint.PRIMARY_KEY, Columns.ColumnType.INTEGER));
    }

    public TableBuilder addColumn(String name, Columns.ColumnType type) {
        // A null constraint makes createTable write only the name and the type for this column.
        columns.add(new Columns(name, null, type));
        return this;
    }

    public TableBuilder addConstrainedColumn(String name, Columns.ColumnConstraint constraint, Columns.ColumnType type) {
        columns.add(new Columns(name, constraint, type));
        return this;
    }

    public void createTable(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        builder.append("(");

        int size = columns.size();
        int index = 0;
        for (Columns column : columns) {
            // Each column is written as its name, a space and the enum name of its type, then its
            // constraint's toString() if there is one.
            builder.append(column.getName()).append(String.format(" %s", column.getType().name()));
            Columns.ColumnConstraint constraint = column.getConstraint();
            if (constraint != null) {
                builder.append(String.format(" %s", constraint.toString()));
            }

            // index lets the loop put a comma after every column but the last. With _id and a
            // constraint-free TEXT column title, the list ends in ",title TEXT".
            if (index < size - 1) {
                builder.append(",");
            }
            index++;
        }

        builder.append(");");
        database.execSQL(builder.toString());
    }

    public void dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
