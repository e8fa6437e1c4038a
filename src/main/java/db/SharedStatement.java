package db;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomDatabase;

import database.SqlStatement;

/**
 * Compiles its statement once and hands it out again while nobody else holds it; a caller that
 * finds it taken gets a fresh one.
 */
public abstract class SharedStatement {
    private final RoomDatabase database;

    private final AtomicBoolean lock = new AtomicBoolean(false);

    private volatile SqlStatement statement;

    public SharedStatement(RoomDatabase database) {
        this.database = database;
    }

    protected abstract String createQuery();

    public SqlStatement acquire() {
        if (!lock.compareAndSet(false, true)) {
            return database.compileStatement(createQuery());
        }
        if (statement == null) {
            statement = database.compileStatement(createQuery());
        }
        return statement;
    }

    public void release(SqlStatement statement) {
        if (statement == this.statement) {
            lock.set(false);
        }
    }
}
