/*
 * Draws cross-shaped flame bursts centred on board cells or gems. The spawn methods either convert
 * a cell to its centre pixel or take a gem's centre, then pull a pooled FlameActor and add it to
 * stage layer 1. spawnOnTile also charges the area around the gem and plays the flame sound. Each
 * FlameActor draws up to four cropped arms plus a central flame from the lazily built animations
 * in FlameAssets, and returns itself to the pool after 0.55 seconds.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;

import app.assets.Assets;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import graphics.BatchClipper;
import app.screen.GameStage;
import board.Board;
import board.Gem;

public class FlameEffect {
   public static void spawn(int column, int row) {
      // Same as spawnAt with all four arms switched on.
      spawnAt(column, row, true, true, true, true);
   }

   public static void spawnAt(int column, int row, boolean left, boolean right, boolean down, boolean up) {
      float x = Board.colCenterX(column);
      float y = Board.rowCenterY(row);
      spawnFlame(x, y, left, right, down, up);
   }

   private static void spawnFlame(float x, float y, boolean left, boolean right, boolean down, boolean up) {
      FlameEffect.FlameActor flame = Pools.obtain(FlameEffect.FlameActor.class);
      flame.init(x, y, left, right, down, up);
      GameStage.getInstance().addToLayer(flame, 1);
   }

   public static void spawnOnTile(Gem gem) {
      float x = gem.getCenterX();
      float y = gem.getCenterY();
      spawnFlame(x, y, true, true, true, true);
      AreaChargeAction.charge(gem);
      SoundPlayer.playSound(SoundPlayer.SND_EFFECT_FLAME);
   }

   public static class FlameActor extends Actor {
      private float elapsed;
      private boolean drawUp;
      private boolean drawDown;
      private boolean drawLeft;
      private boolean drawRight;
      private int upHeight;
      private int downHeight;
      private int leftHeight;
      private int rightHeight;
      /**
       * One scratch region is reused for every arm, so drawing allocates nothing; its texture is
       * cleared after each draw.
       */
      private final TextureRegion frameRegion;

      private FlameActor() {
         this.frameRegion = new TextureRegion();
      }

      public void init(float x, float y, boolean left, boolean right, boolean down, boolean up) {
         this.setX(x);
         this.setY(y);
         // Flame lengths reach from the centre to the edges of the 480 x 480 board
         this.leftHeight = Math.round(x - 0.0F);
         // Lengths are rounded to whole pixels: at x = 100 the left length is 100 and the right is
         // 380.
         this.rightHeight = Math.round(480.0F - x - 0.0F);
         this.downHeight = Math.round(480.0F - y - 0.0F);
         this.upHeight = Math.round(y - 0.0F);
         this.drawLeft = left;
         this.drawRight = right;
         this.drawDown = down;
         this.drawUp = up;
         this.elapsed = 0.0F;
      }

      public void act(float delta) {
         super.act(delta);
         this.elapsed += delta;
         if (this.elapsed > 0.55F) {
            // Removal comes before the return to the pool, so an actor handed out again is never
            // still attached to the stage.
            this.remove();
            Pools.free(this);
         }

      }

      public void draw(SpriteBatch batch, float parentAlpha) {
         float x = this.getX();
         float y = this.getY();
         TextureRegion keyFrame = FlameEffect.FlameAssets.getFlamexAnimation().getKeyFrame(this.elapsed);
         int regionWidth = keyFrame.getRegionWidth();
         int regionHeight = keyFrame.getRegionHeight();
         // Shifting by half the frame width centres each arm on x. The rotation origin (-offsetX,
         // 0) then lands exactly on the actor's position, so every arm pivots about the flame
         // centre. For a 40-pixel-wide frame, the arm starts at x - 20 and turns about (x, y).
         float offsetX = (float)(-regionWidth) / 2.0F;
         if (this.drawDown) {
            // Crops the arm to the smaller of its length and the frame height, keeping only the
            // last rows of the frame. With length 20 and a 64-pixel frame, rows 44 to 63 are
            // drawn, so a short arm never overruns its length.
            int height = Math.min(this.downHeight, regionHeight);
            this.frameRegion.setRegion(keyFrame, 0, regionHeight - height, regionWidth, height);
            batch.draw(this.frameRegion, x + offsetX, y + 0.0F, (float)regionWidth, (float)height);
         }

         if (this.drawLeft) {
            int height = Math.min(this.leftHeight, regionHeight);
            this.frameRegion.setRegion(keyFrame, 0, regionHeight - height, regionWidth, height);
            // Uses the same cropping, then rotates 90 degrees about the centre; the next two arms
            // use 180 and -90 degrees.
            batch.draw(this.frameRegion, x + offsetX, y + 0.0F, -offsetX, -0.0F, (float)regionWidth, (float)height, 1.0F, 1.0F, 90.0F);
         }

         if (this.drawUp) {
            int height = Math.min(this.upHeight, regionHeight);
            this.frameRegion.setRegion(keyFrame, 0, regionHeight - height, regionWidth, height);
            batch.draw(this.frameRegion, x + offsetX, y + 0.0F, -offsetX, -0.0F, (float)regionWidth, (float)height, 1.0F, 1.0F, 180.0F);
         }

         if (this.drawRight) {
            int height = Math.min(this.rightHeight, regionHeight);
            this.frameRegion.setRegion(keyFrame, 0, regionHeight - height, regionWidth, height);
            batch.draw(this.frameRegion, x + offsetX, y + 0.0F, -offsetX, -0.0F, (float)regionWidth, (float)height, 1.0F, 1.0F, -90.0F);
         }

         // Clearing the texture leaves the scratch region holding no texture between draws.
         this.frameRegion.setTexture(null);
         // The central flame is drawn last, on top of the arms.
         BatchClipper.draw(batch, FlameEffect.FlameAssets.getFlameAnimation().getKeyFrame(this.elapsed), x, y);
      }
   }

   private static class FlameAssets implements Releasable {
      private static Animation flameAnimation;
      private static Animation flamexAnimation;

      static {
         Assets.addListener(new FlameEffect.FlameAssets());
      }

      private FlameAssets() {
      }

      /**
       * Both animations advance one frame every 0.05 seconds and are rebuilt from the atlas after
       * release nulls them.
       */
      public static Animation getFlameAnimation() {
         if (flameAnimation == null) {
            flameAnimation = new Animation(0.05F, Assets.getEffectAtlas().findRegions("effect_flame"));
         }

         return flameAnimation;
      }

      public static Animation getFlamexAnimation() {
         if (flamexAnimation == null) {
            flamexAnimation = new Animation(0.05F, Assets.getEffectAtlas().findRegions("effect_flamex"));
         }

         return flamexAnimation;
      }

      public void release() {
         flameAnimation = null;
         flamexAnimation = null;
      }
   }
}
