/*
 * Adapts an Android SQLiteDatabase to the SqlDatabase interface, passing transaction, exec, path
 * and close calls straight through. Queries go through a cursor factory, so each SqlQuery binds
 * its own arguments onto the compiled query just before its cursor is created. Compiled statements
 * come back wrapped in AndroidStatementBinder, which lets callers bind values and execute them
 * through the shared binder interface.
 */
package db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.CancellationSignal;
import android.util.Pair;

import java.util.List;

import database.SqlDatabase;
import database.SqlQuery;
import database.SqlStatement;
import database.SimpleQuery;

class AndroidDatabase implements SqlDatabase {

    /**
     * Passed as the selection arguments to rawQueryWithFactory, because the real values are bound
     * by the SqlQuery inside the cursor factory.
     */
    private static final String[] NO_ARGS = {};

    /**
     * Index 0 is the empty clause, meaning no conflict handling; indices 1 to 5 hold the SQLite OR
     * clauses, each padded with spaces so it can be spliced between words.
     */
    private static final String[] CONFLICT_CLAUSES = new String[] {
        "",
        " OR ROLLBACK ",
        " OR ABORT ",
        " OR FAIL ",
        " OR IGNORE ",
        " OR REPLACE "
    };

    private final SQLiteDatabase database;

    AndroidDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Compares by identity, so it is true only for the exact SQLiteDatabase instance this wrapper
     * was built with, not for another handle to the same file.
     */
    boolean wraps(SQLiteDatabase db) {
        return database == db;
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public List<Pair<String, String>> getAttachedDbs() {
        return database.getAttachedDbs();
    }

    @Override
    public void execSql(String sql) {
        database.execSQL(sql);
    }

    @Override
    public void execSql(String sql, Object[] args) {
        database.execSQL(sql, args);
    }

    @Override
    public SqlStatement compileStatement(String sql) {
        return new AndroidStatementBinder(database.compileStatement(sql));
    }

    @Override
    public Cursor rawQuery(String sql) {
        // Wrapping the string in a SimpleQuery sends both overloads down the same cursor-factory
        // path.
        return rawQuery(new SimpleQuery(sql));
    }

    @Override
    public Cursor rawQuery(final SqlQuery sql) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQueryDriver, String query, SQLiteQuery compiledQuery) {
                // Binding happens here, after SQLite has compiled the query and before the cursor
                // exists, so the cursor runs with the query's own values instead of the empty
                // NO_ARGS.
                sql.bindTo(new AndroidProgramBinder(compiledQuery));
                return new SQLiteCursor(masterQueryDriver, query, compiledQuery);
            }}, sql.getSql(), NO_ARGS, null);
    }

    @Override
    public Cursor rawQuery(final SqlQuery sql, CancellationSignal cancelSignal) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQueryDriver, String query, SQLiteQuery compiledQuery) {
                // Same binding path as the overload above; the cancellation signal lets the caller
                // abort the query while it runs.
                sql.bindTo(new AndroidProgramBinder(compiledQuery));
                return new SQLiteCursor(masterQueryDriver, query, compiledQuery);
            }}, sql.getSql(), NO_ARGS, null, cancelSignal);
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public boolean inTransaction() {
        return database.inTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public String getPath() {
        return database.getPath();
    }

    @Override
    public void close() {
        database.close();
    }
}
