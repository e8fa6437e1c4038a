/*
 * Runs the in-game screen of a match-three board. It builds the board, five overlay layers and a
 * goal banner, attaches either a classic or an arcade HUD, and on each frame advances the hint
 * timer and the rules of the current mode (Classic, Time or Arcade). Progress through a round is
 * held in an integer phase, and the begin methods start an outcome only from phase 0. A
 * token-based turn lock stops input and the clocks; each announcement or result screen receives a
 * token that it hands back through one of the public token methods. Input reaches the board
 * through this stage's own capture and bubble listener and through BoardInputListener callbacks,
 * which send taps to the hammer, the swapper or the board.
 */
package app.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import app.assets.Assets;
import app.assets.BackgroundManager;
import app.assets.SoundPlayer;
import app.game.GameContext;
import app.game.Level;
import app.core.GameScreen;
import app.data.GameLevel;
import app.data.SaveState;
import app.device.Vibrator;
import app.effect.FragmentEffects;
import app.fx.OnceAction;
import app.hud.GoalActor;
import app.hud.GoalBanner;
import app.hud.LimitBar;
import app.hud.ProductButton;
import app.hud.ProgressBar;
import app.hud.ScoreLabel;
import app.input.BoardInputListener;
import app.input.DesktopKeyListener;
import app.input.TouchInputListener;
import app.overlay.Announcer;
import app.ui.AtlasImage;
import app.ui.RegionButton;
import app.input.InputUtil;
import util.TurnLock;
import board.Board;
import board.Cell;
import board.Gem;
import board.GameBoard;
import effects.ScoreEffect;
import game.board.LevelRules;

public class GameStage extends HudStage implements EventListener, BoardInputListener {
  private final ClassicHud classicHud = new ClassicHud();
  private final ArcadeHud arcadeHud = new ArcadeHud();
  private GameHud activeHud;
  private GameBoard board;
  private Group[] layers;
  private GoalBanner banner;
  private TouchInputListener touchListener;
  private DesktopKeyListener keyListener;
  private final Announcer feedback;
  /**
   * Lock token held for a pending level win; 0 means none is held, so beginLevelWin takes the lock
   * only once across all the frames it is called on.
   */
  private int winToken = 0;
  /**
   * Round progress: 0 is open play, 1 is set while the ready-go announcement holds the lock, 2 to
   * 6 mark a started outcome announcement, 7 to 9 the arcade end bonus and finish, 10 a won level
   * and 11 a lost one.
   */
  private int phase;
  /**
   * Scratch list reused by pickRandomFreeTile; a capacity of 64 covers every cell of the 8 by 8
   * grid it scans, so it never has to grow.
   */
  private final Array<Gem> matchBuffer = new Array<Gem>(64);
  /**
   * Seconds gathered toward the next 0.3 s bonus step in phase 7; beginLeftoverBonus sets it to
   * zero.
   */
  private float cascadeTimer;
  public final GameScreen controller;
  private TurnLock turnLock;
  private HintTimer hintTimer;
  /**
   * Time mode queues one clock gem each time time.clock reaches this many seconds.
   */
  private static final float CLOCK_PERIOD = 10.0f;

  /**
   * Holds two countdowns. hintCountdown is a cooldown that blocks a manual hint until it reaches
   * 0. idleCountdown shows an automatic hint after 8 s without a swap.
   */
  public class HintTimer {
    private float idleCountdown;
    private float hintCountdown;

    private HintTimer() {
    }

    /**
     * Sets the cooldown that follows a hint: 2 s in Classic and in move-limited arcade levels, 4 s
     * in Time mode and in time-limited arcade levels. Every path also restarts the 8 s idle
     * countdown.
     */
    private void startHintCountdown() {
      switch (GameContext.saveState.getMode()) {
        case Classic:
          this.hintCountdown = 2.0f;
          this.resetIdleCountdown();
          return;
        case Time:
          this.hintCountdown = 4.0f;
          this.resetIdleCountdown();
          return;
        case Arcade:
          switch (GameLevel.levelConfig.limitType) {
            case Moves:
              this.hintCountdown = 2.0f;
              this.resetIdleCountdown();
              return;
            case Time:
              this.hintCountdown = 4.0f;
              break;
          }
          this.resetIdleCountdown();
          return;
      }
      this.resetIdleCountdown();
    }

    /**
     * Returns false and shows nothing while the cooldown is still above 0; the HUD hint button
     * plays its sound only when this returns true.
     */
    public boolean tryUseHint() {
      if (this.hintCountdown > 0.0f) {
        return false;
      }
      GameStage.this.board.showHint();
      this.startHintCountdown();
      return true;
    }

    /**
     * Clears the cooldown so the next hint press works at once; resetLevel calls this at the start
     * of each round.
     */
    public void stopHintCountdown() {
      this.hintCountdown = 0.0f;
      this.resetIdleCountdown();
    }

    public void resetIdleCountdown() {
      this.idleCountdown = 8.0f;
    }

    /**
     * The cooldown runs on every frame. The idle countdown runs only while this stage is active,
     * the turn is free, saveState.vibrate is set and the countdown is still above 0. When it
     * fires, startHintCountdown sets it back to 8, so a player who stays idle gets another
     * automatic hint every 8 s.
     */
    public void updateCountdown(float delta) {
      if (this.hintCountdown > 0.0f) {
        this.hintCountdown -= delta;
      }
      if (GameStage.this.isActiveStage() && GameStage.this.isTurnFree() && GameContext.saveState.vibrate && this.idleCountdown > 0.0f) {
        this.idleCountdown -= delta;
        if (this.idleCountdown <= 0.0f) {
          GameStage.this.board.showHint();
          this.startHintCountdown();
        }
      }
    }
  }

