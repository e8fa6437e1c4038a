package database;

/** SQL text with the arguments it binds onto a compiled program. */
public interface SqlQuery {
    String getSql();

    void bindTo(SqlBinder program);
}
