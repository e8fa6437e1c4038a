/*
 * A pooled scene2d actor for one board piece, packing its state into a type, a kind, a stage, a
 * bit set of flags and a lock count. Drawing picks a pooled GemVisual subclass from the kind the
 * first time the gem is drawn after the visual was cleared. Timed behaviour runs through delayed
 * one-shot actions (hide, swap, unlock), and act calls finish each frame while the gem is falling.
 * Once no locks are held, finish either frees the gem back to its pool (stage 0) or promotes it to
 * kind = stage. decode and encode turn a gem into an int code and back, for GemLayer's fillBoard
 * and exportState.
 */
package board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import app.assets.Assets;
import app.assets.Releasable;
import app.assets.SoundPlayer;
import app.effect.FragmentEffects;
import app.effect.TileMerger;
import app.fx.OnceAction;
import game.board.MatchResolver;
import game.board.SwapAnimation;
import graphics.BatchClipper;
import app.device.Vibrator;

public class Gem extends Actor implements Pool.Poolable {
    /**
     * Base for the drawables a gem shows; gem must be set before refresh, which setVisual ensures
     * by assigning it right after obtaining from the pool.
     */
    public abstract static class GemVisual implements Pool.Poolable {
        public Gem gem;

        public abstract void draw(SpriteBatch batch);

        /**
         * Offsets and sizes are passed to BatchClipper together with the owning gem, so every
         * subclass draws in the gem's frame rather than in screen coordinates.
         */
        public void drawRegion(SpriteBatch batch, TextureRegion region, float x, float y, float width, float height) {
            BatchClipper.draw(batch, this.gem, region, x, y, width, height);
        }

        public void drawRotated(SpriteBatch batch, TextureRegion region, float x, float y, float width, float height, float rotation) {
            BatchClipper.drawRotated(batch, this.gem, region, x, y, width, height, rotation);
        }

        public abstract void refresh();

        @Override
        public void reset() {
            // Dropping the gem reference on pool return keeps a recycled visual from drawing or
            // refreshing for its previous owner.
            this.gem = null;
        }
    }

    public static class HideAction extends OnceAction {
        private int index;

        private HideAction() {
        }