  public GameStage(GameScreen screen) {
    this.controller = screen;
    // The stage is registered for both the capture and the bubble phase, so handle() can block
    // input while the turn is locked and can also receive HUD action events.
    this.addListener(this);
    this.addCaptureListener(this);
    this.board = new GameBoard();
    // This first y is the non-arcade height; resetLevel moves the board to getBoardY() once the
    // mode is known.
    this.board.setPosition(0.0f, 207.0f);
    this.addActor(this.board);
    // The overlay groups are added after the board, so they draw above it. Disabling touch on them
    // lets taps pass through to the board. addToLayer fills them and resetLevel empties them.
    this.layers = new Group[5];
    for (int i = 0; i < 5; ++i) {
      Group layer = new Group();
      layer.setBounds(0.0f, 0.0f, 480.0f, 800.0f);
      layer.setTouchable(Touchable.disabled);
      this.addActor(layer);
      this.layers[i] = layer;
    }
    // The banner is added after the layers, so it draws above every overlay.
    this.banner = new GoalBanner();
    this.addActor(this.banner);
    this.feedback = new Announcer();
    this.touchListener = new TouchInputListener(this);
    this.addListener(this.touchListener);
    // Keyboard control is added only on Desktop, WebGL and Applet builds.
    if (Gdx.app.getType() == Application.ApplicationType.Desktop || Gdx.app.getType() == Application.ApplicationType.WebGL || Gdx.app.getType() == Application.ApplicationType.Applet) {
      this.keyListener = new DesktopKeyListener(this);
      this.addListener(this.keyListener);
    }
    this.turnLock = new TurnLock();
    this.hintTimer = new HintTimer();
  }

  @Override
  public void act(float delta) {
    // Actors update first, then the vibration and hint timers, then the rules of exactly one mode.
    // A mode outside these three updates nothing here.
    super.act(delta);
    Vibrator.update(delta);
    this.hintTimer.updateCountdown(delta);
    switch (GameContext.saveState.getMode()) {
      case Classic:
        this.updateClassic(delta);
        return;
      case Time:
        this.updateTime(delta);
        return;
      case Arcade:
        this.updateArcade(delta);
        return;
    }
  }

  @Override
  public boolean handle(Event event) {
    // Events are ignored while another stage is active. Capture-phase events go to the lock check,
    // then ActionEvents from HUD buttons are handled, and last, input events are checked for the
    // back key.
    if (!isActiveStage()) {
      return false;
    }
    if (event.isCapture()) {
      return this.handleCaptureEvent(event);
    }
    if (event instanceof ActionEvent) {
      return this.handleHudEvent((ActionEvent) event);
    }
    if (event instanceof InputEvent) {
      return this.handleEscapeInput((InputEvent) event);
    }
    return false;
  }

  public boolean isTurnFree() {
    return !this.turnLock.isLocked();
  }

  public static int toColumnIndex(float x) {
    // The board sits at x 0, so a stage x needs no offset.
    return Board.xToCol(x);
  }

  public static int toRowIndex(float y) {
    // Subtracts the board's y, which depends on the mode, so a stage y maps to a board row. For
    // example, stage y 300 in arcade (board at 153) becomes board y 147.
    return Board.yToRow(y - GameStage.getBoardY());
  }

  public static GameStage getInstance() {
    return GameContext.instance.getGameScreen().getGameStage();
  }

  public GameBoard getBoard() {
    return this.board;
  }

  public boolean isActiveStage() {
    return this.controller.getActiveStage() == this;
  }

  /**
   * The order matters. attachHud stores the mode first, because resetLevel places the board by
   * getBoardY() and setupBoard picks its branch from that stored mode. startRound comes last, so
   * it takes the turn lock after resetLevel has cleared any old holder.
   */
  public void startLevel(LevelRules.GameMode mode, boolean reset) {
    this.attachHud(mode);
    this.resetLevel();
    this.setupBoard(reset);
    this.startRound();
  }

  /**
   * Replays the current mode without changing the HUD; setupBoard(true) always clears the saved
   * run record.
   */
  public void restartLevel() {
    this.resetLevel();
    this.setupBoard(true);
    this.startRound();
  }

  public void unlockTurn(int token) {
    // The board is told of the change only when this token owns the turn lock. winToken is
    // cleared only by the token that set it.
    if (this.turnLock.release(token) && this.isTurnFree()) {
      this.board.onBoardChanged();
    }
    if (token == this.winToken) {
      this.winToken = 0;
    }
  }

  /**
   * Besides returning the lock token, this clears queued swaps whenever isTurnFree() is true.
   * Callers rely on that side effect as well as the value.
   */
  public int lockTurn() {
    if (this.isTurnFree()) {
      this.board.clearSwaps();
    }
    return this.turnLock.acquire();
  }

  public void resume() {
    this.controller.showGame();
  }

  public void pause() {
    this.controller.showPause();
  }

  public void setHammerVisible(boolean visible) {
    // The highlight on the arcade product buttons is also the armed state that isHammerArmed and
    // isSwapArmed read.
    this.arcadeHud.hammerButton.setHighlighted(visible);
  }

  public void setSwapVisible(boolean visible) {
    this.arcadeHud.swapButton.setHighlighted(visible);
  }

  private boolean isHammerArmed() {
    return this.arcadeHud.hammerButton.isHighlighted();
  }

  private boolean isSwapArmed() {
    return this.arcadeHud.swapButton.isHighlighted();
  }

  private void armHammer() {
    // Toggles the hammer and always turns the swapper off, so at most one tool is armed. A second
    // press on the hammer button disarms it.
    this.arcadeHud.hammerButton.toggleHighlighted();
    this.arcadeHud.swapButton.setHighlighted(false);
  }

