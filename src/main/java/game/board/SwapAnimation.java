/*
 * Animates the swap of two gems and settles the outcome. start first tries a merge. Otherwise a
 * pooled SwapAnimation locks both gems, exchanges their cells immediately, animates them across,
 * and then checks whether the swap caused a fall. Without a fall, a normal swap animates back and
 * frees itself. An item swap, or a swap that caused a fall, unlocks the gems and reports the
 * result to the stage. cancel stops either phase from outside and snaps both gems onto their
 * cells.
 */
package game.board;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import app.screen.GameStage;
import board.Cell;
import board.Gem;

public class SwapAnimation implements Pool.Poolable {
   private Gem first;
   private Action firstAction;
   private Gem second;
   private Action secondAction;
   private boolean fromItem;
   /**
    * These three actions are created once per instance and survive pooling; each one calls back
    * into whichever gems the instance currently holds.
    */
   private final Action checkAction = new Action() {
      public boolean act(float delta) {
         SwapAnimation.this.onSwapDone();
         return true;
      }
   };
   private final Action cleanupAction = new Action() {
      public boolean act(float delta) {
         SwapAnimation.this.finishSwap();
         return true;
      }
   };
   private final Action resetAction = new Action() {
      public boolean act(float delta) {
         SwapAnimation.this.releaseTiles();
         return true;
      }
   };

   /**
    * The result is true only when neither gem is falling and fromItem is set. If either gem is
    * falling, the result is false and no move back happens.
    */
   private void onSwapDone() {
      boolean result = false;
      // Neither tile started falling: the tiles move back unless the swap is the swapper's
      if (!this.first.isFalling()) {
         if (!this.second.isFalling()) {
            if (this.fromItem) {
               result = true;
            } else {
               this.startSwapBack();
               return;
            }
         }
      }

      this.finish(result);
   }

   private static Action createSwapAction(Cell target, boolean grow) {
      float scale;
      if (grow) {
         scale = 1.11F;
      } else {
         scale = 0.9F;
      }

      // Both gems move for 0.3 seconds. The scale goes out during the first half and back to 1
      // during the second: 1.11 for the leading gem and 0.9 for the other.
      return Actions.parallel(
         Actions.moveTo(target.getX(), target.getY(), 0.3F, Interpolation.sine),
         Actions.scaleTo(scale, scale, 0.15F, Interpolation.sineOut),
         Actions.delay(0.15F, Actions.scaleTo(1.0F, 1.0F, 0.15F, Interpolation.sineIn))
      );
   }

   public static void start(Gem first, Gem second, boolean fromItem) {
      if (!Gem.tryMerge(first, second)) {
         SwapAnimation animation = Pools.obtain(SwapAnimation.class);
         animation.first = first;
         animation.second = second;
         animation.fromItem = fromItem;
         animation.startSwap();
      } else {
         // A merge is reported as false straight away, and no animation runs.
         GameStage.getInstance().handleSwapAction(false);
      }
   }

   private void resetTile(Gem gem) {
      gem.setSwapping(false);
      gem.setMarked(false);
      gem.pair = null;
      if (gem.getCell() != null) {
         gem.setX(gem.getCell().getX());
         gem.setY(gem.getCell().getY());
      }

      gem.setScale(1.0F);
   }

   private void startSwapBack() {
      this.prepareTile(this.first);
      this.prepareTile(this.second);
      // Only the first gem's sequence ends in cleanup, so the instance is freed once, when its
      // move back completes.
      this.firstAction = Actions.sequence(createSwapAction(this.second.getCell(), true), this.cleanupAction);
      this.secondAction = createSwapAction(this.first.getCell(), false);
      this.first.addAction(this.firstAction);
      this.second.addAction(this.secondAction);
      // Exchanging the props a second time puts each gem back in its original cell.
      this.swapPositions();
   }

   private void prepareTile(Gem gem) {
      gem.setSwapping(false);
      gem.setMarked(true);
   }

   /**
    * The swap-back ends here; unlike finish, it does not call handleSwapAction.
    */
   private void finishSwap() {
      this.cleanupTile(this.first);
      this.cleanupTile(this.second);
      Pools.free(this);
   }

   private void cleanupTile(Gem gem) {
      gem.setMarked(false);
      gem.pair = null;
   }

   private void startSwap() {
      this.lockTile(this.first);
      this.lockTile(this.second);
      this.first.toFront();
      // Targets are read before swapPositions, so each gem heads for the other's old cell.
      // resetAction unmarks both gems before checkAction judges the result.
      this.firstAction = Actions.sequence(createSwapAction(this.second.getCell(), true), this.resetAction, this.checkAction);
      this.secondAction = createSwapAction(this.first.getCell(), false);
      this.first.addAction(this.firstAction);
      this.second.addAction(this.secondAction);
      this.swapPositions();
   }

   private void lockTile(Gem gem) {
      gem.setSwapping(true);
      gem.setMarked(true);
      gem.pair = this;
   }

   private void swapPositions() {
      Cell firstCell = this.first.getCell();
      Cell secondCell = this.second.getCell();
      // Cells are exchanged before the move finishes, so board logic sees the new layout
      // throughout the animation.
      firstCell.setProp(this.second);
      secondCell.setProp(this.first);
   }

   private void releaseTiles() {
      this.releaseTile(this.first);
      this.releaseTile(this.second);
   }

   private void releaseTile(Gem gem) {
      gem.setMarked(false);
   }

   private void unlockTile(Gem gem) {
      gem.setSwapping(false);
      gem.pair = null;
   }

   private void finish(boolean result) {
      this.unlockTile(this.first);
      this.unlockTile(this.second);
      Pools.free(this);
      // The result is passed on last, after Pools.free has already cleared the fields through
      // reset.
      GameStage.getInstance().handleSwapAction(result);
   }

   public Gem getFirst() {
      return this.first;
   }

   /**
    * Removing both pending actions ensures that neither checkAction nor cleanupAction fires for an
    * instance that has been freed.
    */
   public void cancel() {
      this.resetTile(this.first);
      this.resetTile(this.second);
      this.first.removeAction(this.firstAction);
      this.second.removeAction(this.secondAction);
      Pools.free(this);
   }

   public Gem getSecond() {
      return this.second;
   }

   public void reset() {
      this.first = null;
      this.second = null;
      this.firstAction = null;
      this.secondAction = null;
      this.fromItem = false;
   }
}
