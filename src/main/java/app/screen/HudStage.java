/*
 * HUD stage on a fixed 480x800 viewport that shares the game's sprite batch, with a background
 * icon actor created on first use.
 */
package app.screen;

import app.game.GameContext;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class HudStage extends Stage {
  private IconActor overlay;

  public HudStage() {
    super(480, 800, false, GameContext.instance.batch);
  }

  private IconActor getOverlay() {
    if (overlay == null) {
      overlay = new IconActor();
      // Index 0 keeps the overlay behind every other actor, whether added before or after it.
      getRoot().addActorAt(0, overlay);
    }
    return overlay;
  }

  public void setBackground(int background) {
    getOverlay().setBackground(background);
  }

  public void setBackgroundAlpha(float alpha) {
    getOverlay().setAlpha(alpha);
  }
}