  private void armSwapper() {
    this.arcadeHud.hammerButton.setHighlighted(false);
    this.arcadeHud.swapButton.toggleHighlighted();
  }

  private void disarmHammer() {
    this.arcadeHud.hammerButton.setHighlighted(false);
  }

  private void disarmSwapper() {
    this.arcadeHud.swapButton.setHighlighted(false);
  }

  private void disarmAllButtons() {
    this.disarmHammer();
    this.disarmSwapper();
  }

  /**
   * Returns to the game view and clears round state: the turn lock, announcements, banner, overlay
   * actors, board contents, vibration, phase, hint cooldown and armed tools. Setting phase to 0
   * lets the begin methods fire again.
   */
  private void resetLevel() {
    this.controller.showGame();
    this.resetBoardState();
    this.feedback.hideAll();
    this.banner.hide();
    for (Group layer : this.layers) {
      layer.clear();
    }
    this.board.setY(GameStage.getBoardY());
    this.board.resetBoard();
    Vibrator.stop();
    this.phase = 0;
    this.hintTimer.stopHintCountdown();
    this.disarmAllButtons();
  }

  private void attachHud(LevelRules.GameMode mode) {
    GameContext.saveState.setMode(mode);
    // Only one HUD is attached at a time. addActorBefore puts it before the board among the root's
    // children, so the board draws over it and is hit-tested first.
    this.activeHud = GameContext.saveState.isArcade() ? this.arcadeHud : this.classicHud;
    if (GameContext.saveState.isArcade()) {
      this.classicHud.remove();
      this.getRoot().addActorBefore(this.board, this.arcadeHud);
    } else {
      this.arcadeHud.remove();
      this.getRoot().addActorBefore(this.board, this.classicHud);
    }
  }

  /**
   * Clears every holder of the lock at once and notifies the board, because the turn becomes free
   * without any token being returned. Setting winToken to zero makes the next beginLevelWin take a
   * fresh lock.
   */
  private void resetBoardState() {
    if (!this.isTurnFree()) {
      this.turnLock.clear();
      this.board.onBoardChanged();
    }
    this.winToken = 0;
  }

  private void setupBoard(boolean reset) {
    switch (GameContext.saveState.getMode()) {
      case Classic:
        this.setupClassicBoard(reset);
        return;
      case Time:
        this.setupTimeBoard(reset);
        return;
      case Arcade:
        this.setupArcadeBoard(reset);
        return;
    }
  }

  private void setupClassicBoard(boolean reset) {
    // A reset or a finished run starts a fresh record; otherwise the saved classic run continues
    // from where it stopped.
    if (reset || GameContext.saveState.packRecord.complete) {
      GameContext.saveState.packRecord.clear();
    }
    this.updateBackground();
  }

  private void setupTimeBoard(boolean reset) {
    // Uses the same rule as Classic, applied to the Time record.
    if (reset || GameContext.saveState.timeRecord.complete) {
      GameContext.saveState.timeRecord.clear();
    }
    this.updateBackground();
  }

  private void setupArcadeBoard(boolean reset) {
    // Arcade ignores reset. GameLevel.reset() restarts the level every time, and the cell layout
    // for GameLevel.levelNumber is then loaded into the board.
    GameLevel.reset();
    this.updateBackground();
    byte[][] pattern = LevelRules.ScoreCalc.layoutFor(GameLevel.levelNumber);
    this.board.loadCells(pattern);
  }

  private void startRound() {
    this.controller.getTutorialStage().advance();
    this.activeHud.refresh();
    this.board.refreshView();
    // Phase 1 with the lock held: the ready-go announcement gets the token, and input and the
    // clocks stay stopped while that token holds the lock.
    this.phase = 1;
    this.feedback.showReadyGo(this.lockTurn());
    switch (GameContext.saveState.getMode()) {
      case Classic:
        SoundPlayer.playMusic(SoundPlayer.MUS_MAIN);
        break;
      case Time:
        SoundPlayer.playMusic(SoundPlayer.MUS_TIME);
        break;
      case Arcade:
        SoundPlayer.playMusic(SoundPlayer.MUS_ARCADE);
    }
    GameStage.reportLevelEvent("start");
    if (GameContext.saveState.isArcade()) {
      // Arcade starts are also counted per level number, in addition to the batched detail event.
      GameContext.instance.platform.logEvent("PARAM:level:start_times:" + GameLevel.levelNumber);
    }
  }

  public static void reportLevelEvent(String eventName) {
    if (GameContext.saveState.isArcade()) {
      // Groups levels in tens for the event name. For example, level 23 gives batch 2, start 21
      // and end 30, so the event is "PARAM:level_detail_21-30:23:start". Nothing is logged outside
      // arcade.
      int batch = (GameLevel.levelNumber - 1) / 10;
      int start = batch * 10 + 1;
      int end = start + 9;
      GameContext.instance.platform.logEvent("PARAM:level_detail_" + start + "-" + end + ":" + GameLevel.levelNumber + ":" + eventName);
    }
  }

