/*
 * A link runs as one pooled LinkAction on the board. start locks the two gems, the turn and a
 * board dim; begin, on the first act, builds one ParticleEmitter per gem to reach; and finish
 * releases the locks once every emitter has left the particle group. Each emitter follows one of
 * six preset curves, scaled and rotated to end on its gem, and spawns pooled Particle records at a
 * fixed rate. It removes itself when its flight is over and its last particle has expired. Gem
 * removal, hiding, swapping and cell drops are scheduled with delays tied to each emitter's flight
 * time.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.fx.SoundAction;
import app.screen.GameStage;
import board.Board;
import board.Gem;
import board.GameBoard;
import geometry.ParticleCurve;

/**
 * Sends particle trails from a source gem to every matching gem on the board;
 * each reached gem is removed and swapped toward the source.
 */
public class ParticleLink {

    private static ParticleCurve[] curves = {
            ParticleCurve.quadratic(0, 0, 35.32f, 64.17f, 83.49f, 0),
            ParticleCurve.quadratic(0, 0, 52.26f, 9.71f, 121.04f, 0),
            ParticleCurve.quadratic(0, 0, 84.53f, -132.21f, 267.88f, 0),
            ParticleCurve.cubic(0, 0, 135.00f, 129.00f, 187.31f, -135.46f, 325.00f, 0),
            ParticleCurve.cubic(0, 0, 199.86f, -52.03f, 217.12f, 73.39f, 332.21f, 0),
            ParticleCurve.cubic(0, 0, 186.71f, -195.04f, 202.98f, 234.66f, 429.28f, 0)
    };

    /**
     * Each entry is the end x of the curve at the same index. Every curve runs from (0,0) to
     * (length,0), so dividing a distance by this value gives the scale that puts the curve's end
     * at that distance.
     */
    private static float[] curveLengths = {
            83.49f, 121.04f, 267.88f, 325.00f, 332.21f, 429.28f
    };

    private static Pool<Particle> particlePool = new Pool<Particle>(1024) {
        @Override
        public Particle newObject() {
            return new Particle();
        }
    };

    public static class Particle {
        public float x;
        public float y;
        public int kind;
        /**
         * time starts at or below zero and counts up. The particle is drawn once time is
         * non-negative and freed once it reaches life.
         */
        public float time;
        public float life;

        private Particle() {
        }
    }

    public static class ParticleEmitter extends Actor implements Pool.Poolable {
        private TextureRegion bodyRegion;
        private TextureRegion sparkRegion;
        /**
         * Unordered, so removeIndex moves the last particle into the freed slot; act relies on
         * this when it steps back an index.
         */
        Array<Particle> particles = new Array<Particle>(false, 128, Particle.class);
        private float age;
        private ParticleCurve curve;
        private float speed;
        private float angle;
        private float time;
        private int count;

        private ParticleEmitter() {
        }

        private void emit() {
            // Targets 350 particles per second of flight, so at time 0.1 count is topped up to 35.
            // All particles from one call share the curve point at time/age, scaled and rotated
            // like the curve, plus up to 5 units of jitter.
            int howMany = (int) (350 * time);

            if (count < howMany) {
                Vector2 p = curve.pointAt(time / age);
                p.mul(speed).rotate(angle);

                do {
                    Particle particle = particlePool.obtain();
                    particle.x = p.x + MathUtils.random(-5f, 5f);
                    particle.y = p.y + MathUtils.random(-5f, 5f);
                    // random(2) returns 0, 1 or 2, so about one particle in three is a body sprite
                    // and the rest are sparks.
                    particle.kind = MathUtils.random(2) == 0 ? 0 : 1;
                    particle.time = -MathUtils.random(0.05f);
                    particle.life = MathUtils.random(0.3f) + 0.2f;
                    // random(100) returns 0 to 100, so about 2 particles in 101 become body
                    // sprites that live longer and are scattered up to 20 more units.
                    if (MathUtils.random(100) < 2) {
                        particle.x += MathUtils.random(-20f, 20f);
                        particle.y += MathUtils.random(-20f, 20f);
                        particle.life += MathUtils.random(0.3f, 0.5f);
                        particle.kind = 0;
                    }
                    this.particles.add(particle);
                } while (++count < howMany);
            }
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            for (int i = 0, n = this.particles.size; i < n; i++) {
                Particle particle = this.particles.items[i];
                particle.time += delta;
                if (particle.time >= particle.life) {
                    // The last particle now sits at i, so i and n step back to examine it and to
                    // leave off the emptied tail.
                    this.particles.removeIndex(i);
                    particlePool.free(particle);
                    i--;
                    n--;
                }
            }

            // Once time passes age it stops growing, so emitting stops and the emitter only waits
            // for its remaining particles to expire before removing and freeing itself.
            if (time <= age) {
                time += delta;
            }

            if (time <= age) {
                emit();
            } else if (particles.size <= 0) {
                remove();
                Pools.free(this);
            }
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            float x = getX();
            float y = getY();
            // Particle points are relative to the emitter, which sits at the source gem's centre.
            // Each sprite is centred on its point: 36 units for bodies, 4 for sparks.
            for (int i = 0, n = this.particles.size; i < n; i++) {
                Particle particle = particles.items[i];
                if (particle.time < 0) {
                    continue;
                }
                if (particle.kind == 0) {
                    float size = 36f;
                    batch.draw(bodyRegion, x + particle.x - 18, y + particle.y - 18, size, size);
                } else {
                    float size = 4f;
                    batch.draw(sparkRegion, x + particle.x - 2, y + particle.y - 2, size, size);
                }
            }
        }

