/*
 * Shows the win screen: a dimmed backdrop, a framed panel, a score that counts up, up to three
 * animated stars and continue, restart and menu buttons, plus a rating prompt window. revealStars
 * has to run before the score is drawn, since ScoreLabel draw reads the action that animateScore
 * creates. revealStars also resets the clock that act uses to open the rating prompt 2.5 s later
 * within certain level ranges. Button presses arrive as ActionEvents dispatched on the button
 * index, and the back key dismisses the popup.
 */
package app.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.IntAction;

import app.assets.Assets;
import app.assets.DigitFont;
import app.assets.SoundPlayer;
import app.core.GameScreen;
import app.data.GameLevel;
import app.fx.SoundAction;
import app.game.GameContext;
import app.input.InputUtil;
import app.ui.AtlasImage;
import app.ui.LabelButton;
import app.ui.RegionButton;
import game.board.LevelRules;

public class WinDialog extends HudStage implements EventListener, DialogWindow.DialogCallback {

    public final GameScreen game;

    /**
     * Draws the score icon and the current value of its counting action beside it.
     */
    public static class ScoreLabel extends Actor {
        private TextureRegion scoreIcon;
        private IntAction scoreAction;

        public ScoreLabel() {
            this.scoreIcon = Assets.getIconAtlas().findRegion("score");
        }

        /**
         * Actions from Actions.action are pooled and detach from their actor when they finish, so
         * the old one is removed only while it still belongs to this label. The new one counts
         * from 0 to the saved score over 0.7 s, easing out.
         */
        public void animateScore() {
            if (this.scoreAction != null && this.scoreAction.getActor() == this) {
                removeAction(this.scoreAction);
            }
            this.scoreAction = Actions.action(IntAction.class);
            this.scoreAction.setStart(0);
            this.scoreAction.setEnd(GameContext.saveState.getScore());
            this.scoreAction.setDuration(0.7f);
            this.scoreAction.setInterpolation(Interpolation.sineOut);
            addAction(this.scoreAction);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            batch.draw(this.scoreIcon, getX() + 124, getY());
            DigitFont.drawLeft(batch, String.valueOf(this.scoreAction.getValue()), getX() + 250, getY() + 4, 22.0f);
        }
    }

    private LabelButton continueButton;
    
    /**
     * Seconds since revealStars; act stops adding to it once it reaches 2.5.
     */
    private float elapsed;
    private LabelButton menuButton;
    private LabelButton restartButton;

    /**
     * Star layout: the middle star sits 13 px higher and is upright, and the side stars tilt by 15
     * degrees either way.
     */
    private static final float[] starXs = new float[]{104, 199, 295};
    private static final float[] starYs = new float[]{134, 121, 134};
    private static final float[] starRotations = new float[]{-15, 0, 15};
    private Dimmer dimmer = new Dimmer(0.7f);
    private DialogWindow panel;
    private AtlasImage[] stars;
    private ScoreLabel scoreLabel;

    public WinDialog(GameScreen game) {
        this.game = game;

        addListener(this);
        addActor(this.dimmer);
        TextureAtlas atlas = Assets.getIconAtlas();
        Actor frameLeft = new AtlasImage(atlas, "win_frame_left");
        frameLeft.setBounds(83, 225, 22, 327);
        addActor(frameLeft);
        Actor frameRight = new AtlasImage(atlas, "win_frame_right");
        frameRight.setBounds(375, 225, 22, 327);
        addActor(frameRight);
        Actor frameTop = new AtlasImage(atlas, "win_frame_top");
        frameTop.setBounds(83, 552, 314, 162);
        addActor(frameTop);
        Actor frameBottom = new AtlasImage(atlas, "win_frame_bottom");
        frameBottom.setBounds(83, 109, 314,116);
        addActor(frameBottom);
        this.scoreLabel = new ScoreLabel();
        // With buttonY, the menu button is at 240, restart at 320, continue at 400 and the score
        // label at 480 + 10 = 490.
        this.scoreLabel.setY(buttonY(3) + 10);
        addActor(this.scoreLabel);
        this.continueButton = ButtonFactory.createLabelButtonAt(12288, "continue", buttonY(2));
        addActor(this.continueButton);
        this.restartButton = ButtonFactory.createLabelButtonAt(12289, "restart", buttonY(1));
        addActor(this.restartButton);
        this.menuButton = ButtonFactory.createLabelButtonAt(12290, "menu", buttonY(0));
        addActor(this.menuButton);
        TextureAtlas.AtlasRegion starRegion = atlas.findRegion("win_star");
        this.stars = new AtlasImage[3];
        for (int i = 0; i < 3; i++) {
            AtlasImage star = new AtlasImage(starRegion, false);
            star.setSize(90, 88);
            star.setOrigin(45, 41);
            star.setRotation(starRotations[i]);
            star.setPosition(starXs[i], starYs[i]);
            this.stars[i] = star;
            addActor(star);
        }
        // The rating prompt is built once here and opened only from act.
        this.panel = new DialogWindow();
        addActor(this.panel);
        this.panel.setOverlayAlpha(Assets.fadeSmall);
        this.panel.addMessage(TextLabel.create("Love Candy Deluxe ?",  20.0f, 6, 88));
        this.panel.addMessage(TextLabel.create("Please rate us 5 stars",  14.0f, 43, 60));
        this.panel.addMessage(TextLabel.create("on the Google Play.",  14.0f, 43, 32));
        Actor ratingStars = new AtlasImage(Assets.getIconAtlas(), "rate_5_stars");
        ratingStars.setPosition(55, -22);
        this.panel.addMessage(ratingStars);
        this.panel.addButton("Rate");
        this.panel.addButton("Later");
        this.panel.setCallback(this);
    }

