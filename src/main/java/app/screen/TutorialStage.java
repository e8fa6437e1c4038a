/*
 * Runs scripted tutorial steps on a HUD stage drawn over the game stage. In arcade mode, advance
 * picks the step whose isReady matches the current level and fades the stage in. Each step dims
 * all but chosen rectangles and shows a hint dialog. Show steps then wait for a tap, while timed
 * steps re-highlight a suggested candy until cancel marks the move done. A timed step can chain to
 * a follow-up through startStep, which swaps steps between fades. The last step of a chain exits
 * through ExitAction. Input reaches this stage first and falls through to the game stage only when
 * left unhandled.
 */
package app.screen;

import app.assets.Assets;
import app.assets.TextRenderer;
import app.game.GameContext;
import app.core.GameScreen;
import app.data.GameLevel;
import app.fx.OnceAction;
import app.input.InputUtil;
import graphics.BatchClipper;
import board.Hints;
import board.Gem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class TutorialStage extends HudStage implements EventListener {
  /**
   * Rectangles in 480x800 stage coordinates that steps leave uncovered. topBounds is included by
   * every show step.
   */
  private static final Rectangle topBounds = new Rectangle(272, 732, 200, 40);
  private static final Rectangle leftBounds = new Rectangle(180, 650, 120, 66);
  private Step step;
  /**
   * Each step's setup passes the rectangles to leave open through fillRemaining.
   */
  private RectangleFiller hintBoard = new RectangleFiller(0.85F);

  public final GameScreen game;
  private DialogActor dialog;
  private TextLabel touchLabel;
  private Group hintGroup;
  private Hints hint;
  private Array<Step> steps;
  /**
   * Dialog text, indexed by the value a step passes to DialogActor.setHint. Every entry is drawn
   * as its own line, so a trailing entry still counts toward vertical centering.
   */
  private static final String[][] hintTexts = new String[][]{
          {"Hit the target scores", "before you use up all", "the moves !"},
          {"Match 3 same color", "candies in a line by", "swap !"},
          {"Match 4 candies in", "a line to create a", "lightning candy !", ""},
          {"Match candies in a \"L\"", "or \"T\" shape to make", "a fire candy !", ""},
          {"Match 5 candies in a", "row to make a ", "mystical candy !"},
          {" Match this candy with", " any other to break", " the same color candies !"},
          {"Match 4 candies in", "a line to create a", "lightning candy !", ""},
          {"Match candies in a \"L\"", "or \"T\" shape to make", "a fire candy !", ""},
          {"Swap these two candies", "to break two candy", "lines !"},
          {"Match the candies", "to remove all", "available boxes !"},
          {"Move all available", "stars to the bottom", "to win !"},
          {"Remove all boxes", "before running out all", "your time to win !"}
  };


  public TutorialStage(GameScreen gameScreen) {
    game = gameScreen;
    addListener(this);
    addActor(hintBoard);
    dialog = new DialogActor();
    addActor(dialog);
    touchLabel = new TextLabel("Touch to the screen", 22);
    addActor(touchLabel);
    hintGroup = new Group();
    // Shifts hint drawing to the grid origin that cellY uses.
    hintGroup.setPosition(0, 153);
    addActor(hintGroup);
    hint = new Hints();
    hintGroup.addActor(hint);
    // Candidates checked in this order by advance. Each matches a different level number, so at
    // most one is ready at a time.
    steps = new Array<TutorialStage.Step>();
    steps.add(new LightningStep());
    steps.add(new BoxStep());
    steps.add(new SquareStep());
    steps.add(new StarStep());
    steps.add(new LineStep());
    steps.add(new BottomStep());
  }

  private void fadeInAfter(float delay) {
    // Alpha 0 hides the stage and makes isFading block input for the whole delay before the 0.3 s
    // fade-in.
    getRoot().getColor().a = 0f;
    addAction(Actions.delay(delay, Actions.fadeIn(0.3f)));
  }

  private void fadeOutStage(boolean exit) {
    Actor root = getRoot();
    // Set just below 1 so isFading reports true at once, before the fade action has run its first
    // frame.
    root.getColor().a = 0.999f;
    addAction(exit
            ? Actions.sequence(Actions.fadeOut(0.3f), Actions.action(ExitAction.class))
            : Actions.fadeOut(0.3f));
  }

  private void showPiece(Gem gem) {
    hint.show(gem);
  }

  // The play area is the eight-row candy grid starting at y = 153.
  private static boolean isInPlayArea(float x, float y) {
    return (y >= 153)
            && (y < 633);
  }

  public static boolean isTouchInPlayArea(InputEvent event) {
    return isInPlayArea(event.getStageX(), event.getStageY());
  }

  private boolean isFading() {
    // Any alpha below 1, including the 0.999 set before fades, counts as fading.
    return getRoot().getColor().a < 1.0f;
  }

  private void startStep(Step next) {
    Actor root = getRoot();
    // Same 0.999 step as in fadeOutStage, so input stays blocked for the whole 0.8 s swap (0.3
    // out, 0.2 wait, 0.3 in).
    root.getColor().a = 0.999f;
    // Pooled action. The new step is installed and started only after the fade-out, while the
    // stage is invisible.
    RunStepAction runStep = Actions.action(RunStepAction.class);
    runStep.step = next;
    addAction(Actions.sequence(Actions.fadeOut(0.3f), runStep, Actions.delay(0.2f),
            Actions.fadeIn(0.3f)));
  }

  public static final Rectangle cellRect(int col, int row, int width, int height) {
    // Cells are 60 px and the rectangle is padded by 5 px on each side. For example, cellRect(7,
    // 1, 1, 4) gives x 415, y 208, width 70 and height 250.
    return new Rectangle(cellX(col) - 5, cellY(row) - 5, width * 60 + 10, height * 60 + 10);
  }

  public static final int cellX(int col) {
    return col * 60;
  }

  public static final int cellY(int row) {
    // Row 0 is the bottom row, starting at the grid origin y = 153.
    return row * 60 + 153;
  }

  public void advance() {
    // Cleared first, so when no step matches or the game is not in arcade mode, handle ignores
    // input and canTouchCell allows every cell.
    step = null;
    if (GameContext.saveState.isArcade()) {
      Iterator<Step> iterator = steps.iterator();

      while (iterator.hasNext()) {
        Step candidate = iterator.next();
        if (candidate.isReady()) {
          // Only the first ready step runs, and the game screen switches to its tutorial view
          // before the step starts.
          game.showTutorial();
          step = candidate;
          candidate.start();
          fadeInAfter(2.7f);
          break;
        }
      }
    }
  }

  public void cancelStep() {
    // Timed steps mark themselves finished, FireCandyStep and LineOfThreeStep fade out and exit at
    // once, and show steps do nothing.
    if (step != null)
      step.cancel();
  }

  public void act(float delta) {
    super.act(delta);
    if (step != null)
      step.act(delta);
  }

  public boolean handle(Event event) {
    // Returning true consumes the event, so nothing reaches the game stage while the tutorial
    // fades.
    if (isFading())
      return true;
    // Only input events go to the step, and other events are left unhandled.
    if (step != null && event instanceof InputEvent)
      return step.handleInput((InputEvent) event);
    return false;
  }

  public boolean keyDown(int keyCode) {
    // Each input method offers the event to this stage first and forwards it to the game stage
    // only when this stage leaves it unhandled.
    return super.keyDown(keyCode) || game.getGameStage().keyDown(keyCode);
  }

  public boolean keyTyped(char character) {
    return super.keyTyped(character) || game.getGameStage().keyTyped(character);
  }

  public boolean keyUp(int keyCode) {
    return super.keyUp(keyCode) || game.getGameStage().keyUp(keyCode);
  }

  public boolean mouseMoved(int screenX, int screenY) {
    return super.mouseMoved(screenX, screenY) || game.getGameStage().mouseMoved(screenX, screenY);
  }

  public boolean scrolled(int amount) {
    return super.scrolled(amount) || game.getGameStage().scrolled(amount);
  }

  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    return super.touchDown(screenX, screenY, pointer, button)
            || game.getGameStage().touchDown(screenX, screenY, pointer, button);
  }

  public boolean touchDragged(int screenX, int screenY, int pointer) {
    return super.touchDragged(screenX, screenY, pointer)
            || game.getGameStage().touchDragged(screenX, screenY, pointer);
  }

  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    return super.touchUp(screenX, screenY, pointer, button)
            || game.getGameStage().touchUp(screenX, screenY, pointer, button);
  }

  public boolean canTouchCell(int col, int row) {
    // With no active step every cell is touchable; otherwise the step decides. For example,
    // BoxStep allows only (2, 3) and (3, 3).
    return step == null || step.acceptsTouch(col, row);
  }

  public static class DialogActor extends Actor {
    private int hintIndex;
    private NinePatch background;

    public DialogActor() {
      background = new NinePatch(Assets.getIconAtlas().findRegion("dialog"), 24, 24, 24, 24);
    }

    public void setHint(int hint) {
      hintIndex = hint;
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
      BatchClipper.begin(batch);
      Color color = getColor();
      batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
      float x = getX();
      float y = getY();
      // The dialog is always 296 x 144 px, whatever the text length.
      background.draw(batch, x, y, 296, 144);
      String[] text = hintTexts[hintIndex];
      int lines = text.length;
      float maxWidth = 0;
      int index = 0;

      for (String s : text) {
        maxWidth = Math.max(TextRenderer.measureWidth(s, 14), maxWidth);
      }

      // Center the text block inside the dialog.
      x += (296 - maxWidth) / 2f;
      // The block height is 14 px per line plus 6 px gaps. For three lines that is 3*14 + 2*6 =
      // 54, so the text starts (144 - 54) / 2 = 45 px up.
      y += (144 - (lines * 14 + (lines - 1) * 6)) / 2f;

      while (index < lines) {
        // Lines are 20 px apart and drawn top-down, so index 0 gets the highest y.
        TextRenderer.drawText(batch, text[index], x, y + (lines - index - 1) * 20, 14);
        ++index;
      }

      BatchClipper.end(batch);
    }
  }

  /**
   * start() runs when a step becomes active, act every frame, and handleInput for each input
   * event while not fading; what cancel() does depends on the step.
   */
  public interface Step {

    void act(float delta);

    boolean handleInput(InputEvent event);

    /**
     * Backs canTouchCell, and false keeps that cell from being touched.
     */
    boolean acceptsTouch(int col, int row);

    /**
     * Checked by advance to pick the step for the current level.
     */
    boolean isReady();

    void cancel();

    void start();
  }

  private class LightningStep extends TimedStep {
    private final Rectangle[] areas;
    private final int[][] sequences;

    private LightningStep() {
      // Column 7, rows 1 to 4, stays lit, and the same rectangle is listed twice.
      areas = new Rectangle[]{cellRect(7, 1, 1, 4), cellRect(7, 1, 1, 4)};
      // Handed as they are to the board's setPieces to lay out a scripted board for this lesson.
      sequences = new int[][]{{3, 0, 2, 1, 3, 3}, {2, 4, 0, 0, 4, 3, 2},
              {3, 4, 2, 3, 4, 4, 1}, {4, 1, 3, 0, 3, 0, 3}, {4, 1, 2, 4, 1, 0},
              {0, 0, 4, 1, 0, 3}, {1, 3, 3, 4, 4, 1}, {0, 0, 3, 0, 2, 2}};
    }

    public boolean acceptsTouch(int col, int row) {
      return true;
    }

    public boolean isReady() {
      return GameLevel.levelNumber == 1;
    }

    public Gem findGem() {
      return GameStage.getInstance().getBoard().cellAt(7, 3).getProp();
    }

    public void setup() {
      // Resolves to TimedStep's own step field, not the stage's. The follow-up is created once and
      // reused if this step restarts.
      if (step == null)
        step = new FirstHintStep();
      hintBoard.fillRemaining(areas);
      dialog.setPosition(100, cellY(4));
      dialog.setHint(1);
      GameStage.getInstance().getBoard().setPieces(sequences);
    }
  }

  private class BoxStep extends TimedStep {
    private final Rectangle[] areas;
    private final int[][] sequences;

    private BoxStep() {
      areas = new Rectangle[]{cellRect(3, 1, 1, 5), cellRect(2, 3, 1, 1)};
      sequences = new int[][]{null, {1, 3, 1, 2, 4, 2}, {2, 1, 3, 1, 2, 0},
              {3, 3, 2, 3, 3, 1, 2, 3, 1, 4}, {1, 4, 1, 4, 4, 2}, {1, 0, 2, 3, 3, 2},
              {0, 1, 4, 1, 2, 1}, null};
    }

    public boolean acceptsTouch(int col, int row) {
      // Only cells (2, 3) and (3, 3) accept touches, both inside the lit areas.
      return (col == 2 || col == 3) && row == 3;
    }

    public boolean isReady() {
      return GameLevel.levelNumber == 3;
    }

    public Gem findGem() {
      return GameStage.getInstance().getBoard().cellAt(2, 3).getProp();
    }

    public void setup() {
      if (step == null)
        step = new LineOfThreeStep();
      hintBoard.fillRemaining(areas);
      // cellY(6) + 32 = 545, which puts the dialog above the lit column, whose top is y 518.
      dialog.setPosition(152, cellY(6) + 32);
      dialog.setHint(4);
      GameStage.getInstance().getBoard().setPieces(sequences);
    }
  }

  private class SquareStep extends TimedStep {
    private final Rectangle[] areas;
    private final int[][] sequences;

    private SquareStep() {
      areas = new Rectangle[]{cellRect(1, 2, 4, 1), cellRect(3, 3, 1, 1)};
      sequences = new int[][]{{4, 2, 4, 2, 0, 1},
              {3, 4, 0, 2, 4, 3, 3, 0, 1}, {2, 1, 0, 3, 2, 2, 4, 3},
              {2, 4, 2, 0, 4, 0, 2, 0}, {0, 1, 0, 2, 1, 1, 3, 4, 1, 0},
              {2, 3, 1, 3, 0, 2, 2, 3}, {1, 2, 1, 0, 3, 0, 3, 4, 0},
              {0, 2, 2, 4, 0, 2}};
    }

    public boolean acceptsTouch(int col, int row) {
      return (col >= 1 && col <= 3 && row == 2) || (col == 3 && row == 3);
    }

    public boolean isReady() {
      return GameLevel.levelNumber == 2;
    }

    public Gem findGem() {
      return GameStage.getInstance().getBoard().cellAt(3, 3).getProp();
    }

    public void setup() {
      if (step == null)
        step = new TShapeStep();
      hintBoard.fillRemaining(areas);
      dialog.setPosition(152, cellY(4) + 32);
      dialog.setHint(6);
      GameStage.getInstance().getBoard().setPieces(sequences);
    }
  }

  private class StarStep extends ShowStep {
    private final Rectangle[] areas;

    private StarStep() {
      // Leaves the top bar and a 4 x 4 block starting at cell (2, 2) uncovered.
      areas = new Rectangle[]{topBounds, cellRect(2, 2, 4, 4)};
    }

    public boolean isReady() {
      return GameLevel.levelNumber == 4;
    }

    public void setup() {
      hintBoard.fillRemaining(areas);
      dialog.setPosition(152, cellY(6) + 32);
      dialog.setHint(9);
      touchLabel.setY(200);
      scheduleHint(2.7f);
    }
  }

  private class LineStep extends ShowStep {
    private final Rectangle[] areas;

    private LineStep() {
      // The third rectangle is a 360 x 40 strip from column 1, spanning y 123 to 163 across the
      // grid's bottom edge.
      areas = new Rectangle[]{topBounds, cellRect(2, 7, 1, 1), new Rectangle(cellX(1), cellY(0) - 30, 360, 40)};
    }

    public boolean isReady() {
      return GameLevel.levelNumber == 10;
    }

    public void setup() {
      hintBoard.fillRemaining(areas);
      dialog.setPosition(152, cellY(3) + 32);
      dialog.setHint(10);
      touchLabel.setY(240);
      scheduleHint(2.7f);
    }
  }

  private class BottomStep extends ShowStep {
    private final Rectangle[] areas;

    private BottomStep() {
      // bannerBounds is declared at the end of the class, but as a static field it is set before
      // any instance is built.
      areas = new Rectangle[]{bannerBounds, topBounds};
    }

    public boolean isReady() {
      return GameLevel.levelNumber == 19;
    }

    public void setup() {
      hintBoard.fillRemaining(areas);
      dialog.setPosition(152, dialogY);
      dialog.setHint(11);
      touchLabel.setY(240);
      scheduleHint(2.7f);
    }
  }

  public static class ExitAction extends OnceAction {

    private ExitAction() {
    }

    public void run() {
      // The action was added through the stage's addAction, so its actor belongs to this stage and
      // the cast holds.
      TutorialStage stage = (TutorialStage) actor.getStage();
      // Clearing the step first stops act and handleInput from reaching a finished step.
      stage.step = null;
      stage.game.showGame();
    }
  }

  public static class RunStepAction extends OnceAction {
    /**
     * Set by startStep right after the action is taken from the pool.
     */
    public Step step;

    private RunStepAction() {
    }

    public void run() {
      ((TutorialStage) actor.getStage()).step = step;
      // start resets the step's state and runs its setup, laying out the dim mask and dialog while
      // the stage is invisible.
      step.start();
    }

    public void reset() {
      super.reset();
      // Clearing the step on reset keeps a pooled action from holding on to an old step.
      step = null;
    }
  }

  private class FireCandyStep extends TimedStep {
    private final Rectangle[] areas;

    private FireCandyStep() {
      areas = new Rectangle[]{cellRect(3, 2, 2, 1)};
    }

    public boolean acceptsTouch(int col, int row) {
      return (col == 3 || col == 4) && row == 2;
    }

    public void cancel() {
      // As the last move of its chain, cancelling exits the tutorial right away instead of waiting
      // for the board to go idle.
      fadeOutStage(true);
    }

    public Gem findGem() {
      return GameStage.getInstance().getBoard().cellAt(3, 2).getProp();
    }

    public void setup() {
      hintBoard.fillRemaining(areas);
      dialog.setPosition(152, cellY(3) + 32);
      dialog.setHint(8);
    }
  }

  private class TShapeStep extends TimedStep {
    private final Rectangle[] areas;

    private TShapeStep() {
      areas = new Rectangle[]{cellRect(4, 1, 1, 4), cellRect(5, 2, 2, 1)};
    }

    public boolean acceptsTouch(int col, int row) {
      return col == 4 && (row == 1 || row == 2);
    }

    public Gem findGem() {
      return GameStage.getInstance().getBoard().cellAt(4, 1).getProp();
    }

    public void setup() {
      if (step == null)
        step = new FireCandyStep();
      hintBoard.fillRemaining(areas);
      dialog.setPosition(32, cellY(5) + 32);
      dialog.setHint(7);
    }
  }

  private class LineOfThreeStep extends TimedStep {
    private final Rectangle[] areas;

    private LineOfThreeStep() {
      areas = new Rectangle[]{cellRect(3, 1, 2, 1)};
    }

    public boolean acceptsTouch(int col, int row) {
      return (col == 3 || col == 4) && row == 1;
    }

    public void cancel() {
      // Ends the level-3 chain of BoxStep then LineOfThreeStep by exiting as soon as it is
      // cancelled.
      fadeOutStage(true);
    }

    public Gem findGem() {
      return GameStage.getInstance().getBoard().cellAt(3, 1).getProp();
    }

    public void setup() {
      hintBoard.fillRemaining(areas);
      dialog.setPosition(152, cellY(3) + 32);
      dialog.setHint(5);
    }
  }

  private class FirstHintStep extends ShowStep {
    private final Rectangle[] areas;

    private FirstHintStep() {
      // Follows LightningStep on level 1 and has no isReady of its own, so advance never picks it
      // directly.
      areas = new Rectangle[]{leftBounds, topBounds};
    }

    public void setup() {
      hintBoard.fillRemaining(areas);
      dialog.setPosition(100, cellY(4));
      dialog.setHint(0);
      touchLabel.setY(320);
      // With zero delay, the prompt starts pulsing 1.5 s after setup.
      scheduleHint(0f);
    }
  }

  private abstract class TimedStep extends BaseStep {
    /**
     * Counts down to the next candy highlight. Starting at 0 makes the first highlight appear on
     * the first frame that is not fading.
     */
    private float timer;
    /**
     * Follow-up step, set by subclasses' setup. Inside every TimedStep it hides the stage's own
     * step field.
     */
    protected Step step;
    private boolean finished;
    private boolean exiting;

    private TimedStep() {
    }

    public void act(float delta) {
      // Re-highlight the suggested candy every five seconds.
      if (!isFading() && !finished && (timer -= delta) < 0) {
        timer = 5;
        Gem gem = findGem();
        // Skipped when the cell is empty or its candy cannot be matched, but the timer still
        // restarts at 5.
        if (gem != null && gem.isMatchable())
          showPiece(gem);
      }
      // Waits for the board to settle after the move; exiting makes the transition start only
      // once, although act keeps running.
      if (finished && !exiting && GameStage.getInstance().getBoard().isIdle()) {
        exiting = true;
        if (step != null)
          startStep(step);
        else
          finish();
      }
    }

    public boolean handleInput(InputEvent event) {
      switch (event.getType()) {
        case touchDown:
          // Touches outside the eight-row grid are consumed. Touches inside are left unhandled so
          // they fall through to the game stage.
          return !isTouchInPlayArea(event);
        default:
          return false;
      }
    }

    public void cancel() {
      // Only marks the step finished; act moves on once the board is idle.
      finished = true;
    }

    public abstract Gem findGem();

    public abstract void setup();

    public final void start() {
      finished = false;
      exiting = false;
      // start is final, so every start or restart clears these values before the subclass's setup
      // runs.
      timer = 0;
      // The tap prompt is used only by show steps, so it is hidden and its pulsing actions are
      // dropped.
      touchLabel.setVisible(false);
      touchLabel.clearActions();
      setup();
    }
  }

  private abstract class ShowStep extends BaseStep {
    private ShowStep() {
    }

    public boolean handleInput(InputEvent event) {
      // Releasing a touch anywhere, or pressing the back key, ends the step. Every input returns
      // true, so none reaches the game board.
      if (InputUtil.isBackKey(event) || event.getType() == InputEvent.Type.touchUp) {
        finish();
      }
      return true;
    }

    public boolean acceptsTouch(int col, int row) {
      return true;
    }

    public void cancel() {
    }

    public abstract void setup();

    public final void scheduleHint(float delay) {
      touchLabel.getColor().a = 0f;
      // After delay + 1.5 s the prompt pulses forever: 1.2 s in, 0.3 s hold, 1.2 s out and 0.6 s
      // pause, a 3.3 s cycle.
      touchLabel.addAction(Actions.delay(delay + 1.5F,
              Actions.repeat(-1, Actions.sequence(Actions.fadeIn(1.2F, Interpolation.sine),
                      Actions.delay(0.3F), Actions.fadeOut(1.2F, Interpolation.sine), Actions.delay(0.6F)))));
    }

    public final void start() {
      touchLabel.setVisible(true);
      // Every show step's setup then calls setY, so only x = 76 stays in effect.
      touchLabel.setPosition(36 + 40, 87 + 43);
      touchLabel.clearActions();
      setup();
    }
  }

  private abstract class BaseStep implements TutorialStage.Step {
    public boolean isReady() {
      // Defaulting to false keeps follow-up steps such as FirstHintStep and TShapeStep out of
      // advance's selection.
      return false;
    }

    /**
     * Timed steps override this, and show steps keep the no-op.
     */
    public void act(float delta) {
    }

    public void finish() {
      // Fades out and then exits through ExitAction. Used by show steps on tap and by a timed step
      // that has no follow-up.
      fadeOutStage(true);
    }
  }

  /**
   * A full-width 56 px band from y 650 to 706, left lit by BottomStep.
   */
  private static final Rectangle bannerBounds = new Rectangle(0, 650, 480, 56);
  /**
   * cellY(8) - 32 - 144 = 633 - 176 = 457, so the top edge of the 144 px dialog sits 32 px below
   * the top of the grid.
   */
  private static final int dialogY = cellY(8) - 32 - 144;
}