  /**
   * Arcade rules for each frame; nothing runs once the level is complete or cleared. While play
   * continues, the method only checks for a board with no moves. After failed is set, the phase
   * drives the ending: 0 picks the announcement, 7 pays the leftover bonus, 8 fires the remaining
   * specials and 9 records the win.
   */
  private void updateArcade(float delta) {
    if (GameLevel.complete || GameLevel.cleared) {
      return;
    }
    // Time runs down only while this stage is active and isTurnFree() is true. The same
    // condition applies in updateTime().
    if (this.isActiveStage() && this.isTurnFree()) {
      GameLevel.tickTime(delta);
    }
    if (GameLevel.levelEnded) {
      // The banner is shown again on every frame while levelEnded stays true.
      this.banner.show();
    }
    // From here on, "failed" means the round has stopped taking play: moves or time ran out, or
    // the level ended with a Flip or Object goal. The whole block is skipped once failed is set,
    // so lockTurn() runs only on the frame it turns true.
    if (!GameLevel.failed) {
      if (GameLevel.levelEnded) {
        switch (GameLevel.levelConfig.goalType) {
          // Reaching the goal of a Flip or Object level ends play through the same failed flag
          // used when the limit runs out.
          case Flip:
          case Object:
            GameLevel.failed = true;
            break;
        }
      }
      switch (GameLevel.levelConfig.limitType) {
        case Moves:
          if (GameLevel.movesLeft <= 0) {
            GameLevel.failed = true;
          }
          break;
        case Time:
          if (GameLevel.timeLeft <= 0.0f) {
            GameLevel.failed = true;
          }
      }
      if (GameLevel.failed) {
        this.lockTurn();
      }
    }
    if (GameLevel.failed) {
      switch (this.phase) {
        case 0: {
          // Waits for the board to settle. A reached goal goes to beginLevelComplete; otherwise
          // the limit type picks the out-of-moves or out-of-time announcement.
          if (!this.board.isIdle()) break;
          if (GameLevel.levelEnded) {
            this.beginLevelComplete();
            break;
          }
          switch (GameLevel.levelConfig.limitType) {
            case Moves: {
              this.beginOutOfMoves();
              break;
            }
            case Time: {
              this.beginOutOfTime();
            }
          }
          break;
        }
        case 7: {
          // Every 0.3 s, trade one remaining move or 5 s of time for 1000 points and a special tile.
          boolean scored;
          // Subtracting 0.3 keeps the remainder, so a 0.5 s frame pays one step now and carries
          // 0.2 s. At most one step is paid per frame.
          this.cascadeTimer += delta;
          if (this.cascadeTimer < 0.3f) break;
          this.cascadeTimer -= 0.3f;
          switch (GameLevel.levelConfig.limitType) {
            case Moves: {
              // With 3 moves left, three steps pay 3000 points. The fourth step finds 0 and moves
              // to phase 8.
              if (GameLevel.movesLeft > 0) {
                --GameLevel.movesLeft;
                scored = true;
                break;
              }
              scored = false;
              break;
            }
            case Time: {
              // Any remainder of at least 2.5 s counts as one more step. A start of 12 s pays at
              // 12 and at 7, leaving 2, which is set to zero without payment. A start of 3 s pays
              // once and is clamped to 0.
              if (GameLevel.timeLeft >= 2.5f) {
                GameLevel.timeLeft -= 5.0f;
                if (GameLevel.timeLeft < 0.0f) {
                  GameLevel.timeLeft = 0.0f;
                }
                scored = true;
                break;
              }
              GameLevel.timeLeft = 0.0f;
              scored = false;
              break;
            }
            default: {
              scored = false;
              break;
            }
          }
          if (!scored) {
            // Nothing is left to convert, so the next phase triggers the specials on the board.
            this.phase = 8;
            break;
          }
          // The 1000 points are added even when no plain, settled tile is left to promote.
          GameLevel.score += 1000;
          Gem target = this.pickRandomFreeTile(false);
          if (target == null) break;
          // Promotes the tile to kind 2 or kind 3 with equal chance.
          target.setKind(MathUtils.randomBoolean() ? 2 : 3);
          SoundPlayer.playSound(SoundPlayer.SND_BONUS);
          ScoreEffect.spawn(1000, target.getCenterX(), target.getCenterY(), target.getType());
          break;
        }
        case 8: {
          // Trigger every remaining special tile, one after another.
          float chainDelay = 0.0f;
          // Scans rows from 7 down to 0, each row left to right. Each special tile that is not yet
          // falling gets a delay 0.4 s longer than the one before it in this frame, for example
          // 0.4, 0.8 and 1.2. setFalling(true) marks the tile so later frames skip it, and the
          // delay starts again from 0 on each frame.
          for (int v = 8; --v >= 0; ) {
            for (int h = 0; h < 8; ++h) {
              Gem prop = this.board.cellAt(h, v).getProp();
              if (prop == null || prop.getKind() == 0 || prop.isFalling()) continue;
              chainDelay += 0.4f;
              prop.setFalling(true);
              prop.lockFor(0.25f + chainDelay);
              Gem swapTarget = null;
              // A kind 4 tile needs a random plain tile as its swap target; without one, no swap
              // is scheduled for it.
              if (prop.getKind() == 4 && (swapTarget = this.pickRandomFreeTile(false)) == null) continue;
              prop.scheduleSwap(chainDelay, swapTarget);
            }
          }
          // The method stays in phase 8 and rescans on each frame until the board is idle.
          if (!this.board.isIdle()) break;
          this.phase = 9;
          break;
        }
        case 9: {
          // winLevel also waits for an idle board and returns once GameLevel.cleared is set; on
          // success it moves the phase to 10.
          this.winLevel();
        }
      }
    } else if (this.board.isIdle() && !this.board.hasMove()) {
      // Still playing: an idle board with no possible move starts the no-more-matches
      // announcement.
      this.beginNoMoreMatches();
    }
  }

  private void updateClassic(float delta) {
    SaveState.PackRecord classic = GameContext.saveState.packRecord;
    if (classic.complete) {
      return;
    }
    // Classic ends by reaching the turn target for the current pack or by running out of moves.
    // beginLevelWin is called on every frame while the target is met; it takes the lock once and
    // starts the announcement only when phase is 0 and the board is idle.
    if (classic.turn >= LevelRules.ClassicRules.targetFor(classic.pack)) {
      this.beginLevelWin();
      return;
    }
    if (this.board.isIdle() && !this.board.hasMove()) {
      this.beginNoMoreMatches();
    }
  }

