package app.game;

/** What the store offers for a product: the product and how many of it. */
public class LevelItems {
    public final Level product;
    public final int count;

    public LevelItems(Level product, int count) {
        this.product = product;
        this.count = count;
    }

    public static LevelItems[] forLevel(Level level) {
        return new LevelItems[] {new LevelItems(level, 1)};
    }
}
