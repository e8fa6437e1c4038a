/*
 * Items link to each other directly through Node, so adding an item needs no wrapper object; walk
 * the list from first() along next() until null.
 */
package util;

import com.badlogic.gdx.utils.Pool;

/** A doubly linked list whose items carry their own links. */
public class ItemList<T extends ItemList.Node<T>> {
    private T first;
    private T last;

    /**
     * Only forgets the ends; the former items keep their links until they are added again.
     */
    public void clear() {
        first = null;
        last = null;
    }

    public void add(T item) {
        // add overwrites the item's own links, so adding an item that is already in a list cuts
        // that list's chain.
        item.setPrevious(last);
        item.setNext(null);
        if (last == null) {
            first = item;
        } else {
            last.setNext(item);
        }
        last = item;
    }

    public T first() {
        return first;
    }

    public abstract static class Node<T extends Node<T>> implements Pool.Poolable {
        private T next;
        private T previous;

        public T next() {
            return next;
        }

        public T previous() {
            return previous;
        }

        public void setNext(T next) {
            this.next = next;
        }

        public void setPrevious(T previous) {
            this.previous = previous;
        }
    }
}