        @Override
        public void run() {
            // Scatters the fragments first, then hides the gem; an index of -1 skips the
            // vibration.
            Gem gem = (Gem) this.actor;
            FragmentEffects.scatterFragments(gem);
            gem.setVisible(false);
            if (this.index != -1) {
                Vibrator.trigger(gem, this.index);
            }
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    public static class SwapAction extends OnceAction {
        private Gem other;

        private SwapAction() {
        }

        @Override
        public void run() {
            // Resolves the move, then releases the two locks taken in start, so finish cannot free
            // or promote either gem while the delay runs.
            TileMerger.resolveMove((Gem) this.actor, this.other);
            if (this.other != null) {
                this.other.unlock();
                ((Gem) this.actor).unlock();
            }
        }

        public void start(Gem gem, Gem other) {
            // Locks are taken only when there is a partner, matching run, which unlocks only in
            // that case, so lock counts stay balanced.
            this.other = other;
            if (other != null) {
                other.lock();
                gem.lock();
            }
        }

        @Override
        public void reset() {
            super.reset();
            // Clearing the partner on pool return keeps a reused action from unlocking a gem it
            // never locked.
            this.other = null;
        }
    }

    public static class UnlockAction extends OnceAction {
        private UnlockAction() {
        }

        @Override
        public void run() {
            ((Gem) this.actor).unlock();
        }
    }

    private static class CrackerVisual extends ItemVisual {
        private Animation animation;
        private TextureRegion sprite;
        private float stateTime;

        private CrackerVisual() {
        }

        @Override
        public void draw(SpriteBatch batch) {
            // Draws the item sprite through ItemVisual first, then the static cracker and its
            // looping effect on top.
            super.draw(batch);
            // Time comes from the global frame delta, so the animation advances only on frames
            // where this visual is drawn.
            this.stateTime += Gdx.graphics.getDeltaTime();
            drawRegion(batch, this.sprite, 2.0f, 17.0f, 50.0f, 26.0f);
            drawRegion(batch, this.animation.getKeyFrame(this.stateTime), -5.0f, 20.0f, 15.0f, 15.0f);
        }

        @Override
        public void refresh() {
            super.refresh();
            this.sprite = Assets.getHudAtlas().findRegion("cracker");
            this.animation = GemAnimations.crackerAnimation();
        }

        @Override
        public void reset() {
            super.reset();
            this.sprite = null;
            this.animation = null;
            this.stateTime = 0.0f;
        }
    }

    private static class FlameVisual extends GemSprite {
        private Animation animation;
        private float stateTime;

        private FlameVisual() {
            super();
        }

        @Override
        public void draw(SpriteBatch batch) {
            super.draw(batch);
            this.stateTime += Gdx.graphics.getDeltaTime();
            drawRegion(batch, this.animation.getKeyFrame(this.stateTime), -6.0f, -5.0f, 72.0f, 71.0f);
        }

        @Override
        public void refresh() {
            setRegion(Assets.getHudAtlas().findRegion("flame", this.gem.getType()));
            this.animation = GemAnimations.flameAnimation();
        }

        @Override
        public void reset() {
            super.reset();
            this.animation = null;
            this.stateTime = 0.0f;
        }
    }

    /**
     * Caches the looping effect animations shared by every visual instance and builds each one
     * lazily from the HUD atlas on first request.
     */
    private static class GemAnimations implements Releasable {
        private static Animation crackerAnim;
        private static Animation flameAnim;
        private static Animation lightningAnim;
        private static Animation object1Anim;
        private static Animation object2Anim;

        static {
            // Registering one instance as an asset listener lets release drop the cache, so the
            // next accessor call rebuilds from the current HUD atlas.
            Assets.addListener(new GemAnimations());
        }

        public static Animation crackerAnimation() {
            if (crackerAnim == null) {
                // Frames last 0.1 s and loop; flame uses 0.06 s and the other three 0.08 s.
                crackerAnim = new Animation(0.1f, Assets.getHudAtlas().findRegions("cracker_fx"), Animation.LOOP);
            }
            return crackerAnim;
        }

        public static Animation flameAnimation() {
            if (flameAnim == null) {
                flameAnim = new Animation(0.06f, Assets.getHudAtlas().findRegions("flame_fx"), Animation.LOOP);
            }
            return flameAnim;
        }

        public static Animation lightningAnimation() {
            if (lightningAnim == null) {
                lightningAnim = new Animation(0.08f, Assets.getHudAtlas().findRegions("lightning_fx"), Animation.LOOP);
            }
            return lightningAnim;
        }

        public static Animation object1Animation() {
            if (object1Anim == null) {
                object1Anim = new Animation(0.08f, Assets.getHudAtlas().findRegions("object1_fx"), Animation.LOOP);
            }
            return object1Anim;
        }

        public static Animation object2Animation() {
            if (object2Anim == null) {
                object2Anim = new Animation(0.08f, Assets.getHudAtlas().findRegions("object2_fx"), Animation.LOOP);
            }
            return object2Anim;
        }

        @Override
        public void release() {
            // Visuals that already hold an animation keep it until their next refresh; only later
            // accessor calls rebuild.
            flameAnim = null;
            lightningAnim = null;
            crackerAnim = null;
            object1Anim = null;
            object2Anim = null;
        }
    }

    /**
     * Draws one atlas region centred in the gem; the base visual for plain gems and for every
     * animated kind.
     */
    public static class GemSprite extends GemVisual {
        private TextureRegion region;
        private float height;
        private float width;
        private float offsetX;
        private float offsetY;

        @Override
        public void draw(SpriteBatch batch) {
            drawRegion(batch, this.region, this.offsetX, this.offsetY, this.width, this.height);
        }

        @Override
        public void refresh() {
            // The region is indexed by the gem's type, so setType must refresh the visual after a
            // type change to show the new picture.
            setRegion(Assets.getHudAtlas().findRegion("gem", this.gem.getType()));
        }

        public final void setRegion(TextureRegion region) {
            this.region = region;
            this.width = region.getRegionWidth();
            this.height = region.getRegionHeight();
            // Centres the region inside the 60x60 gem, e.g. a 50x40 region gets offsets (5, 10);
            // gem must already be set.
            this.offsetX = (this.gem.getWidth() - this.width) / 2.0f;
            this.offsetY = (this.gem.getHeight() - this.height) / 2.0f;
        }

        @Override
        public void reset() {
            super.reset();
            this.region = null;
        }
    }

    private static class HyperVisual extends GemVisual {
        private TextureRegion core;
        private TextureRegion fx1;
        private TextureRegion fx2;
        private float time;

        private HyperVisual() {
        }

        @Override
        public void draw(SpriteBatch batch) {
            this.time += Gdx.graphics.getDeltaTime();
            // fx1Pulse runs from 0 to about 0.28, so fx1's alpha factor swings between 0.6 and
            // about 0.88; both scales swing between 0.75 and 1.25.
            float fx1Pulse = ((float) Math.sqrt(MathUtils.sin(this.time * 2.0f) + 1.0f)) * 0.2f;
            float fx1Scale = ((MathUtils.sin(this.time * 1.5f) + 1.0f) * 0.25f) + 0.75f;
            // fx2's alpha factor moves between 0.5 and about 0.85, on the same 2.5 rate as its
            // scale so the two pulse together.
            float fx2Alpha = (((float) Math.sqrt(MathUtils.cos(2.5f * this.time) + 1.0f)) * 0.25f) + 0.5f;
            float fx2Scale = ((MathUtils.cos(this.time * 2.5f) + 1.0f) * 0.25f) + 0.75f;
            Color color = batch.getColor();
            batch.setColor(color.r, color.g, color.b, color.a * (0.6f + fx1Pulse));
            // Offsets centre each layer on the gem: -5.5 + 71 / 2 = 30 and -23 + 106 / 2 = 30; fx1
            // turns at -43 degrees per second and fx2 at +32.
            BatchClipper.drawScaledRotated(batch, this.gem, this.fx1, -5.5f, -23.0f, 71.0f, 106.0f, fx1Scale, -43.0f * this.time);
            batch.setColor(color.r, color.g, color.b, color.a * fx2Alpha);
            BatchClipper.drawScaledRotated(batch, this.gem, this.fx2, -23.0f, -5.5f, 106.0f, 71.0f, fx2Scale, this.time * 32.0f);
            // The tint is restored before drawing the core so the pulsing alpha affects only the
            // two effect layers.
            batch.setColor(color);
            drawRegion(batch, this.core, 0.0f, 0.0f, 60.0f, 60.0f);
        }

        @Override
        public void refresh() {
            TextureAtlas hudAtlas = Assets.getHudAtlas();
            this.core = hudAtlas.findRegion("hyper");
            this.fx1 = hudAtlas.findRegion("hyper_fx1");
            this.fx2 = hudAtlas.findRegion("hyper_fx2");
        }

        @Override
        public void reset() {
            super.reset();
            this.core = null;
            this.fx1 = null;
            this.fx2 = null;
            this.time = 0.0f;
        }
    }

    /**
     * Shared base for item kinds whose picture is the "item" region indexed by type.
     */
    private abstract static class ItemVisual extends GemSprite {
        private ItemVisual() {
        }

        @Override
        public void refresh() {
            setRegion(Assets.getHudAtlas().findRegion("item", this.gem.getType()));
        }
    }

    private static class ClockVisual extends ItemVisual {
        private TextureRegion hourHand;
        private TextureRegion minuteHand;
        private float time;

        private ClockVisual() {
            super();
            // A random start in [0, 24) keeps clocks created together from showing the same time.
            this.time = MathUtils.random(24.0f);
        }

        @Override
        public void draw(SpriteBatch batch) {
            super.draw(batch);
            this.time += Gdx.graphics.getDeltaTime();
            // The hour hand makes one turn per 24 s and the minute hand one per 2 s.
            float hourAngle = (this.time % 24.0f) / 24.0f * 360.0f;
            float minuteAngle = ((this.time % 2.0f) / 2.0f) * 360.0f;
            // Angles are floored to 6 degree steps so the hands tick; e.g. time 5.3 gives 79.5
            // degrees, drawn at -78; the negative sign turns them clockwise.
            drawRotated(batch, this.hourHand, 25.0f, 24.0f, 10.0f, 31.0f, -(hourAngle - (hourAngle % 6.0f)));
            drawRotated(batch, this.minuteHand, 25.0f, 28.5f, 10.0f, 31.0f, -(minuteAngle - (minuteAngle % 6.0f)));
        }

        @Override
        public void refresh() {
            super.refresh();
            this.hourHand = Assets.getHudAtlas().findRegion("clock_hour");
            this.minuteHand = Assets.getHudAtlas().findRegion("clock_minute", this.gem.getType());
        }

        @Override
        public void reset() {
            super.reset();
            this.hourHand = null;
            this.minuteHand = null;
            this.time = 0.0f;
        }
    }

    private static class LightningVisual extends GemSprite {
        private Animation animation;
        private float stateTime;

        private LightningVisual() {
            super();
        }

        @Override
        public void draw(SpriteBatch batch) {
            super.draw(batch);
            this.stateTime += Gdx.graphics.getDeltaTime();
            TextureRegion frame = this.animation.getKeyFrame(this.stateTime);
            // Kind 3 shares this visual with kind 2 and differs only by turning the effect frame
            // 90 degrees.
            if (this.gem.getKind() == 3) {
                drawRotated(batch, frame, 0.0f, 17.0f, 60.0f, 26.0f, 90.0f);
            } else {
                drawRegion(batch, frame, 0.0f, 17.0f, 60.0f, 26.0f);
            }
        }

        @Override
        public void refresh() {
            setRegion(Assets.getHudAtlas().findRegion("lightning", this.gem.getType()));
            this.animation = GemAnimations.lightningAnimation();
        }

        @Override
        public void reset() {
            super.reset();
            this.animation = null;
            this.stateTime = 0.0f;
        }
    }

    private static class Object1Visual extends GemSprite {
        private Animation animation;
        private float stateTime;

        private Object1Visual() {
            super();
        }

        @Override
        public void draw(SpriteBatch batch) {
            super.draw(batch);
            this.stateTime += Gdx.graphics.getDeltaTime();
            drawRegion(batch, this.animation.getKeyFrame(this.stateTime), -7.0f, 5.0f, 74.0f, 28.0f);
        }

        @Override
        public void refresh() {
            setRegion(Assets.getHudAtlas().findRegion("object1"));
            this.animation = GemAnimations.object1Animation();
        }

        @Override
        public void reset() {
            super.reset();
            this.animation = null;
            this.stateTime = 0.0f;
        }
    }

    private static class Object2Visual extends GemSprite {
        private Animation animation;
        private float stateTime;

        private Object2Visual() {
            super();
        }

        @Override
        public void draw(SpriteBatch batch) {
            super.draw(batch);
            this.stateTime += Gdx.graphics.getDeltaTime();
            drawRegion(batch, this.animation.getKeyFrame(this.stateTime), -7.0f, 5.0f, 74.0f, 28.0f);
        }

        @Override
        public void refresh() {
            setRegion(Assets.getHudAtlas().findRegion("object2"));
            this.animation = GemAnimations.object2Animation();
        }

        @Override
        public void reset() {
            super.reset();
            this.animation = null;
            this.stateTime = 0.0f;
        }
    }

    /**
     * The cell whose prop this gem is; board position, board lookup and removal in finish all go
     * through it.
     */
    private Cell cell;
    private int type;
    private float elapsed;
    /**
     * Bit set: 1 marked, 2 swapping, 4 highlighted, 8 falling, 16 locked; 32 is set by combine,
     * scheduleSwap and swap and stops a second swap.
     */
    private int flags;
    public MatchResolver link;
    /**
     * Kind the gem turns into when finish runs; 0 means it is freed instead.
     */
    private int stage;
    /**
     * Count of outstanding locks; finish does nothing while it is above zero.
     */
    private int lockCount;
    private GemVisual visual;
    public SwapAnimation pair;
    private int kind;

    /**
     * Inverse of encode: e.g. 19 gives type 3, kind 1, stage 0, not falling; -1 yields no gem.
     */
    static Gem decode(int code) {
        if (code == -1) {
            return null;
        }
        int type = code & 15;
        int kind = (code >> 4) & 15;
        int stage = (code >> 8) & 15;
        boolean falling = (code & 4096) != 0;
        Gem gem = obtain();
        gem.setType(type);
        gem.setKind(kind);
        gem.setStage(stage);
        if (falling) {
            gem.setFalling(true);
        }
        // A restored falling gem with a kind gets its swap scheduled again at once, with no
        // partner and so with no locks taken.
        if (falling && kind != 0) {
            gem.scheduleSwap(0.0f, null);
        }
        return gem;
    }

    public static boolean isFree(Gem gem) {
        // The static checks treat null as not free, not matchable, not swappable and not
        // triggerable.
        return gem != null && gem.isFree();
    }

    public static boolean tryMerge(Gem first, Gem second) {
        return TileMerger.tryMerge(first, second);
    }

    public static Gem obtain() {
        return Pools.obtain(Gem.class);
    }

    public static void free(Gem gem) {
        Pools.free(gem);
    }

    public static boolean isMatchable(Gem gem) {
        return gem != null && gem.isMatchable();
    }

    public static boolean combine(Gem first, Gem second) {
        // Both gems are marked with flag 32 only when TileMerger accepts the pair, so a rejected
        // combine leaves them untouched.
        if (!TileMerger.canCombine(first, second)) {
            return false;
        }
        first.addFlag(32);
        second.addFlag(32);
        return true;
    }

    public static boolean canSwap(Gem gem) {
        return gem != null && gem.canSwap();
    }

    public static boolean canTrigger(Gem gem) {
        return gem != null && gem.canTrigger();
    }

    // Packs type, kind and stage into 4 bits each, bit 12 marks a falling gem; -1 means nothing to restore.
    static int encode(Gem gem) {
        // A falling gem that would simply vanish (stage 0 and either kind 0 or flag 32) is saved
        // as an empty cell.
        if (gem.isFalling() && ((gem.kind == 0 || gem.hasAllFlags(32)) && gem.stage == 0)) {
            return -1;
        }
        // Each field keeps only its low 4 bits, so values above 15 would wrap.
        int type = gem.type & 15;
        int kind = gem.kind & 15;
        int stage = gem.stage & 15;
        boolean isFalling = gem.isFalling();
        if (isFalling) {
            // A falling plain gem with a stage is saved already promoted, kind = stage and without
            // the falling bit; e.g. type 5, stage 2 encodes as 5 | 32 | 512 = 549.
            if (kind == 0) {
                isFalling = false;
                kind = stage;
            } else if (kind == 4) {
                isFalling = false;
            }
        }
        int code = (type | (kind << 4)) | (stage << 8);
        return isFalling ? code | 4096 : code;
    }

    public Gem() {
        // Fixed 60x60 size; the centre origin makes scaling happen around the middle, and
        // getCenterX and getCenterY rely on the same 30 offset.
        setSize(60.0f, 60.0f);
        setOrigin(30.0f, 30.0f);
    }

    private void addFlag(int flag) {
        this.flags |= flag;
    }

    private void removeFlag(int flag) {
        this.flags = (~flag) & this.flags;
    }

    private boolean hasFlag(int mask) {
        return (this.flags & mask) != 0;
    }

    private boolean hasAllFlags(int mask) {
        return (this.flags & mask) == mask;
    }

    private void finish() {
        // Runs every frame while falling, but acts only once all locks are released.
        if (this.lockCount <= 0) {
            if (this.stage == 0) {
                if (this.pair != null) {
                    // Freeing detaches the gem from its parent, its cell and any swap pair, then
                    // sends it to the pool, whose reset clears the remaining state.
                    this.pair.cancel();
                }
                remove();
                this.cell.setProp(null);
                free(this);
                return;
            }
            switch (this.stage) {
                case 1:
                    SoundPlayer.playSound(SoundPlayer.SND_ADD_FLAME);
                    break;
                case 2:
                case 3:
                    SoundPlayer.playSound(SoundPlayer.SND_ADD_LIGHTNING);
                    break;
                case 4:
                    SoundPlayer.playSound(SoundPlayer.SND_ADD_HYPER);
                    break;
            }
            // Promotion: the kind becomes the stage, and clearState drops every flag including
            // falling and sets stage to 0, so the next act does not finish again.
            setKind(this.stage);
            clearState();
        }
    }

    public void scheduleSwap(float delay, Gem partner) {
        // Only one swap per gem: flag 32 blocks repeats, and plain gems (kind 0) and kinds 14 and
        // 15 never schedule one.
        if (!hasAllFlags(32) && this.kind != 0 && !isSpecial()) {
            addFlag(32);
            SwapAction swapAction = Actions.action(SwapAction.class);
            swapAction.start(this, partner);
            // The action is wrapped in a delay; locks are taken now, during start, so the gems are
            // held for the whole delay and not just from when it fires.
            addDelayedAction(delay, swapAction);
        }
    }

    public void lockFor(float delay) {
        // Pairs an immediate lock with a delayed unlock, holding finish off for delay seconds.
        lock();
        scheduleUnlock(delay);
    }

    public void setFalling(boolean falling) {
        if (falling) {
            addFlag(8);
        } else {
            removeFlag(8);
        }
    }

    public void setKind(int kind) {
        // Clearing the visual on a real change makes the next draw pick the class that matches the
        // new kind.
        if (this.kind != kind) {
            this.kind = kind;
            setVisual(null);
        }
        // Kind 4 and kinds 14 and 15 always force type 7, even when the kind did not change.
        if (kind == 4 || isSpecial()) {
            this.type = 7;
        }
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void scheduleUnlock(float delay) {
        scheduleAction(delay, UnlockAction.class);
    }

    public void setType(int type) {
        this.type = type;
        // Re-fetches the atlas regions so an existing visual shows the new type at once.
        refreshVisual();
    }

    public int getCellColumn() {
        return this.cell != null ? this.cell.getRow() : -1;
    }

    public void addDelayedAction(float delay, Action action) {
        addAction(Actions.delay(delay, action));
    }

    public void scheduleAction(float delay, Class<? extends Action> actionClass) {
        addDelayedAction(delay, Actions.action(actionClass));
    }

    public void setMarked(boolean marked) {
        if (marked) {
            addFlag(1);
        } else {
            removeFlag(1);
        }
    }

    public void lock() {
        this.lockCount++;
    }

    public void scheduleHide(float delay, int index) {
        HideAction hideAction = Actions.action(HideAction.class);
        hideAction.setIndex(index);
        addDelayedAction(delay, hideAction);
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            addFlag(4);
        } else if (isHighlighted()) {
            removeFlag(4);
            this.elapsed = 0.0f;
        }
    }

    public void setLocked(boolean locked) {
        if (locked) {
            addFlag(16);
        } else {
            removeFlag(16);
        }
    }

    public void setSwapping(boolean swapping) {
        if (swapping) {
            addFlag(2);
        } else {
            removeFlag(2);
        }
    }

    public int getCellRow() {
        return this.cell != null ? this.cell.getCol() : -1;
    }

    public GameBoard getBoard() {
        return this.cell != null ? this.cell.getListener() : null;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
    }

    public Gem getPartner() {
        // Returns the other gem of the swap pair, or the gem itself when there is none.
        return this.pair == null ? this : this.pair.getFirst() == this ? this.pair.getSecond() : this.pair.getFirst();
    }

    public void swap(Gem gem) {
        // Same flag 32 guard as scheduleSwap, but resolves immediately, with no kind check and no
        // locks.
        if (!hasAllFlags(32)) {
            addFlag(32);
            TileMerger.resolveMove(this, gem);
        }
    }

    private void clearState() {
        // Resets everything except type, kind and cell, including the lock count and all pending
        // actions.
        this.flags = 0;
        this.elapsed = 0.0f;
        if (this.pair != null) {
            this.pair.cancel();
        }
        this.link = null;
        setVisual(null);
        setVisible(true);
        setColor(Color.WHITE);
        setScale(1.0f);
        this.stage = 0;
        this.lockCount = 0;
        clearActions();
    }

    @Override
    public void act(float delta) {
        // Actions run before the finish check, so an action firing this frame (for instance an
        // unlock) can let finish proceed on the same frame.
        super.act(delta);
        this.elapsed += delta;
        if (isFalling()) {
            finish();
        }
    }

    public void setVisual(Class<? extends GemVisual> cls) {
        // A different class, including null, frees the old visual to its pool; asking for the
        // current class keeps it unchanged.
        if (this.visual == null || this.visual.getClass() != cls) {
            if (this.visual != null) {
                Pools.free(this.visual);  // Libera el visual
            }
            if (cls != null) {  // Verifica si se quiere definir un nuevo visual
                // Aquí se obtiene el visual de un pool
                this.visual = Pools.obtain(cls);
                this.visual.gem = this;  // Asignas la referencia de 'this' a 'gem' en el visual
                this.visual.refresh();  // Refrescas el visual
            } else {
                this.visual = null;  // Si no hay nuevo visual, se asigna null a la variable
            }
        }
    }

    public int getKind() {
        return this.kind;
    }

    public void refreshVisual() {
        if (this.visual != null) {
            this.visual.refresh();
        }
    }

    public float getElapsed() {
        return this.elapsed;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Kinds 2 and 3 share LightningVisual; kinds without a case, 0 among them, get the plain
        // GemSprite.
        if (this.visual == null) {
            Class<? extends GemVisual> cls;
            switch (this.kind) {
                case 1:
                    cls = FlameVisual.class;
                    break;
                case 2:
                    cls = LightningVisual.class;
                    break;
                case 3:
                    cls = LightningVisual.class;
                    break;
                case 4:
                    cls = HyperVisual.class;
                    break;
                case 8:
                    cls = ClockVisual.class;
                    break;
                case 9:
                    cls = CrackerVisual.class;
                    break;
                case 14:
                    cls = Object1Visual.class;
                    break;
                case 15:
                    cls = Object2Visual.class;
                    break;
                default:
                    cls = GemSprite.class;
                    break;
            }
            setVisual(cls);
        }
        // The batch colour is saved as packed bits and restored after drawing, so the gem's tint
        // times parentAlpha does not leak into later draws.
        float floatBits = batch.getColor().toFloatBits();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        this.visual.draw(batch);
        batch.setColor(floatBits);
    }

    public float getCenterX() {
        return getX() + 30.0f;
    }

    public float getCenterY() {
        return getY() + 30.0f;
    }

    public Cell getCell() {
        return this.cell;
    }

    @Override
    public void reset() {
        // Called by the pool on free: type and kind are zeroed, the gem leaves its cell and
        // parent, and clearState also drops the visual.
        this.type = 0;
        this.kind = 0;
        if (this.cell != null) {
            this.cell.setProp(null);
        }
        remove();
        clearState();
    }

    public int getType() {
        return this.type;
    }

    public boolean isHighlighted() {
        return hasAllFlags(4);
    }

    public boolean isFalling() {
        return hasAllFlags(8);
    }

    public boolean isMarked() {
        return hasAllFlags(1);
    }

    public boolean isMatchable() {
        // Any of marked, swapping, highlighted or falling makes the gem unmatchable.
        return !hasFlag(15);
    }

    public boolean isSpecial() {
        return this.kind == 14 || this.kind == 15;
    }

    public boolean isLocked() {
        return hasAllFlags(16);
    }

    public boolean isSwapping() {
        return hasAllFlags(2);
    }

    public boolean canSwap() {
        // Marked, swapping or falling (mask 11) blocks a swap, as do kind 4 and kinds 14 and 15.
        return (hasFlag(11) || this.kind == 4 || isSpecial()) ? false : true;
    }

    public boolean isFree() {
        return !hasFlag(11);
    }

    public boolean canTrigger() {
        // Mask 13 checks marked, highlighted and falling; swapping alone does not block a trigger.
        return (hasFlag(13) || this.kind == 4 || isSpecial()) ? false : true;
    }

    public void removeFromBoard() {
        GameBoard board = getBoard();
        if (board != null) {
            board.placePiece(this);
        }
    }

    public void unlock() {
        // Must be balanced with lock; finish treats any count of zero or below as unlocked.
        this.lockCount--;
    }
}
