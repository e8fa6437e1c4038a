/*
 * Shows a looping loading animation over the background while the asset queue advances once per
 * frame, then moves on to the title screen. In show the screen registers itself as the input
 * processor, so its keyUp sees key releases. A back key pressed while the screen is still
 * skippable leaves through goBack instead. Once loading is done, render records the load time once
 * and switches to the title unless it must keep waiting.
 */
package app.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.Assets;
import app.assets.BackgroundManager;
import app.game.GameContext;
import app.input.InputUtil;
import util.Log;

public class LoadingScreen extends InputAdapter implements Screen {
    private float loadTime;
    private float elapsed;
    private boolean skippable = true;
    private Animation loadingAnimation;

    public LoadingScreen() {
        BackgroundManager.setBackground(0);
        Texture loadTexture = Assets.loadTexture("loading.png");
        TextureRegion[] regions = new TextureRegion[4];
        int[] widths = new int[]{133, 144, 155, 166};
        // Each frame is cut from the texture's top-left corner, 32 pixels high and a little wider
        // each time, so at 0.5 seconds per frame the bar grows over a 2-second loop; at elapsed
        // 1.3s frame 2 (width 155) is drawn.
        for (int i = 0; i < 4; i++) {
            regions[i] = new TextureRegion(loadTexture, widths[i], 32);
        }
        this.loadingAnimation = new Animation(0.5f, regions);
        this.loadingAnimation.setPlayMode(Animation.LOOP);
    }

    public void dispose() {
    }

    public void hide() {
        Gdx.input.setInputProcessor(null);
        // After hide the screen is no longer skippable, so the back key is ignored and the next
        // render goes to the title as soon as loading finishes.
        if (this.skippable) {
            this.skippable = false;
        }
    }

    public boolean keyUp(int keycode) {
        if (!(InputUtil.isBackKey(keycode) && this.skippable)) {
            return false;
        }
        GameContext.instance.goBack();
        return true;
    }

    public void pause() {
    }

    public void render(float delta) {
        this.elapsed += delta;
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        SpriteBatch spriteBatch = GameContext.instance.batch;
        spriteBatch.setProjectionMatrix(GameContext.instance.camera.combined);
        spriteBatch.begin();
        BackgroundManager.render(spriteBatch, 0.7f);
        spriteBatch.draw(this.loadingAnimation.getKeyFrame(this.elapsed), 160.0f, 160.0f);
        spriteBatch.end();
        if (Assets.update()) {
            // Zero marks that the load time is not yet recorded, so it is logged only on the first
            // frame where loading reports done.
            if (this.loadTime == 0.0f) {
                this.loadTime = this.elapsed;
                Log.log(this, "loading time: %.3fs", this.loadTime);
            }
            // On Android the screen stays up to 5 seconds while it can still be skipped.
            if (!this.skippable || this.elapsed >= 5.0f || Gdx.app.getType() != Application.ApplicationType.Android) {
                GameContext.instance.showTitle();
            }
        }
    }

    public void resize(int width, int height) {
    }

    public void resume() {
    }

    public void show() {
        this.loadTime = this.elapsed = 0.0f;
        Gdx.input.setInputProcessor(this);
        BackgroundManager.setAlpha(0.7f);
    }
}
