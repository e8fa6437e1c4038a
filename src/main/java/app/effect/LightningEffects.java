/*
 * Shows a lightning bolt at a gem or cell, and strike also clears that gem's strips through
 * AreaChargeAction and plays a sound. Bolts are pooled actors on stage layer 1 that advance their
 * own clock and draw frames from two lazily built animations. Each bolt returns itself to the pool
 * after 0.55 seconds. The animations are dropped on release and rebuilt from the effect atlas on
 * next use.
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
import app.screen.GameStage;
import board.Board;
import board.Gem;
import graphics.BatchClipper;

public class LightningEffects {

    private static class LightningAnimations implements Releasable {
        private static Animation lightningAnim;
        private static Animation lightningXAnim;


        static {
            Assets.addListener(new LightningAnimations());
        }

        public static Animation lightning() {
            if (lightningAnim == null) {
                lightningAnim = new Animation(1 / 20f, Assets.getEffectAtlas().findRegions("effect_lightning"));
            }
            return lightningAnim;
        }

        public static Animation lightningX() {
            if (lightningXAnim == null) {
                lightningXAnim = new Animation(1 / 20f, Assets.getEffectAtlas().findRegions("effect_lightningx"));
            }
            return lightningXAnim;
        }

        @Override
        public void release() {
            lightningAnim = null;
            lightningXAnim = null;
        }
    }

    public static class LightningActor extends Actor {
        private boolean vertical;
        private float elapsed;

        private int topClip;
        private int bottomClip;
        private final TextureRegion region = new TextureRegion();

        private LightningActor() {
        }

        public void setup(float x, float y, boolean vertical) {
            setX(x);
            setY(y);

            this.vertical = vertical;
            if (!vertical) {
                // Distances from y up to 480 and down to 0, used to crop the two halves of a
                // non-vertical bolt; y 100 gives 380 and 100. For vertical bolts these fields keep
                // earlier values, which draw does not read.
                topClip = Math.round(480f - y);
                bottomClip = Math.round(y);
            }
            // Pooled actors are reused, and without this reset a reused bolt would start past 0.55
            // and be freed on its first act.
            elapsed = 0;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            elapsed += delta;
            if (elapsed > 0.55f) {
                // The actor leaves the stage before going back to the pool, so it is off the stage
                // when Pools hands it out again.
                this.remove();
                Pools.free(this);
            }
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            float x = getX();
            float y = getY();

            TextureRegion frame = LightningAnimations.lightningX().getKeyFrame(elapsed);
            int w = frame.getRegionWidth();
            int h = frame.getRegionHeight();
            if (vertical) {
                // Both copies pivot on (x, y), since origin (w/2, 0) is measured from the corner
                // at x - w/2. They are turned 90 and -90 degrees, so the bolt runs out to both
                // sides.
                batch.draw(frame, x + -w / 2f, y + 0, w / 2f, -0, w, h, 1, 1, 90);
                batch.draw(frame, x + -w / 2f, y + 0, w / 2f, -0, w, h, 1, 1, -90);
            } else {
                // clip the bolt so it does not run past the screen edges
                int tileHeight;

                tileHeight = Math.min(topClip, h);
                // Keeps the bottom tileHeight rows of the frame image, the end drawn at y, so the
                // bolt is cut at its far end. The second copy is turned 180 degrees about (x, y)
                // to point the other way.
                region.setRegion(frame, 0, h - tileHeight, w, tileHeight);

                batch.draw(region, x + -w / 2f, y + 0, w, tileHeight);

                tileHeight = Math.min(bottomClip, h);
                region.setRegion(frame, 0, h - tileHeight, w, tileHeight);

                batch.draw(region, x + -w / 2f, y + 0, w / 2f, -0, w, tileHeight, 1, 1, 180);
                // The scratch region stops referring to the frame's texture between draws.
                region.setTexture(null);
            }

            BatchClipper.draw(batch, LightningAnimations.lightning().getKeyFrame(elapsed), x, y);
        }
    }

    public static void strike(Gem gem) {
        float x = gem.getCenterX();
        float y = gem.getCenterY();
        boolean vertical = gem.getKind() == 2;

        spawnBolt(x, y, vertical);

        AreaChargeAction.charge(gem);

        SoundPlayer.playSound(SoundPlayer.SND_EFFECT_LIGHTNING);
    }

    public static void strikeAt(int col, int row, boolean vertical) {
        float x = Board.colCenterX(col);
        float y = Board.rowCenterY(row);

        spawnBolt(x, y, vertical);
    }

    private static void spawnBolt(float x, float y, boolean vertical) {
        LightningActor lightning = Pools.obtain(LightningActor.class);
        lightning.setup(x, y, vertical);

        GameStage.getInstance().addToLayer(lightning, 1);
    }

}
