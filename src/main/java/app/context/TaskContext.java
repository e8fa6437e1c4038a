package app.context;

/** A set of elements, each found by its key. */
public interface TaskContext {
    <E extends Element> E get(Key<E> key);

    interface Element {
    }

    interface Key<E extends Element> {
    }
}
