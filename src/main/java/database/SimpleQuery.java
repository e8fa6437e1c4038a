/*
 * Holds fixed SQL text; bindTo binds nothing, so any parameter placeholders in the text stay
 * unbound.
 */
package database;

/** A query with no arguments. */
public final class SimpleQuery implements SqlQuery {
    private final String sql;

    public SimpleQuery(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlBinder program) {
    }
}
