/*
 * Stores pairs in two parallel arrays whose length is a power of two, so a bit mask replaces the
 * modulo when probing. findIndex is the one lookup used by get, put, removeKey and resize: it
 * hashes through place and steps forward until it finds the key or an empty slot. put grows the
 * table once size reaches three quarters of capacity, which keeps at least one slot empty. That
 * empty slot is what lets every probe loop and the iterator's search for a starting slot
 * terminate.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Hash map with open addressing and linear probing. Keys may not be null. resize and removeKey
 * move entries directly and never go through put, which subclasses override.
 */
public class BaseHashMap<K, V> implements Iterable<BaseHashMap.BaseEntry<K, V>> {
    /**
     * A null key marks a free slot; hashValues[i] belongs to the key in the same slot.
     */
    K[] hashKeys;
    V[] hashValues;
    int size;
    int threshold;

    public BaseHashMap() {
        this(16);
    }

    @SuppressWarnings("unchecked")
    public BaseHashMap(int initialCapacity) {
        // Example: initialCapacity 16 needs 16*4/3+1 = 22 slots, so capacity doubles 2, 4, 8, 16,
        // 32 and threshold is 24.
        int capacity = 2;
        while (capacity < initialCapacity * 4 / 3 + 1) {
            capacity <<= 1;
        }
        this.hashKeys = (K[]) new Object[capacity];
        this.hashValues = (V[]) new Object[capacity];
        this.threshold = capacity * 3 / 4;
    }

    /** Returns the key's slot, or -(slot + 1) for the free slot where it would go. */
    int findIndex(K key) {
        K[] keys = this.hashKeys;
        int mask = keys.length - 1;
        int i = place(key, mask);
        // Ends only because put always leaves at least one slot null.
        while (keys[i] != null) {
            if (keys[i].equals(key)) {
                return i;
            }
            i = i + 1 & mask;
        }
        // The -(i+1) encoding keeps a free slot 0 apart from a hit at slot 0, since it returns -1.
        return -(i + 1);
    }

    private static int place(Object key, int mask) {
        // A null key throws NullPointerException here. Folding the high 16 bits into the low ones
        // lets the mask, which keeps only low bits, depend on the whole product.
        int h = key.hashCode() * 0x9E3779B9;
        return (h ^ h >>> 16) & mask;
    }

    @SuppressWarnings("unchecked")
    void resize(int newCapacity) {
        K[] oldKeys = this.hashKeys;
        V[] oldValues = this.hashValues;
        this.hashKeys = (K[]) new Object[newCapacity];
        this.hashValues = (V[]) new Object[newCapacity];
        this.threshold = newCapacity * 3 / 4;
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != null) {
                // findIndex already probes the new arrays, and because the old keys are distinct
                // it returns a free slot's code, decoded here.
                int slot = -(findIndex(oldKeys[i]) + 1);
                this.hashKeys[slot] = oldKeys[i];
                this.hashValues[slot] = oldValues[i];
            }
        }
    }

    public V get(K key) {
        int i = findIndex(key);
        // A stored null value and a missing key both give null.
        return i >= 0 ? this.hashValues[i] : null;
    }

    public V put(K key, V value) {
        int i = findIndex(key);
        if (i >= 0) {
            V old = this.hashValues[i];
            this.hashValues[i] = value;
            return old;
        }
        this.hashKeys[-(i + 1)] = key;
        this.hashValues[-(i + 1)] = value;
        // Example: with capacity 32 and threshold 24, the insert that makes size 24 doubles the
        // table to 64 slots with threshold 48.
        if (++this.size >= this.threshold) {
            resize(this.hashKeys.length << 1);
        }
        return null;
    }

    public V removeKey(K key) {
        int i = findIndex(key);
        if (i < 0) {
            return null;
        }
        K[] keys = this.hashKeys;
        V[] values = this.hashValues;
        V old = values[i];
        int mask = keys.length - 1;
        // Backward shift: later entries of the same probe run move into the freed slot.
        int next = i + 1 & mask;
        while (keys[next] != null) {
            int home = place(keys[next], mask);
            // Moves the entry at next into the hole at i unless its home lies cyclically after i
            // and up to next. Example with mask 7 and a hole at 2: an entry at 4 with home 2 gives
            // 2 >= 2 and moves, while one with home 3 gives 1 < 2 and stays, since moving it
            // before its home would hide it from findIndex.
            if ((next - home & mask) >= (next - i & mask)) {
                keys[i] = keys[next];
                values[i] = values[next];
                i = next;
            }
            next = next + 1 & mask;
        }
        // The loop stops at the null that ends the probe run, and i is then the last hole.
        keys[i] = null;
        values[i] = null;
        this.size--;
        return old;
    }

    public int size() {
        return this.size;
    }

    public BaseIterator<K, V> entryIterator() {
        return new BaseIterator<>(this);
    }

    @Override
    public BaseIterator<K, V> iterator() {
        return entryIterator();
    }

    public static class BaseEntry<K, V> {
        public K key;
        public V value;
    }

    /** Walks the table's slots; every call to next returns the same entry object. */
    public static class BaseIterator<K, V> implements Iterator<BaseEntry<K, V>> {
        final BaseHashMap<K, V> map;
        /**
         * Shared by every next call, so callers must copy the key and value before calling next
         * again.
         */
        final BaseEntry<K, V> entry = new BaseEntry<>();
        boolean hasNext;
        int nextIndex;
        int lastIndex;
        int start;

        public BaseIterator(BaseHashMap<K, V> map) {
            this.map = map;
            reset();
        }

        public void reset() {
            // The walk starts at a free slot, so no probe run wraps past its end and an entry that
            // removeKey shifts back was not visited yet.
            this.start = 0;
            // Relies on the free slot that put guarantees; that slot is index 0 of the walk, and
            // advance skips it.
            while (this.map.hashKeys[this.start] != null) {
                this.start++;
            }
            this.lastIndex = -1;
            this.nextIndex = -1;
            advance();
        }

        int slot(int index) {
            return this.start + index & this.map.hashKeys.length - 1;
        }

        void advance() {
            K[] keys = this.map.hashKeys;
            do {
                this.nextIndex++;
            } while (this.nextIndex < keys.length && keys[slot(this.nextIndex)] == null);
            // With an empty map every slot is null, so hasNext is false at once.
            this.hasNext = this.nextIndex < keys.length;
        }

        @Override
        public boolean hasNext() {
            return this.hasNext;
        }

        @Override
        public BaseEntry<K, V> next() {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.lastIndex = this.nextIndex;
            this.entry.key = this.map.hashKeys[slot(this.lastIndex)];
            this.entry.value = this.map.hashValues[slot(this.lastIndex)];
            advance();
            return this.entry;
        }

        @Override
        public void remove() {
            if (this.lastIndex < 0) {
                throw new IllegalStateException("next must be called before remove.");
            }
            // The shared entry still holds the last key, because advance changes only the indices.
            this.map.removeKey(this.entry.key);
            // An entry shifted back into the freed slot is visited next.
            this.nextIndex = this.lastIndex - 1;
            // Resetting lastIndex makes a second remove without a new next call throw.
            this.lastIndex = -1;
            advance();
        }
    }
}