  private void updateTime(float delta) {
    SaveState.TimeRecord time = GameContext.saveState.timeRecord;
    if (time.complete) {
      return;
    }
    // The record advances only while this stage is active and the turn is free.
    if (this.isActiveStage() && this.isTurnFree()) {
      time.pulse(delta);
    }
    // Every CLOCK_PERIOD seconds of play a clock gem (kind 8) drops in; matched, it adds time.
    if (time.clock >= CLOCK_PERIOD) {
      // Subtracting the period keeps the remainder, so 10.3 s leaves 0.3 s toward the next clock
      // gem. At most one gem is queued per frame.
      time.clock -= CLOCK_PERIOD;
      this.board.queueKind(8);
    }
    // A count at or above the pack's budget wins. A negative count loses, but only once the board
    // is idle, so running cascades finish first.
    int remaining = time.getTurnsLeft();
    if (remaining >= LevelRules.TimeRules.budgetOf(time.pack)) {
      this.beginLevelWin();
      return;
    }
    if (this.board.isIdle()) {
      if (remaining < 0) {
        this.beginOutOfTime();
        return;
      }
      if (!this.board.hasMove()) {
        this.beginNoMoreMatches();
      }
    }
  }

  private void beginLevelComplete() {
    // Like every begin method below, this one starts only from phase 0, so calls on later frames
    // do nothing. It passes 0 to the announcement rather than a lock token.
    if (this.phase != 0) {
      return;
    }
    this.phase = 3;
    this.feedback.showLevelComplete(0);
  }

  private void beginNoMoreMatches() {
    if (this.phase != 0) {
      return;
    }
    // Locks the turn for the announcement. In Classic the run is also marked complete at once,
    // since handleNoSolve ends a Classic round as a loss.
    this.phase = 4;
    this.feedback.showNoMoreMatches(this.lockTurn());
    if (GameContext.saveState.isClassic()) {
      GameContext.saveState.markComplete();
    }
  }

  private void beginLevelWin() {
    if (this.winToken == 0) {
      this.winToken = this.lockTurn();
    }
    if (this.phase != 0 || !this.board.isIdle()) {
      return;
    }
    this.phase = 2;
    this.feedback.showLevelStart(this.winToken);
  }

  private void beginOutOfMoves() {
    if (this.phase != 0) {
      return;
    }
    // Marks the save complete before announcing; reportLevelEvent logs the outcome only for arcade
    // levels.
    GameContext.saveState.markComplete();
    this.phase = 5;
    this.feedback.showOutOfMoves(this.lockTurn());
    GameStage.reportLevelEvent("out_of_moves");
  }

  private void beginOutOfTime() {
    if (this.phase != 0) {
      return;
    }
    GameContext.saveState.markComplete();
    this.phase = 6;
    this.feedback.showOutOfTime(this.lockTurn());
    GameStage.reportLevelEvent("out_of_time");
  }

  public void beginLeftoverBonus(int token) {
    // The token callbacks below each return the token their announcement received and then set the
    // following phase. This one starts the arcade leftover bonus, zeroing its step timer.
    this.unlockTurn(token);
    this.phase = 7;
    Vibrator.stop();
    this.cascadeTimer = 0.0f;
  }

  public void resumeRound(int token) {
    this.unlockTurn(token);
    this.phase = 0;
    Vibrator.stop();
    // Moves on to the next pack, updates the background to match and reshuffles, with play open
    // again at phase 0.
    GameContext.saveState.nextPack();
    this.updateBackground();
    this.board.reshuffle();
  }

  public void handleNoSolve(int token) {
    this.unlockTurn(token);
    Vibrator.stop();
    if (GameContext.saveState.isClassic()) {
      // Phase 11 is not 0, so no begin method can fire again after this loss.
      this.phase = 11;
      this.controller.showLose();
      this.controller.maybeShowAd();
      return;
    }
    // Classic ends right away. Other modes continue only if reshuffle() reports success;
    // otherwise the round ends and the failure is logged by mode.
    if (!this.board.reshuffle()) {
      this.phase = 11;
      GameContext.saveState.markComplete();
      this.controller.showLose();
      this.controller.maybeShowAd();
      GameStage.reportLevelEvent("no_solve");
      switch (GameContext.saveState.getMode()) {
        case Time:
          GameContext.instance.platform.logEvent("PARAM:error:no_solve:time_mode");
          break;
        case Arcade:
          GameContext.instance.platform.logEvent("PARAM:error:no_solve:" + GameLevel.levelNumber);
      }
      return;
    }
    // The reshuffle succeeded, so play resumes.
    this.phase = 0;
  }

  public void beginTimeout(int token) {
    // This method and beginFailure both end the round as a loss after returning the token.
    this.unlockTurn(token);
    this.phase = 11;
    this.controller.showLose();
    this.controller.maybeShowAd();
  }

  public void beginFailure(int token) {
    this.unlockTurn(token);
    this.phase = 11;
    this.controller.showLose();
    this.controller.maybeShowAd();
  }

  public void returnToIdle(int token) {
    // Returns the token and reopens play at phase 0.
    this.unlockTurn(token);
    this.phase = 0;
  }

  private void updateBackground() {
    // Arcade chooses the background from GameLevel.getPackCount(); the other modes choose it from
    // the saved level.
    int bgIndex = GameContext.saveState.isArcade() ? BackgroundManager.mapStageToBg(GameLevel.getPackCount()) : BackgroundManager.cycleBgForLevel(GameContext.saveState.getLevel());
    this.setBackground(bgIndex);
  }

