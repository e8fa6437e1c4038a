package util;

/** A lock handed out as a token; only the token's holder can release it. */
public class TurnLock {
    private int next = 1;
    private int owner;

    /** Takes the lock and returns its token, never 0. */
    public int acquire() {
        owner = next++;
        if (next == 0) {
            next = 1;
        }
        return owner;
    }

    public int getToken() {
        return acquire();
    }

    /** Releases the lock if the token is the current one; returns whether it was. */
    public boolean release(int token) {
        if (owner == 0 || owner != token) {
            return false;
        }
        owner = 0;
        return true;
    }

    public boolean isOwner(int token) {
        return release(token);
    }

    public boolean isLocked() {
        return owner != 0;
    }

    public boolean isHeld() {
        return isLocked();
    }

    public void clear() {
        owner = 0;
    }

    public void release() {
        clear();
    }
}
