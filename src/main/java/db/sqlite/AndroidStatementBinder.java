/*
 * Adds execution to the program binder for compiled statements: values are bound through the
 * superclass, which wraps the same statement, and update/delete or insert then run on the stored
 * SQLiteStatement.
 */
package db.sqlite;

import android.database.sqlite.SQLiteStatement;

import database.SqlStatement;

class AndroidStatementBinder extends AndroidProgramBinder implements SqlStatement {

    private final SQLiteStatement statement;

    AndroidStatementBinder(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }
}