    /**
     * Rows are 80 px apart starting at 240; for example, index 2 gives 2 * 80 + 240 = 400.
     */
    private static int buttonY(int index) {
        return (index * 80) + 240;
    }

    /**
     * Restores the backdrop to 0.7 dimming, while show switches it to Assets.fadeSmall.
     */
    @Override
    public void hide() {
        this.dimmer.setDimAlpha(0.7f);
    }

    @Override
    public boolean handle(Event event) {
        if (event instanceof ActionEvent) {
            return handleGameEvent((ActionEvent) event);
        }
        if (event instanceof InputEvent) {
            return handleBack((InputEvent) event);
        }
        return false;
    }

    private boolean handleBack(InputEvent input) {
        if (!InputUtil.isBackKey(input)) {
            return false;
        }
        SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
        this.game.dismissPopup();
        return true;
    }

    /**
     * Only RegionButton targets are handled, and they play a click before the index is checked.
     * Continue loads the next level in Arcade mode while the level number is below 310, so level
     * 309 goes to 310, and from 310 it returns to the reset screen.
     */
    private boolean handleGameEvent(ActionEvent event) {
        if (!(event.getTarget() instanceof RegionButton)) {
            return false;
        }
        SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
        switch (((RegionButton) event.getTarget()).index) {
            case 12288:
                if (GameLevel.levelNumber < 310) {
                    GameLevel.loadLevel(GameLevel.levelNumber + 1);
                    this.game.getGameStage().startLevel(LevelRules.GameMode.Arcade, true);
                } else {
                    this.game.resetScreen();
                }
                return true;
            case 12289:
                this.game.getGameStage().restartLevel();
                return true;
            case 12290:
                this.game.resetScreen();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Index 0 is the first button added, "Rate". Setting musicFlag stops act from opening the
     * prompt again, while "Later" leaves it unset, so a later level range can prompt again.
     */
    @Override
    public void onSelect(int buttonIndex) {
        if(buttonIndex == 0) {
            GameContext.saveState.musicFlag = true;
            GameContext.instance.platform.requestRating();
        }
    }





    /**
     * All three stars are first hidden, cleared, scaled to 8 and made transparent, so stars from
     * an earlier win never linger. Only the first earnedStars stars then animate, starting after
     * 0.3, 0.85 and 1.4 s: each fades in over 0.08 s while shrinking to normal size over 0.35 s,
     * then plays the star sound.
     */
    public void revealStars() {
        this.scoreLabel.animateScore();
        for(int idx = 0; idx < 3; ++idx) {
            Actor starActor = this.stars[idx];
            starActor.setVisible(false);
            starActor.clearActions();
            starActor.setScale(8.0f);
            starActor.getColor().a = 0.0F;
        }
        int earnedStars = LevelRules.ScoreCalc.starsFor(GameLevel.levelNumber, GameLevel.score);
        for(int idx = 0; idx < earnedStars; ++idx) {
            Actor starActor = this.stars[idx];
            float spawnDelay = 0.3F + 0.55F * idx;
            starActor.addAction(
            Actions.sequence(
            Actions.delay(spawnDelay),
            Actions.visible(true),
            Actions.parallel(
            Actions.fadeIn(0.08F, Interpolation.sineIn),
            Actions.scaleTo(1.0F, 1.0F, 0.35F, Interpolation.sineIn)),
            SoundAction.soundAction(SoundPlayer.SND_STARS_APPEAR)));
        }
        SoundPlayer.playMusic(SoundPlayer.MUS_WIN);
        SoundPlayer.playSound(SoundPlayer.SND_SCORE_APPEAR);
        // Restarts the clock act uses to time the rating prompt.
        this.elapsed = 0.0F;
    }

    @Override
    public void show() {
        this.dimmer.setDimAlpha(Assets.fadeSmall);
    }

    /**
     * The prompt check runs only on the frame that first brings elapsed to 2.5 s or more, for
     * example 2.49 + 0.02 = 2.51. Levels 20 to 25, 60 to 65 and 110 to 115 each have their own
     * save flag, so each range opens the prompt at most once, and none do after "Rate".
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if(this.elapsed < 2.5F) {
            this.elapsed += delta;
            if(!GameContext.saveState.musicFlag && (this.elapsed >= 2.5F)) {
                int level = GameLevel.levelNumber;
                if (!GameContext.saveState.arcadeDone && level >= 20 && level <= 25) {
                    GameContext.saveState.arcadeDone = true;
                    this.panel.open();
                } else if (!GameContext.saveState.arcadeFlag && level >= 60 && level <= 65) {
                    GameContext.saveState.arcadeFlag = true;
                    this.panel.open();
                } else if (!GameContext.saveState.unlocked && level >= 110 && level <= 115) {
                    GameContext.saveState.unlocked = true;
                    this.panel.open();
                }
            }
        }
    }

}
