/*
 * Gives tests a headless libGDX by filling the Gdx statics with proxies built by stub, then drives
 * the game. startToTitle runs init and then restart. frames renders at the stubbed 60 frames per
 * second. drag, tapButton and back send events to whichever processor the game last installed. The
 * static fields record what the stubs see and are shared by all tests.
 */
package app;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Assumptions;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.util.function.Predicate;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import app.assets.Assets;
import app.core.TitleScreen;
import app.game.GameContext;
import app.game.PlatformServices;
import app.ui.RegionButton;

/**
 * libGDX 0.9.9 without a window: real natives, a no-op GL10, silent audio, in-memory preferences,
 * and an input and application that record the input processor and exit.
 */
public final class GdxTestSupport {
    public static InputProcessor inputProcessor;
    public static boolean exited;
    public static final Map<String, Object> preferences = new HashMap<>();

    private GdxTestSupport() {
    }

    /**
     * Each call clears the recorded processor, the exit flag and the preferences, so one test's
     * state does not carry into the next; on Arm the assumption marks the test skipped rather than
     * failed.
     */
    public static synchronized void init() {
        String arch = System.getProperty("os.arch");
        Assumptions.assumeFalse(arch.contains("aarch64") || arch.contains("arm"), "libGDX 0.9.9 has no Arm natives");
        GdxNativesLoader.load();
        inputProcessor = null;
        exited = false;
        preferences.clear();
        // Every GL call returns null, which stub turns into 0 or false for primitive results; gl11
        // and gl20 stay null.
        GL10 gl = stub(GL10.class, (m, a) -> null);
        Gdx.gl = gl; Gdx.gl10 = gl; Gdx.gl11 = null; Gdx.gl20 = null;
        Gdx.files = new LwjglFiles();
        // The screen is 480 by 800 and every frame reports 1/60 s, so frame counts map directly to
        // game time.
        Gdx.graphics = stub(Graphics.class, (m, a) -> switch (m.getName()) {
            case "getWidth" -> 480; case "getHeight" -> 800;
            case "getDeltaTime", "getRawDeltaTime" -> 1 / 60f;
            case "getGLCommon", "getGL10" -> gl;
            case "getType" -> Graphics.GraphicsType.LWJGL;
            default -> null; });
        // Keeps the processor the game installs, so tests can send events straight to it.
        Gdx.input = stub(Input.class, (m, a) -> {
            if (m.getName().equals("setInputProcessor")) {
                inputProcessor = (InputProcessor) a[0];
            }
            return m.getName().equals("getInputProcessor") ? inputProcessor : null; });
        Gdx.audio = stub(Audio.class, (m, a) -> switch (m.getName()) {
            case "newSound" -> stub(Sound.class, (m2, a2) -> null);
            case "newMusic" -> stub(Music.class, (m2, a2) -> null);
            default -> null; });
        // Only string preferences are stored; getString without a default gives an empty string.
        Preferences prefs = stub(Preferences.class, (m, a) -> switch (m.getName()) {
            case "putString" -> { preferences.put((String) a[0], a[1]); yield null; }
            case "getString" -> preferences.getOrDefault((String) a[0], a.length > 1 ? a[1] : "");
            default -> null; });
        Gdx.app = stub(Application.class, (m, a) -> switch (m.getName()) {
            case "getType" -> Application.ApplicationType.Desktop;
            case "getGraphics" -> Gdx.graphics; case "getFiles" -> Gdx.files; case "getInput" -> Gdx.input;
            case "getAudio" -> Gdx.audio; case "getPreferences" -> prefs;
            case "exit" -> { exited = true; yield null; }
            // Posted runnables run at once on the calling thread, so their effects are visible
            // before the call returns.
            case "postRunnable" -> { ((Runnable) a[0]).run(); yield null; }
            default -> null; });
    }

