/*
 * Keeps the player's lasting progress (per-level bests, unlocks, per-pack counts, high-score
 * tables, settings and in-progress Classic and Time runs) and stores it as DES-encrypted JSON in
 * the "save" preferences. load decrypts and parses the stored text and falls back to a fresh state
 * on any failure. It then publishes the result as GameContext.saveState and rebuilds the derived
 * stats. save dumps the running board into the active run, writes the state without finished runs
 * and flushes it. setMode picks which run record the mode getters read, while arcade play reads
 * the static GameLevel fields instead.
 */
package app.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import app.screen.GameStage;

import util.Codec;
import util.Log;
import app.input.DateUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import game.board.LevelRules;
import game.board.LevelRules.ScoreCalc;

import app.game.GameContext;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SaveState {
    private static Json serializer;
    private static Key cipherKey;

    static {
        // The serializer writes standard JSON and writes every field even when it equals its
        // default. It skips fields in the stored text that this class lacks. The key is a DES key
        // built from a fixed hex string.
        serializer = new Json();
        serializer.setOutputType(JsonWriter.OutputType.json);
        serializer.setUsePrototypes(false);
        serializer.setIgnoreUnknownFields(true);

        cipherKey = new SecretKeySpec(Codec.hexToBytes("0123456789abcdef"), "DES");
    }

    public static class ScoreRow {
        public int score;
        public int owner;

        /** For Json, which makes each row before it reads the fields. */
        private ScoreRow() {
        }

        public ScoreRow(int score, int owner) {
            this.score = score;
            this.owner = owner;
        }
    }

    /**
     * A resumable run in which pack counts up from 1, turn resets on each advance and map holds an
     * 8x8 board snapshot. complete is transient and save drops completed records, so a finished
     * run is never written.
     */
    public static class PackRecord {
        public int pack = 1;
        public transient boolean complete;
        public int score;
        public int turn;

        public int[][] map;

        public void advance() {
            pack++;
            turn = 0;
        }

        public void clear() {
            pack = 1;
            score = 0;
            turn = 0;
            map = null;
            complete = false;
        }

        /**
         * Allocates the 8x8 grid once and then reuses it, letting the board's exportState fill it
         * in place.
         */
        public void dump(){
            if (map == null) {
                map = new int[8][8];
            }
            GameStage.getInstance().getBoard().exportState(map);
        }
    }

    /**
     * A Time-mode run whose turn count drains over time: time collects the fractional drain and
     * clock adds up total seconds played.
     */
    public static class TimeRecord extends PackRecord {
        public float time;
        public float clock;

        public TimeRecord() {
            resetTurn();
        }

        private void resetTurn() {
            // Each pack starts with half of its budget, so a budget of 40 gives 20 turns.
            turn = LevelRules.TimeRules.budgetOf(pack) / 2;
            time = 0;
        }

        @Override
        public void advance() {
            super.advance();
            resetTurn();
        }

        @Override
        public void clear() {
            super.clear();
            resetTurn();
            clock = 0;
        }

        public void pulse(float deltaTime) {
            time += LevelRules.TimeRules.drainRateOf(pack) * deltaTime;
            // Whole blocks of 16 drained units move from time into turn and the remainder stays.
            // For example, time 37.5 takes 32 off turn and leaves 5.5.
            if (time > 16) {
                int n = ((int) time) & (~15); // (int)time / 16 * 16
                turn -= n;
                time -= n;
            }
            clock += deltaTime;
        }

        public int getTurnsLeft() {
            // Rounds the pending drain to the nearest unit, so turn 20 with time 5.6 reports 14.
            return turn - (int) (time + 0.5f);
        }
    }

    /**
     * mode and current are not serialized. For the non-arcade modes current points at packRecord
     * or timeRecord, so setMode must run before the getters that read it.
     */
    private transient LevelRules.GameMode mode;
    public transient boolean fresh;
    private transient PackRecord current;

    public boolean changed;
    public long saveTime;
    public int booksXP;
    public boolean soundOn = true;
    public int hints;
    public boolean musicOn = true;
    public int rating;
    public boolean unlocked;
    public boolean vibrate = true;
    public ScoreRow[] classicScores;
    public ScoreRow[] timeScores;
    public PackRecord packRecord;
    public boolean arcadeDone;
    public TimeRecord timeRecord;
    public int[] bestMoves;
    public int[] bestTimes;
    public boolean arcadeFlag;
    public boolean musicFlag;
    public int[] finishedCounts;
    public int[] perfectCounts;
    public transient int[] packTotals;
    public int lives;
    public int[] unlockedLevels;

    /**
     * Brings the per-level arrays to 310 entries and the per-pack arrays to 7. It then recounts
     * each pack from bestMoves: the sum of stars, the levels with any stars and the levels with
     * three. Comparing the new counts with the stored ones before overwriting them fires each pack
     * event only when a threshold is first crossed; for example, a 45-level pack logs half at 23
     * finished levels.
     */
    private void updateStats() {
        bestMoves = resizeArray(bestMoves, 310);
        bestTimes = resizeArray(bestTimes, 310);
        unlockedLevels = resizeArray(unlockedLevels, 310);
        finishedCounts = resizeArray(finishedCounts, 7);
        perfectCounts = resizeArray(perfectCounts, 7);

        packTotals = new int[7];
        int firstLevel, levelCount;
        for (int pack = 0; pack < 7; pack++) {
            // levelIdOf gives a 1-based id, so one is subtracted to index the arrays.
            firstLevel = ScoreCalc.levelIdOf(pack + 1, 1) - 1;
            levelCount = ScoreCalc.levelCountOf(pack + 1);
            int scoreSum = 0;
            int finishedCount = 0;
            int perfectCount = 0;
            int score = 0;
            for (int i = 0; i < levelCount; i++) {
                score = bestMoves[firstLevel + i];
                scoreSum += score;
                if (score != 0) {
                    finishedCount++;
                }
                if (score == 3) {
                    perfectCount++;
                }
            }
            packTotals[pack] = scoreSum;
            int threshold = (levelCount + 1) / 2;
            if (finishedCount >= threshold && finishedCounts[pack] < threshold) {
                notifyPackHalf(pack + 1);
            }
            if (finishedCount == levelCount && finishedCounts[pack] < levelCount) {
                notifyPackFinished(pack + 1);
            }
            if (perfectCount == levelCount && perfectCounts[pack] < levelCount) {
                notifyPackPerfect(pack + 1);
            }
            finishedCounts[pack] = finishedCount;
            perfectCounts[pack] = perfectCount;
        }

        updateUnlocks();
    }

    /**
     * Returns the same array when the length already fits. Otherwise it copies into a new array,
     * padding with zeros or cutting off extra entries.
     */
    private int[] resizeArray(int[] array, int size) {
        if (array == null) {
            return new int[size];
        }
        if (array.length == size) {
            return array;
        }
        int[] copy = new int[size];
        System.arraycopy(array, 0, copy, 0, Math.min(size, array.length));
        return copy;
    }

    // Unlocks levels up to and including the first one not yet finished
    private void updateUnlocks() {
        // With bestMoves starting 3, 2, 0, indices 0, 1 and 2 get marked and the loop stops. Marks
        // set earlier are never cleared.
        int remains = 1;
        for (int i = 0; i < 310 && remains >= 1; i++) {
            unlockedLevels[i] = 1;
            if (bestMoves[i] == 0) {
                remains--;
            }
        }
    }

    /**
     * Takes hex text, decrypts it with the shared key and turns the bytes back into a string;
     * encrypt does the reverse and returns hex.
     */
    private static String decrypt(String string) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, cipherKey);
        return Codec.bytesToString(cipher.doFinal(Codec.hexToBytes(string)));
    }

    private static String encrypt(String string) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
        return Codec.bytesToHex(cipher.doFinal(Codec.stringToBytes(string)));
    }

    public static SaveState deserialize(String string) {
        return serializer.fromJson(SaveState.class, string);
    }

    public static void load() {
        Preferences prefs = Gdx.app.getPreferences("save");
        String docString = prefs.getString("state");
        SaveState state;
        // Missing or empty text, a failed decrypt or parse, and a null parse result each give a
        // new state marked fresh.
        if (docString == null || docString.length() <= 0) {
            Log.info(SaveState.class, "No saved state");
            state = new SaveState();
            state.fresh = true;
        } else {
            try {
                String docJson = decrypt(docString);
                Log.info(SaveState.class, "Loaded: " + docJson);
                state = deserialize(docJson);
                if (state == null) {
                    Log.warn(SaveState.class, "Loaded nothing but null");
                    state = new SaveState();
                    state.fresh = true;
                }
            } catch (Exception e) {
                Log.error(SaveState.class, "Load state failed, create a new one instead", e);
                state = new SaveState();
                state.fresh = true;
            }
        }
        // The state is published before updateStats runs, because pack events are logged through
        // GameContext.
        GameContext.saveState = state;
        GameContext.saveState.updateStats();
    }

    private void notifyPackFinished(int pack) {
        if (pack < 5) {
            GameContext.instance.platform.logEvent("Pack finished: " + pack);
        } else {
            GameContext.instance.platform.logEvent("Pack finished: " + pack + " (" + ScoreCalc.levelCountOf(pack) + ")");
        }
    }

    private void notifyPackHalf(int pack) {
        if (pack < 5) {
            GameContext.instance.platform.logEvent("Pack 50% finished: " + pack);
        } else {
            GameContext.instance.platform.logEvent("Pack 50% finished: " + pack + " (" + ScoreCalc.levelCountOf(pack) + ")");
        }
    }

    private void notifyPackPerfect(int pack) {
        if (pack < 5) {
            GameContext.instance.platform.logEvent("Pack perfect: " + pack);
        } else {
            GameContext.instance.platform.logEvent("Pack perfect: " + pack + " (" + ScoreCalc.levelCountOf(pack) + ")");
        }
    }

    /**
     * Every high-score table holds exactly 10 rows, and empty slots stay null.
     */
    private ScoreRow[] resizeScores(ScoreRow[] scores) {
        if (scores == null) {
            return new ScoreRow[10];
        }
        if (scores.length == 10) {
            return scores;
        }
        ScoreRow[] copy = new ScoreRow[10];
        System.arraycopy(scores, 0, copy, 0, Math.min(10, scores.length));
        return copy;
    }

    public static void save() {
        // addCurrent copies the board into the active run first, so the snapshot is part of what
        // gets written.
        GameContext.saveState.addCurrent();
        SaveState state = GameContext.saveState;
        PackRecord pack = state.packRecord;
        // Completed runs are left out of the JSON by nulling them for the serialize call. They are
        // then restored so the in-memory state still holds them.
        if (pack != null && pack.complete) {
            state.packRecord = null;
        }
        TimeRecord timePack = state.timeRecord;
        if (timePack != null && timePack.complete) {
            state.timeRecord = null;
        }
        String docJson = SaveState.serialize(state);
        state.packRecord = pack;
        state.timeRecord = timePack;

        Log.info(SaveState.class, "Save: " + docJson);
        // A failed encrypt or write is only logged, and the text stored earlier stays in place.
        try {
            String docString = encrypt(docJson);
            Preferences prefs = Gdx.app.getPreferences("save");
            prefs.putString("state", docString);
            prefs.flush();
        } catch (Exception e) {
            Log.error(SaveState.class, "Save state failed", e);
        }
    }

    public static String serialize(SaveState state) {
        return serializer.toJson(state);
    }

    //---- [ Public api ] ----

    public void recordResult(int id, int stars, int score) {
        // For a 1-based level id, bestMoves keeps the most stars and bestTimes the highest score.
        // packTotals moves by the star difference, so best 1 and new 3 adds 2. A first finish or
        // first perfect result bumps the pack counts and may fire pack events. The arrays must
        // already be sized by updateStats. Unlocks are recomputed whenever the level had no stars
        // before, and the state is saved only if a best changed.
        boolean changed = false;
        int pack = ScoreCalc.packOf(id);
        int index = id - 1;
        int packIndex = pack - 1;
        int bestStars = bestMoves[index];
        if (stars > bestStars) {
            bestMoves[index] = stars;
            packTotals[packIndex] += stars - bestStars;
            changed = true;
        }
        // A higher score counts as better here.
        if (score > bestTimes[index]) {
            bestTimes[index] = score;
            changed = true;
        }
        int packLevels = ScoreCalc.levelCountOf(pack);
        if (stars > 0) {
            GameContext.instance.platform.logEvent("PARAM:level:finish_times:" + id);
            if (bestStars == 0) {
                GameContext.instance.platform.logEvent("PARAM:level:finish:" + id);
                // The stored count is incremented in place, keeping it in step with what
                // updateStats would count from bestMoves.
                int finishCount = ++finishedCounts[packIndex];
                if (finishCount == (packLevels + 1) / 2) {
                    notifyPackHalf(packIndex + 1);
                } else if (finishCount == packLevels) {
                    notifyPackFinished(packIndex + 1);
                }
            }
        }
        if (stars == 3) {
            GameContext.instance.platform.logEvent("PARAM:level:perfect_times:" + id);
            if (bestStars != 3) {
                GameContext.instance.platform.logEvent("PARAM:level:perfect:" + id);
                if (++perfectCounts[packIndex] == packLevels) {
                    notifyPackPerfect(packIndex + 1);
                }
            }

        }
        if (bestStars == 0) {
            updateUnlocks();
        }
        if (changed) {
            save();
        }
    }

    /**
     * Sizes the requested table to 10 rows and stores it back. Arcade has no table and gets null.
     */
    public ScoreRow[] getScores(LevelRules.GameMode mode) {
        switch (mode) {
            case Classic:
                classicScores = resizeScores(classicScores);
                return classicScores;
            case Time:
                timeScores = resizeScores(timeScores);
                return timeScores;
            default:
                break;
        }
        return null;
    }

    public int getLevel() {
        return isArcade() ? GameLevel.levelNumber : current.pack;
    }

    public LevelRules.GameMode getMode() {
        return mode;
    }

    public int getScore() {
        return isArcade() ? GameLevel.score : current.score;
    }

    public boolean isArcade() {
        return mode == LevelRules.GameMode.Arcade;
    }

    public boolean isClassic() {
        return mode == LevelRules.GameMode.Classic;
    }

    public boolean isFinished() {
        return isArcade() ? GameLevel.complete : current.complete;
    }

    public boolean isTime() {
        return mode == LevelRules.GameMode.Time;
    }

    public void nextPack() {
        if (!isArcade()) {
            current.advance();
        }
    }

    /**
     * For Classic and Time, the run's score enters the high-score table only on the first call,
     * since complete is set before addScore.
     */
    public void markComplete() {
        if (isArcade()) {
            GameLevel.complete = true;
        } else if (!current.complete) {
            current.complete = true;
            addScore(mode, current.score);
        }
    }

    /**
     * Arcade clears current. Time and Classic create their record on first use and point current
     * at it, so later calls reuse the same run.
     */
    public void setMode(LevelRules.GameMode mode) {
        this.mode = mode;
        if (mode == null) {
            this.mode = null;
            current = null;
            return;
        }
        switch (mode) {
            case Arcade:
                current = null;
                return;
            case Time:
                if (timeRecord == null) {
                    timeRecord = new TimeRecord();
                }
                current = timeRecord;
                return;
            case Classic:
                if (packRecord == null) {
                    packRecord = new PackRecord();
                }
                current = packRecord;
                break;
        }
    }

    /**
     * Finished runs are not dumped, since save drops them anyway.
     */
    public void addCurrent() {
        if (current != null && !current.complete) {
            current.dump();
        }
    }

    /**
     * Inserts into a table kept in descending order: the first empty slot or the first row with a
     * lower score takes the new row, rows below shift down and the last one falls off. With 100,
     * 80, 50, a score of 90 lands at index 1 and pushes 80 and 50 down. Ties go after existing
     * equal scores, and a score below every row of a full table is dropped. owner holds
     * DateUtil.today(), and each insert saves at once.
     */
    private void addScore(LevelRules.GameMode mode, int score) {
        if (score <= 0) {
            return;
        }
        ScoreRow[] scores = getScores(mode);
        if (scores == null) {
            return;
        }
        int size = scores.length;
        for (int i = 0; i < size; ++i) {
            ScoreRow row = scores[i];
            if (row == null) {
                scores[i] = new ScoreRow(score, DateUtil.today());
                save();
                break;
            }
            if (score > row.score) {
                if (i != size - 1) {
                    System.arraycopy(scores, i, scores, i + 1, size - i - 1);
                }
                scores[i] = new ScoreRow(score, DateUtil.today());

                save();
                break;
            }
        }
    }
}
