package util;

import com.badlogic.gdx.utils.IntArray;

/**
 * A lock shared by token: each acquire hands out a new token (never 0), and the lock is held while
 * any token handed out is not yet released.
 */
public class TurnLock {
    private final IntArray held = new IntArray();
    private int next = 1;

    public int acquire() {
        int token = next++;
        if (next == 0) {
            next = 1;
        }
        held.add(token);
        return token;
    }

    /** Releases the token if it is held; returns whether it was. */
    public boolean release(int token) {
        return held.removeValue(token);
    }

    public boolean isLocked() {
        return held.size > 0;
    }

    public void clear() {
        held.clear();
    }
}
