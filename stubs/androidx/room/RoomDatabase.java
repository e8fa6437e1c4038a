package androidx.room;

import database.SqlStatement;

/** Stand-in for Room's database: the one member that shared statements compile against. */
public interface RoomDatabase {
    SqlStatement compileStatement(String sql);
}
