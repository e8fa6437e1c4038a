/*
 * Keeps a hash map's entries in insertion order by recording each newly added key in a parallel
 * ArrayList. put appends to the list only when the key is new, and removeKey takes the key out of
 * both the list and the hash table. The iterator and toString walk that list by position and fetch
 * each value through get, so the list and the table must stay in step. getKeys returns the live
 * list itself, so changes made through it bypass the table.
 */
package app.collect;

import java.util.ArrayList;
import java.util.NoSuchElementException;

public class OrderedMap<K, V> extends BaseHashMap<K, V> {
    final ArrayList<K> keys;

    public OrderedMap() {
        this.keys = new ArrayList<>();
    }

    public OrderedMap(int initialCapacity) {
        super(initialCapacity);
        // The key list is presized to the same capacity requested for the hash table.
        this.keys = new ArrayList<>(initialCapacity);
    }

    @Override
    public BaseHashMap.BaseIterator<K, V> entryIterator() {
        return new OrderedIterator<>(this);
    }

    @Override
    public BaseHashMap.BaseIterator<K, V> iterator() {
        // Both iteration entry points return a fresh OrderedIterator, so each follows insertion
        // order.
        return entryIterator();
    }

    @Override
    public V put(K key, V value) {
        int i = findIndex(key);
        // An existing key has its value replaced in place and the old value returned; the key list
        // is untouched, so the key keeps its original position.
        if (i >= 0) {
            V old = this.hashValues[i];
            this.hashValues[i] = value;
            return old;
        }
        // a negative index encodes the free slot as -(slot + 1)
        this.hashKeys[-(i + 1)] = key;
        this.hashValues[-(i + 1)] = value;
        // This is the only place the key list grows, so each key appears in it once.
        this.keys.add(key);
        this.size++;
        // Once size reaches threshold, the table length is doubled.
        if (this.size >= this.threshold) {
            resize(this.hashKeys.length << 1);
        }
        return null;
    }

    @Override
    public V removeKey(K key) {
        // ArrayList.remove(Object) scans linearly and drops the first equal key.
        this.keys.remove(key);
        return super.removeKey(key);
    }

    public ArrayList<K> getKeys() {
        return this.keys;
    }

    @Override
    public String toString() {
        if (this.size == 0) {
            return "{}";
        }
        // Values are printed in insertion order, e.g. put("a",1) then put("b",2) gives {a=1, b=2}.
        StringBuilder sb = new StringBuilder(32);
        sb.append('{');
        int length = this.keys.size();
        int i = 0;
        while (i < length) {
            K key = this.keys.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(key);
            sb.append('=');
            i++;
            sb.append(get(key));
        }
        sb.append('}');
        return sb.toString();
    }

    public static class OrderedIterator<K, V> extends BaseHashMap.BaseIterator<K, V> {
        private ArrayList<K> keys;

        public OrderedIterator(OrderedMap<K, V> map) {
            super(map);
            this.keys = map.keys;
        }

        @Override
        public void reset() {
            this.lastIndex = -1;
            this.nextIndex = 0;
            this.hasNext = this.map.size > 0;
        }

        @Override
        public BaseHashMap.BaseEntry<K, V> next() {
            if (this.hasNext) {
                this.lastIndex = this.nextIndex;
                this.entry.key = this.keys.get(this.lastIndex);
                this.entry.value = this.map.get(this.entry.key);
                this.nextIndex++;
                this.hasNext = this.nextIndex < this.map.size;
                return this.entry;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            if (this.lastIndex >= 0) {
                this.map.removeKey(this.entry.key);
                // Removal shifts later keys left, so stepping back visits the shifted key next,
                // e.g. with keys [a,b,c], after next() returned a, remove leaves [b,c] and the
                // next call returns b.
                this.nextIndex--;
                this.lastIndex = -1;
                return;
            }
            throw new IllegalStateException("next must be called before remove.");
        }
    }
}
