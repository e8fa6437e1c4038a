/*
 * A compiled statement: bind its parameters, then run it as an insert or an update/delete.
 */
package database;

public interface SqlStatement extends SqlBinder {
    int executeUpdateDelete();

    long executeInsert();
}
