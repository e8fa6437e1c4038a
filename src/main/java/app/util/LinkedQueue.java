/*
 * Keeps items in first-in first-out order through the next field each Node holds, so an item can
 * sit in only one queue at a time.
 */
package app.util;

import com.badlogic.gdx.utils.Pool;

/** A first-in first-out queue whose items carry their own link. */
public class LinkedQueue<T extends LinkedQueue.Node<T>> {
    private T head;
    private T tail;

    public void add(T item) {
        // Clears any stale link so that an old chain is not appended along with the item.
        item.next = null;
        if (tail == null) {
            head = item;
        } else {
            tail.next = item;
        }
        tail = item;
    }

    public T peek() {
        return head;
    }

    public T poll() {
        T item = head;
        if (item != null) {
            head = item.next;
            item.next = null;
            if (head == null) {
                // Emptying the queue also drops tail, so the next add starts a new chain.
                tail = null;
            }
        }
        return item;
    }

    public abstract static class Node<T extends Node<T>> implements Pool.Poolable {
        T next;

        @Override
        public void reset() {
            next = null;
        }
    }
}
