/*
 * Sends a spinning clock particle from a gem to the HUD bar and grants a bonus when it lands.
 * spawn takes a pooled ClockParticle, and its init queues three steps in order: the flight, a
 * ClockTickAction, then removal. The tick reads the save state's mode to decide what to add. In
 * arcade mode, a level that has already failed gets neither the particle nor the bonus.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.game.GameContext;
import app.data.GameLevel;
import app.data.SaveState;
import app.fx.OnceAction;
import app.fx.RemoveActorAction;
import app.screen.GameStage;
import app.ui.AtlasImage;
import board.Gem;
import game.board.LevelRules;

public class ClockEffects {
   public static void spawn(Gem gem) {
      if (!GameContext.saveState.isArcade() || !GameLevel.failed) {
         float centerX = gem.getCenterX();
         float centerY = gem.getCenterY();
         ClockEffects.ClockParticle particle = Pools.obtain(ClockEffects.ClockParticle.class);
         particle.init(centerX, centerY);
         GameStage.getInstance().addToLayer(particle, 2);
         SoundPlayer.playSound(SoundPlayer.SND_EFFECT_CLOCK);
      }
   }

   public static class ClockParticle extends AtlasImage implements Pool.Poolable {
      private ClockParticle() {
      }

      public void init(float centerX, float centerY) {
         // Offsets by half the 36-pixel size so the particle is centred on the gem, and the 18,18
         // origin makes it spin about its centre.
         this.setPosition(centerX - 18.0F, centerY - 18.0F);
         this.setSize(36.0F, 36.0F);
         this.setOrigin(18.0F, 18.0F);
         this.setFlip(false);
         this.setRegion(Assets.getEffectAtlas().findRegion("clock_particle"));
         // The move and the 480-degree spin run together for 0.7 seconds; the tick fires only
         // after both end, and removal comes last.
         this.addAction(
            Actions.sequence(
               Actions.parallel(
                  Actions.moveTo(
                     GameStage.getInstance().getHudBarPosition() - 18.0F, GameStage.getInstance().getHudBarY() - 18.0F, 0.7F, Interpolation.sine
                  ),
                  Actions.rotateBy(480.0F, 0.7F)
               ),
               Actions.action(ClockEffects.ClockTickAction.class),
               RemoveActorAction.obtain()
            )
         );
      }

      public void draw(SpriteBatch batch, float parentAlpha) {
         // The colour is reapplied every frame, so the particle follows HUD colour changes while
         // it flies.
         this.setColor(GameStage.getInstance().getHudColor());
         super.draw(batch, parentAlpha);
      }

      public void reset() {
         this.setRegion(null);
      }
   }

   public static class ClockTickAction extends OnceAction {
      private ClockTickAction() {
      }

      public void run() {
         switch(GameContext.saveState.getMode()) {
            case Arcade:
               if (!GameLevel.failed) {
                  // Adds five seconds, capped at timeLimit: with 58 seconds left of a 60-second
                  // limit, the result is 60, not 63.
                  GameLevel.timeLeft += 5.0F;
                  if (GameLevel.timeLeft > GameLevel.timeLimit) {
                     GameLevel.timeLeft = GameLevel.timeLimit;
                  }
               }
               break;
            case Time:
               SaveState.PackRecord progress = GameContext.saveState.timeRecord;
               // Adds a fifth of the pack budget and truncates the sum: turn 10 with budget 33
               // gives (int)(10 + 6.6) = 16.
               progress.turn = (int)(progress.turn + LevelRules.TimeRules.budgetOf(progress.pack) * 0.2F);
         }

      }
   }
}