        public void loadRegions() {
            bodyRegion = Assets.getEffectAtlas().findRegion("hyper_particle", 0);
            sparkRegion = Assets.getEffectAtlas().findRegion("hyper_particle", 1);
        }

        @Override
        public void reset() {
            for (int i = 0, n = particles.size; i < n; i++) {
                particlePool.free(particles.items[i]);
            }
            particles.clear();
            bodyRegion = null;
            sparkRegion = null;
            time = 0;
            count = 0;
        }
    }

    public static void link(Gem g1, Gem g2, boolean sameType) {
        LinkAction action = Actions.action(LinkAction.class);
        action.start(g1, g2, sameType);
        g1.getBoard().addAction(action);
        SoundPlayer.playSound(SoundPlayer.SND_EFFECT_HYPER);
    }

    private static class LinkAction extends Action {

        private GameBoard board;
        private Gem source;
        private Gem target;
        private boolean begun;
        private boolean finished;
        private boolean matchType;
        private int turnToken;
        private int dimToken;
        private float originX;
        private float originY;
        private Group particleGroup = new Group();

        private void finish() {
            particleGroup.remove();
            source.unlock();
            target.unlock();
            board.undim(dimToken);
            GameStage.getInstance().unlockTurn(turnToken);
        }

        private ParticleEmitter createEmitter(Gem gem, float delay) {
            ParticleEmitter emitter = Pools.obtain(ParticleEmitter.class);
            emitter.setPosition(originX, originY);
            emitter.loadRegions();

            float dx = gem.getCenterX() - originX;
            float dy = gem.getCenterY() - originY;
            float length = (float) Math.sqrt(dx * dx + dy * dy);
            // pick a random curve and scale/rotate it so that it ends on the gem
            int i = MathUtils.random(curveLengths.length - 1);
            emitter.curve = curves[i];
            // For a gem 160 units straight right of the origin, with curve 0: speed = 160 / 83.49
            // ≈ 1.92 and angle 0, so the end (83.49, 0) lands at (160, 0). The flight time is age
            // = sqrt(160) / 60 ≈ 0.21 s.
            emitter.speed = length / curveLengths[i];
            emitter.angle = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees;

            emitter.age = (float)(Math.sqrt(length) / 60F);

            gem.removeFromBoard();
            gem.setFalling(true);
            // Particles fly at once, but the gem's steps wait for the flight plus the chain delay.
            // With age 0.21 and delay 0.4, the swap comes at 0.61 s, hide and lock run to 0.91 s,
            // and the cell drop is flagged at 1.11 s.
            gem.scheduleHide(emitter.age + 0.3f + delay, 20);
            gem.lockFor(emitter.age + 0.3f + delay);

            chargeTile(gem, emitter.age + 0.5f + delay);

            gem.scheduleSwap(emitter.age + delay, this.source);

            return emitter;
        }

