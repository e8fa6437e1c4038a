/*
 * Inserts one entity per call by acquiring the shared statement, binding it through the subclass,
 * executing the insert and releasing the statement even when a step throws.
 */
package db;

import androidx.room.RoomDatabase;

import database.SqlStatement;

public abstract class InsertionAdapter<T> extends SharedStatement {
  public InsertionAdapter(RoomDatabase database) {
    super(database);
  }
  
  protected abstract void bind(SqlStatement statement, T entity);
  
  public final void insert(T entity) {
    SqlStatement statement = acquire();
    try {
      bind(statement, entity);
      statement.executeInsert();
    } finally {
      release(statement);
    } 
  }
}
