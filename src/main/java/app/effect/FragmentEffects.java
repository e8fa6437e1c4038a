/*
 * Spawns debris pieces at a gem's position, taking their images from atlas region lists that are
 * cached on first use. FragmentRegions fills its cache from the level atlas and registers itself
 * with Assets, so release can empty the cache. The next lookup after a release reads the atlas
 * again.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import app.assets.Assets;
import app.assets.Releasable;
import board.Gem;
import effects.DebrisEffect;

public class FragmentEffects {

    public static class FragmentRegions implements Releasable {
        /**
         * One slot per gem type, so fragments accepts only types 0 to 6.
         */
        private static Array<AtlasRegion>[] fragmentRegions = new Array[7];
        private static Array<AtlasRegion> hyperRegions;

        static {
            Assets.addListener(new FragmentRegions());
        }

        private FragmentRegions() {
        }

        public static Array<AtlasRegion> fragments(int type) {
            Array<AtlasRegion> array = fragmentRegions[type];
            if (array != null) {
                return array;
            }

            array = Assets.getLevelAtlas().findRegions("fragment_" + type);
            fragmentRegions[type] = array;

            return array;
        }

        public static Array<AtlasRegion> hyperFragments() {
            if (hyperRegions == null) {
                hyperRegions = Assets.getLevelAtlas().findRegions("hyper_fragment");
            }
            return hyperRegions;
        }

        @Override
        public void release() {
            Arrays.fill(fragmentRegions, null);
            hyperRegions = null;
        }
    }

    public static void scatterFragments(Gem gem) {
        Array<AtlasRegion> fragments;
        final int n;
        // Kind 4 gems break into 8 pieces from the hyper list; every other kind breaks into 5
        // pieces chosen by its type.
        if (gem.getKind() == 4) {
            fragments = FragmentRegions.hyperFragments();
            n = 8;
        } else {
            fragments = FragmentRegions.fragments(gem.getType());
            n = 5;
        }
        scatter(gem, fragments, n);
    }

    public static void scatter(Gem gem, Array<? extends TextureRegion> fragments, int n) {
        // Runs n times and does nothing for n 0. Each piece lands 12 to 48 units beyond the gem's
        // x and y, with a random image from the list.
        while (--n >= 0) {
            TextureRegion region = fragments.random();
            float x = gem.getX() + MathUtils.random(12f, 48f);
            float y = gem.getY() + MathUtils.random(12f, 48f);
            DebrisEffect.spawnRandom(region, x, y);
        }
    }


}
