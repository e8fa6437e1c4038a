/*
 * Declares the database calls the code uses: transaction control, plain SQL execution with or
 * without arguments, and raw queries that return a Cursor.
 */
package database;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.util.List;

import androidx.room.RoomDatabase;

public interface SqlDatabase extends RoomDatabase {
    void beginTransaction();

    List<Pair<String, String>> getAttachedDbs();

    void execSql(String sql);

    void execSql(String sql, Object[] args);

    Cursor rawQuery(String sql);

    /**
     * These overloads take an SqlQuery, which binds its own arguments through bindTo; the third
     * also takes a CancellationSignal.
     */
    Cursor rawQuery(SqlQuery sql);

    Cursor rawQuery(SqlQuery sql, CancellationSignal cancelSignal);

    void endTransaction();

    boolean isOpen();

    boolean inTransaction();

    void setTransactionSuccessful();

    String getPath();

    void close();
}