        private void begin() {
            final int kind = target.getKind();
            final boolean allowKind = kind == 4;
            originX = source.getCenterX();
            originY = source.getCenterY();

            int type = target.getType();

            float firstDelay = 5f;
            float delay = 0;

            for (int y = 8; --y >= 0; ) {
                for (int x = 0; x < 8; ++x) {
                    Gem gem = board.cellAt(x, y).getProp();
                    // start has set the source and target falling, so both are skipped here along
                    // with any gem already being removed.
                    if (gem == null || gem.isFalling() || gem.isSpecial()) {
                        continue;
                    }

                    // A kind 4 target reaches gems of every type; any other target reaches only
                    // gems of its own type.
                    if (allowKind) {
                        gem.getKind();
                    } else if (gem.getType() != type) {
                        continue;
                    }

                    // With sameType set, a kind 1 target turns kind 0 gems into kind 1. A kind 2
                    // or 3 target turns them randomly into kind 2 or 3, and this happens before
                    // the delay is chosen.
                    if (matchType) {
                        if (kind == 1) {
                            if (gem.getKind() == 0) {
                                gem.setKind(1);
                            }
                        } else if (kind == 2 || kind == 3) {
                            if (gem.getKind() == 0) {
                                gem.setKind(MathUtils.randomBoolean() ? 2 : 3);
                            }
                        }
                    }

                    // special gems are reached one after another
                    boolean special;
                    switch (gem.getKind()) {
                        case 1:
                        case 2:
                        case 3:
                            special = true;
                            // The delay builds up: the first gem of kind 1 to 3 found waits 0.4 s,
                            // the second 0.8 s, and other gems wait 0.
                            delay += 0.4f;
                            break;
                        default:
                            special = false;
                            break;
                    }

                    ParticleEmitter emitter = createEmitter(gem, special ? delay : 0);
                    particleGroup.addActor(emitter);
                    firstDelay = Math.min(firstDelay, emitter.age);
                }
            }

            GameStage.getInstance().addToLayer(particleGroup, 2);
            // The sound is queued 0.3 s after the shortest flight. If no gem was reached the group
            // is empty and no sound is queued.
            if (particleGroup.getChildren().size > 0) {
                GameStage.getInstance().addAction(SoundAction.delayedSound(SoundPlayer.SND_EFFECT_CRACKER, firstDelay + 0.3f));
            }
        }

        private void chargeTile(Gem gem, float delay) {
            int x = Board.xToCol(gem.getCenterX());
            int y = Board.yToRow(gem.getCenterY());
            if (board.isValidCell(x, y)) {
                board.cellAt(x, y).flagDrop(delay);
            }
        }

        @Override
        public boolean act(float delta) {
            if (finished) {
                return true;
            }

            if (!begun) {
                begin();
                begun = true;
            }

            // The group empties as emitters remove themselves; if begin reached no gems, this
            // happens on the first act. The finishing call still returns false, so the action ends
            // on the following act.
            if (particleGroup.getChildren().size == 0) {
                finish();
                finished = true;
            }

            return false;
        }

        public void start(Gem g1, Gem g2, boolean sameType) {
            this.board = g1.getBoard();
            this.source = g1;
            this.target = g2;
            this.matchType = sameType;
            g1.lock();
            g2.lock();
            turnToken = GameStage.getInstance().lockTurn();
            // This value is passed to undim when the action finishes.
            dimToken = board.dim();

            g1.removeFromBoard();
            // The source is removed from the board in either case, but it is hidden and has its
            // cell flagged only if it was not already falling. The target is handled only when not
            // falling, and a kind 4 target is not swapped toward the source.
            if (!g1.isFalling()) {
                g1.setFalling(true);
                g1.scheduleHide(0.3f, 0);
                chargeTile(g1, 1f);
            }

            if (!g2.isFalling()) {
                g2.removeFromBoard();
                g2.setFalling(true);
                g2.scheduleHide(0.3f, 0);
                if (g2.getKind() != 4) {
                    g2.scheduleSwap(0.3f, g1);
                }
                chargeTile(g2, 1f);
            }
        }

        @Override
        public void reset() {
            super.reset();
            board = null;
            source = null;
            target = null;
            begun = false;
            finished = false;
            turnToken = 0;
            dimToken = 0;
            // The same Group object stays with the pooled action, so it is emptied and moved back
            // to the origin for the next link.
            particleGroup.clear();
            particleGroup.setPosition(0, 0);
        }
    }
}
