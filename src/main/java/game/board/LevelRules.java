package game.board;

/**
 * The game's rules by level and pack. A layout byte is -1 for a missing cell; otherwise its low
 * two bits are the brick frames (0..3) and the next three its state (0 plain, 1 chain, 2 ice,
 * 3..5 box).
 */
public final class LevelRules {
    private LevelRules() {
    }

    public enum GameMode {
        Arcade, Classic, Time
    }

    public static boolean isPresent(byte value) {
        return value >= 0;
    }

    public static int frameCount(byte value) {
        return value & 3;
    }

    public static int state(byte value) {
        return value >> 2 & 7;
    }

    /** Gem colours in play. */
    public static int typeCount() {
        return 7;
    }

    /**
     * Timed packs: points fill a bar of budgetOf(pack) units while it drains; a full bar levels up.
     */
    public static final class TimeRules {
        private TimeRules() {
        }

        public static int budgetOf(int pack) {
            return 1000 + 250 * pack;
        }

        public static float drainRateOf(int pack) {
            return 16 + 4 * pack;
        }
    }

    /** Classic packs: points to reach the next pack. */
    public static final class ClassicRules {
        private ClassicRules() {
        }

        public static int targetFor(int pack) {
            return 2000 * pack;
        }
    }

    /** Arcade: 310 levels in 7 packs of 40, 40, 40, 40, 50, 50 and 50. */
    public static final class ScoreCalc {
        private ScoreCalc() {
        }

        public enum LimitType {
            Moves, Time
        }

        public enum GoalType {
            Flip, Object, Score
        }

        public enum LevelType {
            MovesFlip(LimitType.Moves, GoalType.Flip), MovesObject(LimitType.Moves, GoalType.Object),
            MovesScore(LimitType.Moves, GoalType.Score), TimeFlip(LimitType.Time, GoalType.Flip);

            public final LimitType limitType;
            public final GoalType goalType;

            LevelType(LimitType limitType, GoalType goalType) {
                this.limitType = limitType;
                this.goalType = goalType;
            }
        }

        public static int levelCountOf(int pack) {
            return pack <= 4 ? 40 : 50;
        }

        /** Id of the index-th level (from 1) of a pack. */
        public static int levelIdOf(int pack, int index) {
            return (pack <= 5 ? 40 * (pack - 1) : 160 + 50 * (pack - 5)) + index;
        }

        public static int packOf(int id) {
            return id <= 160 ? (id + 39) / 40 : 4 + (id - 111) / 50;
        }

        /** The pack counted from 0. */
        public static int packIndexOf(int id) {
            return packOf(id) - 1;
        }

        public static int packSizeOf(int packIndex) {
            return levelCountOf(packIndex + 1);
        }

        /**
         * Level types take turns: 1 bricks, 2 objects, 3 score, 4 bricks against the clock. Levels
         * 1 and 19 take the types that their tutorials name: score in moves, bricks against the clock.
         */
        public static LevelType specOf(int id) {
            if (id == 1) {
                return LevelType.MovesScore;
            }
            if (id == 19) {
                return LevelType.TimeFlip;
            }
            return LevelType.values()[(id - 1) % 4];
        }

        /** Moves, or seconds for a timed level. */
        public static int limitOf(int id) {
            return specOf(id).limitType == LimitType.Time ? 50 + 10 * packOf(id) : 22 + packOf(id) + id % 5;
        }

        public static int scoreGoalOf(int id) {
            return 2000 + 500 * packOf(id);
        }

        public static int firstObjectGoalOf(int id) {
            return 1 + packOf(id) / 2;
        }

        /** 0 when the level has one kind of object. */
        public static int secondObjectGoalOf(int id) {
            return packOf(id) >= 3 ? packOf(id) / 3 : 0;
        }

        /**
         * [column][row]: brick levels have bricks on the middle rows, thicker in later packs;
         * later packs add chains, ice and boxes, and cut the corners. Levels 1 and 3 have no bottom
         * row, as their tutorials' lessons start on the second.
         */
        public static byte[][] layoutFor(int id) {
            int pack = packOf(id);
            boolean bricks = specOf(id).goalType == GoalType.Flip;
            byte[][] layout = new byte[8][8];
            for (int col = 0; col < 8; col++) {
                for (int row = 0; row < 8; row++) {
                    int frames = bricks && row >= 2 && row <= 5 ? 1 + Math.min(2, (pack - 1) / 2 + (row + col) % 2) : 0;
                    int state = pack >= 2 && (row == 3 || row == 4) && (col == 0 || col == 7) ? Math.min(pack - 1, 3) : 0;
                    boolean corner = pack >= 5 && (col == 0 || col == 7) && (row == 0 || row == 7);
                    boolean cut = corner || (id == 1 || id == 3) && row == 0;
                    layout[col][row] = (byte) (cut ? -1 : frames | state << 2);
                }
            }
            return layout;
        }

        /** 0 for no score, else 1..3 by the level's score goal. */
        public static int starsFor(int id, int score) {
            if (score <= 0) {
                return 0;
            }
            int goal = scoreGoalOf(id);
            return score >= 2 * goal ? 3 : score >= goal ? 2 : 1;
        }
    }
}
