/*
 * Adapts an Android SQLiteProgram to the SqlBinder interface by forwarding each bind and close
 * call unchanged. Query and statement code can therefore bind values without touching Android
 * types; indices follow SQLite's convention and start at 1.
 */
package db.sqlite;

import android.database.sqlite.SQLiteProgram;

import database.SqlBinder;

class AndroidProgramBinder implements SqlBinder {

    private final SQLiteProgram program;

    AndroidProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

}
