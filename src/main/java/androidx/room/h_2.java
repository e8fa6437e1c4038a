package androidx.room;

import database.SqlStatement;

/** The database role that shared statements are compiled against. */
public interface h_2 {
    SqlStatement compileStatement(String sql);
}
