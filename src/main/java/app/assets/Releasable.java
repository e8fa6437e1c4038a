package app.assets;

/** Holds regions of a loaded atlas; Assets calls release() when the atlases are disposed. */
public interface Releasable {
    void release();
}