    /** Starts the game with silent platform services and runs frames until the title is up. */
    public static GameContext startToTitle() throws InterruptedException {
        init();
        return restart();
    }

    /** Starts the game again, keeping the preferences (and so the save). */
    public static GameContext restart() throws InterruptedException {
        Assets.dispose();
        GameContext game = new GameContext(stub(PlatformServices.class, (m, a) -> null));
        game.create();
        // Renders up to 2000 frames with a 2 ms pause after each, stopping early once the title
        // screen is current. The extra render lets that screen draw once, and the game is returned
        // either way.
        for (int i = 0; i < 2000 && !(game.getScreen() instanceof TitleScreen); i++) {
            game.render();
            Thread.sleep(2);
        }
        game.render();
        return game;
    }

    /** Runs the game for the given seconds of frames. */
    public static void frames(ApplicationListener game, float seconds) {
        // Runs seconds * 60 renders, each counted as 1/60 s by the stub; 0.5 gives 30 renders.
        for (int i = 0; i < seconds * 60; i++) {
            game.render();
        }
    }

    /** A touch at stage coordinates (y up) on the current input processor: down, drag to (x2, y2), up. */
    public static void drag(float x, float y, float x2, float y2) {
        // Flips y against the stub's 800 pixel height, because touches arrive in screen
        // coordinates with y pointing down: stage y 100 becomes screen y 700.
        inputProcessor.touchDown((int) x, (int) (800 - y), 0, 0);
        inputProcessor.touchDragged((int) x2, (int) (800 - y2), 0);
        inputProcessor.touchUp((int) x2, (int) (800 - y2), 0, 0);
    }

    /** The first visible actor under root that the test accepts, or null. */
    public static Actor find(Group root,
            Predicate<Actor> test) {
        // Searches depth first in child order; hidden actors and everything under them are
        // skipped.
        for (Actor actor : root.getChildren()) {
            if (!actor.isVisible()) {
                continue;
            }
            if (test.test(actor)) {
                return actor;
            }
            if (actor instanceof Group) {
                Actor found = find((Group) actor, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap on the middle of the visible RegionButton with this index on the current input stage. */
    public static void tapButton(int index) {
        // Requires the current processor to be a Stage; if no visible button has the index, find
        // returns null and the next line throws.
        Stage stage = (Stage) inputProcessor;
        Actor button = find(stage.getRoot(),
                a -> a instanceof RegionButton && ((RegionButton) a).index == index);
        Vector2 p = button.localToStageCoordinates(
                new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        drag(p.x, p.y, p.x, p.y);
    }

    /** The back key pressed and let go on the current input processor. */
    public static void back() {
        inputProcessor.keyDown(Input.Keys.BACK);
        inputProcessor.keyUp(Input.Keys.BACK);
    }

    /** Proxy whose unhandled methods return 0/false/null. */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type, BiFunction<Method, Object[], Object> impl) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            // Object's own methods are answered here, so proxies can serve as map keys and print
            // as the type name plus "Stub".
            if (m.getDeclaringClass() == Object.class) return switch (m.getName()) {
                case "hashCode" -> System.identityHashCode(p); case "equals" -> p == a[0];
                default -> type.getSimpleName() + "Stub"; };
            Object r = impl.apply(m, a);
            // A non-null result, or a null for an object return type, passes through unchanged; a
            // null for a primitive type is replaced by that type's zero so that unboxing does not
            // throw. void gets null, and int falls through to the final 0.
            if (r != null || !m.getReturnType().isPrimitive()) return r;
            Class<?> t = m.getReturnType();
            Object zero = t == boolean.class ? (Object) false : t == float.class ? (Object) 0f : t == double.class ? (Object) 0d
                 : t == long.class ? (Object) 0L : t == char.class ? (Object) '\0' : t == byte.class ? (Object) (byte) 0
                 : t == short.class ? (Object) (short) 0 : t == void.class ? null : (Object) 0;
            return zero;
        });
    }
}