  public void handleSwapAction(boolean fromItem) {
    // Any swap restarts the idle hint countdown. An item swap spends one unit of saveState.lives
    // when it is above 0 and costs no move. A normal arcade swap spends a move and finishes the
    // board's turn. Outside arcade, a normal swap changes nothing here.
    this.hintTimer.resetIdleCountdown();
    if (fromItem) {
      if (GameContext.saveState.lives > 0) {
        GameContext.saveState.lives--;
        GameContext.instance.platform.logEvent("PARAM:action:use_product:swapper");
        GameStage.reportLevelEvent("use_swapper");
      }
    } else if (GameContext.saveState.isArcade()) {
      GameLevel.tickMoves();
      this.board.finishTurn();
      // When this stage is not the active one, the current tutorial step is cancelled.
      if (!this.isActiveStage()) {
        this.controller.getTutorialStage().cancelStep();
      }
    }
  }

  public void useHyperBoost() {
    this.activateHyper();
  }

  private void activateHyper() {
    // Picks a plain, matchable tile and holds it falling and locked. The tile shrinks and fades
    // out over 0.2 s. It then grows and fades back in over 0.3 s, while ShakeTileAction turns it
    // into kind 4. ResetTileAction releases it at the end.
    Gem tile = this.pickRandomFreeTile(true);
    if (tile != null) {
      tile.setFalling(true);
      tile.lock();
      Interpolation custom = Interpolation.sineOut;
      tile.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.0f, 0.0f, 0.2f, custom), Actions.fadeOut(0.2f, custom)), Actions.parallel(Actions.action(ShakeTileAction.class), Actions.scaleTo(1.0f, 1.0f, 0.3f, custom), Actions.fadeIn(0.3f, custom)), Actions.action(ResetTileAction.class)));
      // The stock is spent only when a tile was found. The HUD button checks that hints is above 0
      // before calling; useHyperBoost does not.
      GameContext.saveState.hints--;
      GameContext.instance.platform.logEvent("PARAM:action:use_product:hyper");
      GameStage.reportLevelEvent("use_hyper");
    }
  }

  /**
   * Only tiles with kind 0 (no special) are collected: matchable ones to promote, otherwise ones
   * that are not falling. Array.random() returns null when none qualify, so callers must check for
   * null. The buffer is cleared after every pick so it can be reused.
   */
  private Gem pickRandomFreeTile(boolean promote) {
    for (int x = 0; x < 8; ++x) {
      for (int y = 0; y < 8; ++y) {
        Gem tile = this.board.cellAt(x, y).getProp();
        if (tile == null || tile.getKind() != 0) continue;
        if (promote) {
          if (!tile.isMatchable()) continue;
        } else {
          if (tile.isFalling()) continue;
        }
        this.matchBuffer.add(tile);
      }
    }
    // Array.random() picks one of the collected tiles at random.
    Gem chosen = this.matchBuffer.random();
    this.matchBuffer.clear();
    return chosen;
  }

  public void useShuffler() {
    this.shuffleBoard();
  }

  private void shuffleBoard() {
    // Works only in open play with a settled board. Each use takes one from saveState.rating.
    if (this.phase != 0 || !this.board.isIdle()) {
      return;
    }
    this.board.reshuffle();
    GameContext.saveState.rating--;
    GameContext.instance.platform.logEvent("PARAM:action:use_product:shuffler");
    GameStage.reportLevelEvent("use_shuffler");
  }

  private void hammerTile(int col, int row) {
    // Returns quickly when nothing is hit. A cell in state 0 with a matchable tile that is not
    // type 7 is shattered and flagged to drop. An empty cell in state 0 is flagged only if it has
    // frames. A cell in any other state is always flagged.
    boolean used = false;
    if (this.board.isValidCell(col, row)) {
      Cell cell = this.board.cellAt(col, row);
      Gem tile = cell.getProp();
      if (cell.getState() == 0) {
        if (tile != null) {
          // A tile of type 7 or one that is not matchable is left alone, so the tap has no effect
          // and the hammer stays armed.
          if (tile.isMatchable() && tile.getType() != 7) {
            tile.setFalling(true);
            FragmentEffects.scatterFragments(tile);
            cell.flagDrop(0.0f);
            tile.swap(null);
            used = true;
          }
        } else if (cell.getFrameCount() > 0) {
          cell.flagDrop(0.0f);
          used = true;
        }
      } else {
        cell.flagDrop(0.0f);
        used = true;
      }
    }
    if (used) {
      // The stock is decremented and the use logged only while it is above 0; once used, the
      // hammer is disarmed either way.
      if (GameContext.saveState.booksXP > 0) {
        GameContext.saveState.booksXP--;
        GameContext.instance.platform.logEvent("PARAM:action:use_product:hammer");
        GameStage.reportLevelEvent("use_hammer");
      }
      this.disarmHammer();
    }
  }

  @Override
  public void onCellTap(int col, int row) {
    // An armed hammer takes the tap in place of selection.
    if (this.isHammerArmed()) {
      this.hammerTile(col, row);
    } else {
      this.board.trySelect(col, row);
    }
  }

  @Override
  public boolean canTouchCell(int col, int row) {
    // While another stage such as the tutorial is active, only the cells that the tutorial allows
    // can be touched.
    boolean interactable = this.isActiveStage() || this.controller.getTutorialStage().canTouchCell(col, row);
    if (interactable && this.board.isValidCell(col, row)) {
      return true;
    }
    return false;
  }

  @Override
  public void onTouchRelease() {
    this.board.cancelSelection();
  }

  @Override
  public boolean canSelect(int col, int row) {
    return this.board.canSelect(col, row);
  }

  @Override
  public boolean trySwap(int fromCol, int fromRow, int toCol, int toRow) {
    boolean fromItem;
    TutorialStage tutorial;
    // When this stage is not active, the tutorial must allow both cells. An armed swapper is
    // disarmed before the board call, whatever the result, and marks the swap as an item swap.
    if (!this.isActiveStage() && (!(tutorial = this.controller.getTutorialStage()).canTouchCell(fromCol, fromRow) || !tutorial.canTouchCell(toCol, toRow))) {
      return false;
    }
    if (this.isSwapArmed()) {
      this.disarmSwapper();
      fromItem = true;
    } else {
      fromItem = false;
    }
    return this.board.trySwap(fromCol, fromRow, toCol, toRow, fromItem);
  }

  private static float getBoardY() {
    // Arcade places the board 54 units lower than the other modes: 207 minus 153. Its HUD borders
    // at 633 and 133 sit the same 54 below the classic ones at 687 and 187.
    return GameContext.saveState.isArcade() ? 153.0f : 207.0f;
  }

  private void winLevel() {
    // Records the stars and score only once, because cleared blocks repeat calls. The stars are
    // computed from the level and the final score, which includes any leftover bonus.
    if (GameLevel.cleared || !this.board.isIdle()) {
      return;
    }
    this.phase = 10;
    GameLevel.cleared = true;
    GameContext.saveState.recordResult(GameLevel.levelNumber, LevelRules.ScoreCalc.starsFor(GameLevel.levelNumber, GameLevel.score), GameLevel.score);
    this.controller.showWin();
    this.controller.maybeShowAd();
    GameStage.reportLevelEvent("win_" + LevelRules.ScoreCalc.starsFor(GameLevel.levelNumber, GameLevel.score));
  }

  private boolean handleCaptureEvent(Event event) {
    // isTurnFree() is false only while the turn lock is held. In that case every event is
    // stopped in the capture phase, so nothing reaches the board or the HUD, but the back key
    // still opens the pause screen.
    if (this.isTurnFree()) {
      return false;
    }
    if (InputUtil.isBackKey(event)) {
      SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
      this.pause();
    }
    event.stop();
    return true;
  }

  private boolean handleHudEvent(ActionEvent event) {
    // Button indexes match those passed to the HUD button constructors: 0 pause, 1 hint, 2 hyper,
    // 3 hammer, 4 shuffle, 5 swap, and 6 and 7 the help buttons.
    if (event.getTarget() instanceof RegionButton) {
      switch (((RegionButton) event.getTarget()).index) {
        case 0: {
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          this.pause();
          return true;
        }
        case 1: {
          // A hint press is used up even during the cooldown; the sound plays only when a hint is
          // shown.
          if (this.tryUseHint()) {
            SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          }
          return true;
        }
        case 2: {
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          // With no hyper stock left, the store page opens instead.
          if (GameContext.saveState.hints > 0) {
            this.activateHyper();
          } else {
            this.controller.showStore(Level.Hyper);
            GameContext.instance.platform.logEvent("PARAM:action:store:open_hyper");
          }
          return true;
        }
        case 3: {
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          this.armHammer();
          return true;
        }
        case 4: {
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          this.shuffleBoard();
          return true;
        }
        case 5: {
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          this.armSwapper();
          return true;
        }
        case 6: {
          // The arcade (6) and classic (7) help buttons both open the Hyper store page.
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          this.controller.showStore(Level.Hyper);
          return true;
        }
        case 7: {
          SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
          this.controller.showStore(Level.Hyper);
          return true;
        }
      }
    }
    // Other targets, and buttons with indexes not listed, are not handled here.
    return false;
  }

  private boolean tryUseHint() {
    return this.hintTimer.tryUseHint();
  }

  private boolean handleEscapeInput(InputEvent event) {
    // In the bubble phase the back key also pauses. This is the path taken when the turn is free
    // and the capture check let the event through.
    if (InputUtil.isBackKey(event)) {
      SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
      this.pause();
      return true;
    }
    return false;
  }

  public void addToLayer(Actor actor, int layerIndex) {
    // The actor's position is read as relative to the board. Layers sit at stage 0,0, so the board
    // offset is added. layerIndex must be 0 to 4.
    actor.translate(this.board.getX(), this.board.getY());
    this.layers[layerIndex].addActor(actor);
  }

  public Color getHudColor() {
    // These bar accessors forward to the HUD that attachHud made active, so startLevel must run
    // before any of them.
    return this.activeHud.getBarColor();
  }

  public float getHudWarningAlpha() {
    return this.activeHud.getWarningAlpha();
  }

  public float getHudBarPosition() {
    return this.activeHud.getBarPosition();
  }

  public float getHudBarY() {
    return this.activeHud.getBarY();
  }

  /**
   * The private constructor means only the nested HUDs can extend this class. Each HUD supplies
   * its header refresh and the color, alpha and position of its limit bar.
   */
  public abstract static class GameHud extends Group {
    private GameHud() {
    }

    public abstract Color getBarColor();

    public abstract float getWarningAlpha();

    public abstract void refresh();

    public abstract float getBarPosition();

    public abstract float getBarY();
  }

  /**
   * Classic layout: score header and pause button at the top, borders framing the board from 687
   * down to 187, a timer bar at the origin, and a help button with index 7.
   */
  public static class ClassicHud extends GameHud {
    private ScoreLabel header = new ScoreLabel();
    private RegionButton pauseButton;
    private AtlasImage topBorder;
    private AtlasImage bottomBorder;
    private ProgressBar timerBar;
    private RegionButton helpButton;

    public ClassicHud() {
      this.header.setPosition(10.0f, 716.0f);
      this.addActor(this.header);
      TextureAtlas gameAtlas = Assets.getBoardAtlas();
      this.pauseButton = new RegionButton(0);
      this.pauseButton.setRegionsFromAtlas(gameAtlas, "btn_pause");
      this.pauseButton.setBounds(404.0f, 720.0f, 66.0f, 66.0f);
      this.pauseButton.setHitPadding(14.0f);
      this.addActor(this.pauseButton);
      this.topBorder = new AtlasImage(gameAtlas.findRegion("border"));
      this.topBorder.setPosition(0.0f, 687.0f);
      // The borders ignore touch, so taps near the board edge reach the board.
      this.topBorder.setTouchable(Touchable.disabled);
      this.addActor(this.topBorder);
      this.bottomBorder = new AtlasImage(gameAtlas.findRegion("border"));
      this.bottomBorder.setPosition(0.0f, 187.0f);
      this.bottomBorder.setTouchable(Touchable.disabled);
      this.addActor(this.bottomBorder);
      this.timerBar = new ProgressBar();
      this.timerBar.setPosition(0.0f, 0.0f);
      this.addActor(this.timerBar);
      this.helpButton = new RegionButton(7);
      this.helpButton.setRegionsFromAtlas(gameAtlas, "btn_HelpAd");
      this.helpButton.setBounds(370.0f, 140.0f, 107.0f, 46.0f);
      this.addActor(this.helpButton);
    }

    @Override
    public Color getBarColor() {
      return this.timerBar.getBarColor();
    }

    @Override
    public float getWarningAlpha() {
      return this.timerBar.getWarningAlpha();
    }

    @Override
    public float getBarPosition() {
      return this.timerBar.getFillX();
    }

    @Override
    public float getBarY() {
      return this.timerBar.getWarningY();
    }

    @Override
    public void refresh() {
      this.header.snapToScore();
      this.timerBar.reset();
    }
  }

  /**
   * Arcade layout: the four product buttons carry indexes 2 to 5 for handleHudEvent, and their
   * highlight is the armed state of the hammer and the swapper. The moves or goal actor and the
   * limit bar fill the rest. The arcade borders stay touchable.
   */
  public static class ArcadeHud extends GameHud {
    private ScoreLabel header = new ScoreLabel(true);
    private RegionButton pauseButton;
    private AtlasImage topBorder;
    private AtlasImage bottomBorder;
    private RegionButton hintButton;
    private ProductButton hyperButton;
    private ProductButton hammerButton;
    private ProductButton shuffleButton;
    private ProductButton swapButton;
    private GoalActor movesBar;
    private LimitBar bottomBar;
    private RegionButton helpButton;

    public ArcadeHud() {
      this.header.setPosition(10.0f, 716.0f);
      this.addActor(this.header);
      TextureAtlas gameAtlas = Assets.getBoardAtlas();
      this.pauseButton = new RegionButton(0);
      this.pauseButton.setRegionsFromAtlas(gameAtlas, "arcade_pause");
      this.pauseButton.setBounds(215.0f, 727.0f, 52.0f, 50.0f);
      this.pauseButton.setHitPadding(14.0f);
      this.addActor(this.pauseButton);
      this.topBorder = new AtlasImage(gameAtlas.findRegion("border"));
      this.topBorder.setPosition(0.0f, 633.0f);
      this.addActor(this.topBorder);
      this.bottomBorder = new AtlasImage(gameAtlas.findRegion("border"));
      this.bottomBorder.setPosition(0.0f, 133.0f);
      this.addActor(this.bottomBorder);
      this.hintButton = new RegionButton(1);
      this.hintButton.setRegionsFromAtlas(gameAtlas, "btn_hint");
      this.hintButton.setBounds(163.0f, 30.0f, 154.0f, 70.0f);
      this.addActor(this.hintButton);
      this.hyperButton = new ProductButton(2, Level.Hyper);
      this.hyperButton.setPosition(12.0f, 30.0f);
      this.addActor(this.hyperButton);
      this.hammerButton = new ProductButton(3, Level.Hammer);
      this.hammerButton.setPosition(92.0f, 30.0f);
      this.addActor(this.hammerButton);
      this.shuffleButton = new ProductButton(4, Level.Shuffler);
      this.shuffleButton.setPosition(322.0f, 30.0f);
      this.addActor(this.shuffleButton);
      this.swapButton = new ProductButton(5, Level.Swapper);
      this.swapButton.setPosition(402.0f, 30.0f);
      this.addActor(this.swapButton);
      this.movesBar = new GoalActor();
      this.addActor(this.movesBar);
      this.bottomBar = new LimitBar();
      this.addActor(this.bottomBar);
      this.helpButton = new RegionButton(6);
      this.helpButton.setRegionsFromAtlas(gameAtlas, "btn_HelpAd");
      this.helpButton.setBounds(370.0f, 90.0f, 107.0f, 46.0f);
      this.addActor(this.helpButton);
    }

    @Override
    public Color getBarColor() {
      return this.bottomBar.getBlendedColor();
    }

    @Override
    public float getWarningAlpha() {
      return this.bottomBar.getAlpha();
    }

    @Override
    public float getBarPosition() {
      return this.bottomBar.getFillX();
    }

    @Override
    public float getBarY() {
      return this.bottomBar.getBarY();
    }

    @Override
    public void refresh() {
      this.header.snapToScore();
    }
  }

  /**
   * Runs once, at the start of the grow-back step of the hyper animation, while the tile is still
   * scaled to 0 and faded out. The kind therefore changes to 4 before the tile reappears.
   */
  public static class ShakeTileAction extends OnceAction {
    private ShakeTileAction() {
    }

    @Override
    public void run() {
      ((Gem) this.actor).setKind(4);
      SoundPlayer.playSound(SoundPlayer.SND_ADD_HYPER);
    }
  }

  /**
   * Last step of the hyper animation: it clears falling and unlocks the tile held by
   * activateHyper, so the tile can fall and match again.
   */
  public static class ResetTileAction extends OnceAction {
    private ResetTileAction() {
    }

    @Override
    public void run() {
      Gem tile = (Gem) this.actor;
      tile.setFalling(false);
      tile.unlock();
    }
  }
}
