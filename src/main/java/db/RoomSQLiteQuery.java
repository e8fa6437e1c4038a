/*
 * Holds an SQL string plus typed bindings recorded by 1-based index, and replays them onto another
 * binder in bindTo. Instances are recycled through a static pool keyed by capacity: create reuses
 * the smallest pooled query that fits or builds a new one, and release puts it back and trims the
 * pool under the same lock.
 */
package db;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import database.SqlBinder;
import database.SqlQuery;

public class RoomSQLiteQuery implements SqlQuery, SqlBinder {
  static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<Integer, RoomSQLiteQuery>();
  
  final int capacity;
  
  private final int[] bindingTypes;
  
  final byte[][] blobBindings;
  
  int argCount;
  
  final double[] doubleBindings;
  
  final long[] longBindings;
  
  private volatile String query;
  
  final String[] stringBindings;
  
  private RoomSQLiteQuery(int capacity) {
    this.capacity = capacity;
    // Each array gets capacity + 1 slots because binding indices start at 1 and slot 0 is never
    // written.
    int i = capacity + 1;
    this.bindingTypes = new int[i];
    this.longBindings = new long[i];
    this.doubleBindings = new double[i];
    this.stringBindings = new String[i];
    this.blobBindings = new byte[i][];
  }
  
  public static RoomSQLiteQuery create(String query, int argCount) {
    synchronized (queryPool) {
      // ceilingEntry takes the smallest pooled capacity that is at least argCount; with pooled
      // capacities 2, 5 and 9, a request for 4 removes and reuses the 5.
      Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argCount);
      if (entry != null) {
        queryPool.remove(entry.getKey());
        RoomSQLiteQuery pooled = entry.getValue();
        pooled.init(query, argCount);
        return pooled;
      }
    }
    RoomSQLiteQuery created = new RoomSQLiteQuery(argCount);
    created.init(query, argCount);
    return created;
  }
  
  // Drops the largest pooled queries once the pool grows past 15 entries.
  private static void trimQueryPool() {
    if (queryPool.size() > 15) {
      // Leaves only the 10 smallest capacities; with 16 entries, the 6 largest keys are removed
      // from the top down.
      int j = queryPool.size() - 10;
      Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
      while (j-- > 0) {
        iterator.next();
        iterator.remove();
      } 
    } 
  }
  
  @Override
  public void close() {}
  
  @Override
  public void bindString(int index, String value) {
    this.bindingTypes[index] = 4;
    this.stringBindings[index] = value;
  }
  
  @Override
  public void bindDouble(int index, double value) {
    this.bindingTypes[index] = 3;
    this.doubleBindings[index] = value;
  }
  
  @Override
  public void bindLong(int index, long value) {
    this.bindingTypes[index] = 2;
    this.longBindings[index] = value;
  }
  
  @Override
  public void bindBlob(int index, byte[] value) {
    this.bindingTypes[index] = 5;
    this.blobBindings[index] = value;
  }
  
  @Override
  public void bindNull(int index) {
    this.bindingTypes[index] = 1;
  }
  
  @Override
  public String getSql() {
    return this.query;
  }
  
  public void release() {
    synchronized (queryPool) {
      // Keyed by capacity, so a query already pooled with the same capacity is replaced, not kept.
      queryPool.put(this.capacity, this);
      trimQueryPool();
    }
  }
  
  @Override
  public void bindTo(SqlBinder program) {
    for (int i = 1; i <= this.argCount; i++) {
      // Type codes 1 to 5 stand for null, long, double, string and blob; any other code binds
      // nothing at that index.
      int j = this.bindingTypes[i];
      if (j != 1) {
        if (j != 2) {
          if (j != 3) {
            if (j != 4) {
              if (j == 5)
                program.bindBlob(i, this.blobBindings[i]); 
            } else {
              program.bindString(i, this.stringBindings[i]);
            } 
          } else {
            program.bindDouble(i, this.doubleBindings[i]);
          } 
        } else {
          program.bindLong(i, this.longBindings[i]);
        } 
      } else {
        program.bindNull(i);
      } 
    } 
  }
  
  void init(String query, int argCount) {
    this.query = query;
    this.argCount = argCount;
  }
}
