/*
 * Checks, on Robolectric, that AndroidDatabase runs statements against a real in-memory SQLite
 * database: a Room-style query's bound arguments come back through the cursor, and an insertion
 * adapter's rows land in the table. Each test gets a fresh database and item table from open and
 * releases it in close.
 */
package db.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import database.SqlStatement;
import db.InsertionAdapter;
import db.RoomSQLiteQuery;

@RunWith(RobolectricTestRunner.class)
public class AndroidDatabaseTest {
    private SQLiteDatabase sqlite;
    private AndroidDatabase db;

    @Before
    public void open() {
        // A null path gives an in-memory database, so nothing outlives a test and each one starts
        // with an empty item table.
        sqlite = SQLiteDatabase.create(null);
        db = new AndroidDatabase(sqlite);
        db.execSql("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, weight REAL, data BLOB)");
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void roomQueryBindsItsArgumentsToTheCompiledStatement() {
        // Five placeholders take five bindings, one of each kind, with 1-based indexes, while
        // cursor columns below start at 0; the last column reads 1 because binding null at index 5
        // makes ? IS NULL true.
        RoomSQLiteQuery query = RoomSQLiteQuery.create("SELECT ?, ?, ?, ?, ? IS NULL", 5);
        query.bindLong(1, 42);
        query.bindString(2, "gem");
        query.bindDouble(3, 1.5);
        query.bindBlob(4, new byte[] {7, 8});
        query.bindNull(5);
        try (Cursor c = db.rawQuery(query)) {
            assertTrue(c.moveToFirst());
            assertEquals(42, c.getLong(0));
            assertEquals("gem", c.getString(1));
            assertEquals(1.5, c.getDouble(2), 0);
            assertEquals(8, c.getBlob(3)[1]);
            assertEquals(1, c.getInt(4));
        }
    }

    @Test
    public void insertionAdapterInsertsRowsThroughTheSharedStatement() {
        // The anonymous adapter supplies only the SQL and how to bind one name to its single
        // placeholder.
        InsertionAdapter<String> adapter = new InsertionAdapter<String>(db) {
            @Override
            protected String createQuery() {
                return "INSERT INTO item (name) VALUES (?)";
            }

            @Override
            protected void bind(SqlStatement statement, String name) {
                statement.bindString(1, name);
            }
        };
        adapter.insert("ruby");
        adapter.insert("opal");
        // id is an INTEGER PRIMARY KEY, so SQLite gives the later row the larger id and ordering
        // by it puts opal last.
        try (Cursor c = db.rawQuery("SELECT name FROM item ORDER BY id")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("opal", c.getString(0));
        }
    }
}
