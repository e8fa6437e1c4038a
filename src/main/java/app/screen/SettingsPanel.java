/*
 * Builds the settings popup with three rows, each a label image beside a toggle. Every frame, act
 * copies the saved flags into the toggles, so each toggle only mirrors saved state. A click flips
 * the saved flag, saves it and plays the click sound, and the next act shows the change. Events
 * that are not toggle clicks pass to the parent frame.
 */
package app.screen;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.data.SaveState;
import app.game.GameContext;
import app.ui.AtlasImage;
import app.ui.PressableActor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;

public class SettingsPanel extends PopupFrame {
	private ToggleButton soundToggle;
	private ToggleButton musicToggle;
	private ToggleButton hintsToggle;

	public SettingsPanel() {
		soundToggle = new ToggleButton();
		setBackground(5);

		TextureAtlas a = Assets.getIconAtlas();

		Actor s;

		s = new AtlasImage(a, "settings_sound");
		s.setPosition(36, 256);
		// Rows are 112 px apart around y 256: music at 368, sound at 256 and hints at 144.
		int y = 256;

		Actor m = new AtlasImage(a, "settings_music");
		m.setPosition(36, y + 112);

		Actor h = new AtlasImage(a, "settings_hints");
		h.setPosition(36, y - 112);

		soundToggle.setPosition(220, 256);

		musicToggle = new ToggleButton();
		musicToggle.setPosition(220, 256 + 112);

		hintsToggle = new ToggleButton();
		hintsToggle.setPosition(220, 256 - 112);

		addContent(s);
		addContent(m);
		addContent(h);
		addContent(soundToggle);
		addContent(musicToggle);
		addContent(hintsToggle);
	}

	@Override
	public void act(float delta) {
		soundToggle.setOn(GameContext.saveState.soundOn);
		musicToggle.setOn(GameContext.saveState.musicOn);
		// The hints toggle mirrors the saved vibrate flag.
		hintsToggle.setOn(GameContext.saveState.vibrate);
		super.act(delta);
	}

	@Override
	public boolean handle(Event event) {
		if (event instanceof ActionEvent) {
			Actor actor = event.getTarget();

			if (actor == soundToggle) {
				GameContext.saveState.soundOn = !GameContext.saveState.soundOn;
				SaveState.save();
				SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
				return true;
			}

			if (actor == musicToggle) {
				GameContext.saveState.musicOn = !GameContext.saveState.musicOn;
				SaveState.save();
				SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
				// Of the three toggles, only the music toggle restarts the music after saving.
				SoundPlayer.restartMusic();
				return true;
			}

			if (actor == hintsToggle) {
				GameContext.saveState.vibrate = !GameContext.saveState.vibrate;
				SaveState.save();
				SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
				return true;
			}
		}

		return super.handle(event);
	}

	@Override
	public String getTitle() {
		return "settings";
	}

	/**
	 * A 102x40 switch. Its knob is drawn 4 px in when on and 64 px in when off. While pressed, it
	 * shows the other state's knob image in the current position.
	 */
	public static class ToggleButton extends PressableActor {
		private TextureRegion background;
		private TextureRegion onRegion;
		private TextureRegion offRegion;

		private boolean on;

		public ToggleButton() {
			TextureAtlas a = Assets.getIconAtlas();

			background = a.findRegion("settings_toggle");
			onRegion = a.findRegion("settings_toggle_on");
			offRegion = a.findRegion("settings_toggle_off");

			setSize(102, 40);
		}

		public boolean isOn() {
			return on;
		}

		public void setOn(boolean on) {
			this.on = on;
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			float x = getX();
			float y = getY();
			float kx;
			TextureRegion r;

			// The background is drawn 1 px low and the knob 3 px up, relative to the actor's y.
			batch.draw(background, x, y - 1);

			if (isOn()) {
				r = isPressed() ? offRegion : onRegion;
				kx = 4;
			} else {
				r = isPressed() ? onRegion : offRegion;
				kx = 64;
			}

			batch.draw(r, x + kx, y + 3);
		}
	}
}
