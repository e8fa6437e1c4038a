/*
 * Plays an explosion on a gem, then clears nearby gems through a one-shot action on the board.
 * explode spawns the animation below the gem's centre, attaches a pooled ExplosionAction holding
 * the gem, and plays the sound. When the action runs, it knocks out eligible gems in the gem's
 * column and its neighbours, flags a 3 x 3 drop area clamped to the 8 x 8 board, and bounces the
 * columns. ExplosionAssets builds the animation lazily and drops it on release, so the next call
 * rebuilds it from the current atlas.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.assets.Assets;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import app.fx.OnceAction;
import board.Board;
import board.Cell;
import board.GameBoard;
import board.Gem;
import effects.AnimationEffect;
import game.board.SwapAnimation;

public class ExplosionEffect {
   public static void explode(Gem gem) {
      Animation animation = ExplosionEffect.ExplosionAssets.getAnimation();
      float x = gem.getCenterX();
      float y = gem.getCenterY() - 58.5F;
      AnimationEffect.spawn(animation, 0.8F, x, y, 0.0F);
      ExplosionEffect.ExplosionAction action = Actions.action(ExplosionEffect.ExplosionAction.class);
      action.tile = gem;
      gem.getBoard().addAction(action);
      SoundPlayer.playSound(SoundPlayer.SND_EFFECT_CRACKER);
   }

   public static class ExplosionAssets implements Releasable {
      private static Animation animation;

      static {
         // Registering in the static initialiser hooks release into asset reloading as soon as the
         // class is first used.
         Assets.addListener(new ExplosionEffect.ExplosionAssets());
      }

      private ExplosionAssets() {
      }

      public static Animation getAnimation() {
         if (animation == null) {
            animation = new Animation(0.05F, Assets.getEffectAtlas().findRegions("explosion"));
         }

         return animation;
      }

      public void release() {
         animation = null;
      }
   }

   public static class ExplosionAction extends OnceAction {
      Gem tile;

      private ExplosionAction() {
      }

      private void explodeColumn(int column) {
         // The window is 180 pixels tall and half-open: a tile at y 200 reaches gems whose y runs
         // from 110 up to, but not including, 290.
         float minY = this.tile.getY() - 90.0F;
         float maxY = this.tile.getY() + 90.0F;
         GameBoard board = (GameBoard)this.actor;

         for(int row = 0; row < 8; ++row) {
            Cell cell = board.cellAt(column, row);
            Gem gem = cell.getProp();
            if (gem != null && !gem.isFalling() && !gem.isSpecial()) {
               float y;
               // Marked gems, such as the pair inside a SwapAnimation, are judged by their cell's
               // y rather than by their drawn position.
               if (gem.isMarked()) {
                  y = gem.getCell().getY();
               } else {
                  y = gem.getY();
               }

               if (y >= minY && y < maxY) {
                  SwapAnimation swap = gem.pair;
                  // The exploding gem's own swap is left running; any other swap this gem belongs
                  // to is cancelled first, so its actions stop moving the gem.
                  if (swap != null && swap != this.tile.pair) {
                     swap.cancel();
                  }

                  gem.setFalling(true);
                  gem.scheduleHide(0.1F, 20);
                  gem.lockFor(0.25F);
                  gem.scheduleSwap(0.1F, this.tile);
               }
            }
         }

      }

      private void flagDropArea() {
         int column = Board.xToCol(this.tile.getCenterX());
         int row = Board.yToRow(this.tile.getCenterY());
         int fromColumn = Math.max(column - 1, 0);
         int toColumn = Math.min(column + 1, 7);
         int fromRow = Math.max(row - 1, 0);
         int toRow = Math.min(row + 1, 7);
         GameBoard board = (GameBoard)this.actor;

         for(int x = fromColumn; x <= toColumn; ++x) {
            for(int y = fromRow; y <= toRow; ++y) {
               Cell cell = board.cellAt(x, y);
               cell.flagDrop(0.4F);
            }
         }

      }

      private void explodeAround() {
         this.tile.lockFor(0.25F);
         int column = Board.xToCol(this.tile.getCenterX());
         this.explodeColumn(column);
         // Neighbour columns are visited only when they exist, so an explosion in column 0 covers
         // columns 0 and 1.
         if (column > 0) {
            this.explodeColumn(column - 1);
         }

         if (column + 1 < 8) {
            this.explodeColumn(column + 1);
         }

      }

      public void run() {
         this.explodeAround();
         this.flagDropArea();
         ((GameBoard)this.actor).bounceColumns(this.tile.getCenterX(), this.tile.getCenterY());
      }

      public void reset() {
         super.reset();
         this.tile = null;
      }
   }
}
