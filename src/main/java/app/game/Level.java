package app.game;

/** The store's products. */
public enum Level {
    Hyper, Hammer, Shuffler, Swapper, Hammer_Ad
}
