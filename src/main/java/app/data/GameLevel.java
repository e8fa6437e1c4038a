/*
 * Holds the arcade level in play as shared static state. loadLevel reads a level's pack, limit and
 * goal from ScoreCalc. reset copies those limits into the running counters and clears progress,
 * and tickMoves and tickTime count down the active limit. The ticks act only while
 * GameContext.saveState is in arcade mode, so a save state must be loaded before either runs.
 */
package app.data;

import game.board.LevelRules.ScoreCalc;

import app.game.GameContext;

public class GameLevel {
    public static boolean complete;
    public static boolean cleared;
    public static boolean levelEnded;
    public static boolean failed;

    public static int score;
    public static int movesLimit;
    public static int timeLimit;
    public static int movesLeft;
    public static float timeLeft;
    public static int flipped;
    public static int objectsA;
    public static int objectsB;
    public static int scoreGoal;
    public static int objectGoalA;
    public static int objectGoalB;
    public static int levelNumber;
    public static int packIndex;
    public static int packSize;
    public static int flipGoal;
    public static ScoreCalc.LevelType levelConfig;

    public static int getPackCount() {
        return ScoreCalc.packOf(levelNumber);
    }

    /**
     * Only the limit and goal that match the level's types are written, and the others keep their
     * values from any earlier level, so reset must run after this to start the counters from the
     * new limits.
     */
    public static void loadLevel(int id) {
        levelNumber = id;
        levelConfig = ScoreCalc.specOf(id);
        packIndex = ScoreCalc.packIndexOf(id);
        packSize = ScoreCalc.packSizeOf(packIndex);
        switch (levelConfig.limitType) {
            case Moves:
                movesLimit = ScoreCalc.limitOf(id);
                break;
            case Time:
                timeLimit = ScoreCalc.limitOf(id);
                break;
        }
        switch (levelConfig.goalType) {
            case Object:
                objectGoalA = ScoreCalc.firstObjectGoalOf(id);
                objectGoalB = ScoreCalc.secondObjectGoalOf(id);
                break;
            case Score:
                scoreGoal = ScoreCalc.scoreGoalOf(id);
                break;
        }
    }

    public static void reset() {
        cleared = false;
        complete = false;
        failed = false;
        levelEnded = false;

        score = 0;
        movesLeft = movesLimit;
        timeLeft = timeLimit;
        flipped = 0;
        objectsA = 0;
        objectsB = 0;
    }

    public static void tickMoves() {
        // Counts down only in arcade mode on a moves-limited level, and stops at zero rather than
        // going negative.
        if (GameContext.saveState.isArcade() && levelConfig.limitType == ScoreCalc.LimitType.Moves && movesLeft > 0) {
            movesLeft--;
        }
    }

    public static void tickTime(float deltaTime) {
        // Subtracts deltaTime only while time remains and clamps any overshoot, so 0.3 left with a
        // 0.5 step ends at 0 instead of -0.2.
        if (GameContext.saveState.isArcade() && levelConfig.limitType == ScoreCalc.LimitType.Time &&
                timeLeft > 0 && (timeLeft -= deltaTime) < 0) {
            timeLeft = 0;
        }
    }
}
