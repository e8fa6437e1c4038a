package database;

/** A compiled program whose 1-based parameters can be bound. */
public interface SqlBinder {
    void close();

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);
}
