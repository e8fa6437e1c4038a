/*
 * Draws numeric text from per-character atlas regions, scaled so that a nominal line of 29 units
 * matches the requested height. Each draw call measures the text by its glyph advances, moves the
 * start point for the chosen alignment, then lays the glyphs out left to right. The glyph table is
 * static and shared by all callers. It is built on the first measure or draw and kept until reset
 * clears it.
 */
package app.assets;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;
import app.game.GameContext;
import util.Log;

public class DigitFont {

	public enum Alignment {
		Left, Center, Right
	}

	public static float scaleFactor(float lineHeight) {
		return lineHeight * 0.787931f;
	}

	/**
	 * Drops the cached table so the next draw or measure rebuilds it from the font atlas.
	 */
	static void reset() {
		glyphs = null;
	}

	public static void drawLeft(SpriteBatch batch, CharSequence text, float x, float y, float height) {
		drawAligned(batch, text, x, y, height, Alignment.Left);
	}

	/**
	 * Shrinks the scale when the text would overflow maxWidth. Example: "10" measures 18+26=44
	 * units. At height 29 the scale is 1, and 44 exceeds a maxWidth of 30, so scale becomes
	 * 30/44≈0.68 and y grows by (29-19.8)/2≈4.6 to centre the smaller line in the box.
	 */
	public static void drawFitted(SpriteBatch batch, CharSequence text, float x, float y, float maxWidth, float height, Alignment alignment) {
		float textWidth = measureWidth(text);
		float scale = height / 29f;
		if (textWidth * scale > maxWidth) {
			scale = maxWidth / textWidth;
			y += (height - 29f * scale) / 2;
		}
		switch (alignment) {
		case Center:
			x -= scale * textWidth * 0.5f;
			break;
		case Right:
			x -= scale * textWidth;
			break;
		case Left:
		default:
			break;
		}
		drawGlyphs(batch, text, x, y, scale);
	}

	/**
	 * With scale = height/29, a height of 58 doubles every advance; Center and Right shift x back
	 * by half or all of the scaled width.
	 */
	public static void drawAligned(SpriteBatch batch, CharSequence text, float x, float y, float height, Alignment alignment) {
		float scale = height / 29f;
		switch (alignment) {
		case Center:
			x -= scale * measureWidth(text) * 0.5f;
			break;
		case Right:
			x -= scale * measureWidth(text);
			break;
		case Left:
		default:
			break;
		}
		drawGlyphs(batch, text, x, y, scale);
	}

	private static void drawGlyphs(SpriteBatch batch, CharSequence text, float x, float y, float scale) {
		loadGlyphs();
		// A space advances 20 units, the same amount measureWidth counts for it. Each glyph is
		// drawn 30 units tall before scaling.
		float advance = 20f * scale;
		float height = 30f * scale;
		y -= 0f * scale;
		int charCount = text.length();
		for (int i = 0; i < charCount; i++) {
			char character = text.charAt(i);
			if (character == ' ') {
				x += advance;
				continue;
			}
			Glyph glyph = glyphs.get(character);
			if (glyph != null) {
				float width = glyph.width * scale;
				float offset = glyph.offset * scale;
				// The glyph is drawn offset units left of the pen, so a negative offset such as
				// the comma's -1 moves it right without changing the advance.
				batch.draw(glyph.region, x - offset, y, width, height);
				x += glyph.advance * scale;
			} else {
				Log.warn(DigitFont.class, "Unexpected digit: " + character);
				GameContext.instance.platform.logEvent("PARAM:error:unknown_digit:" + character);
			}
		}
	}

	private static void loadGlyphs() {
		if (glyphs == null) {
			glyphs = new IntMap<Glyph>(128);
			TextureAtlas atlas = Assets.getFontAtlas();
			addGlyph('0', atlas, "0_num", 28, 26, 1);
			addGlyph('1', atlas, "1_num", 21, 18, 1);
			addGlyph('2', atlas, "2_num", 24, 22, 1);
			addGlyph('3', atlas, "3_num", 25, 23, 1);
			addGlyph('4', atlas, "4_num", 26, 24, 1);
			addGlyph('5', atlas, "5_num", 25, 22, 1);
			addGlyph('6', atlas, "6_num", 25, 23, 1);
			addGlyph('7', atlas, "7_num", 24, 22, 1);
			addGlyph('8', atlas, "8_num", 26, 25, 1);
			addGlyph('9', atlas, "9_num", 25, 23.5f, 1);
			addGlyph(',', atlas, "comma_num", 11, 12, -1);
			addGlyph('.', atlas, "period_num", 12, 12, 0);
			addGlyph('-', atlas, "minus_num", 13, 14, -1);
			addGlyph(':', atlas, "colon_num", 11, 12, -1);
			addGlyph('/', atlas, "slash_num", 14, 11, 2);
			addGlyph('$', atlas, "dollar_num", 17, 17, 0);
		}
	}

	/**
	 * Width is the drawn width, advance the pen step and offset the leftward shift, all in
	 * unscaled units.
	 */
	private static void addGlyph(char character, TextureAtlas atlas, String regionName, float width, float advance, float offset) {
		Glyph glyph = new Glyph();
		glyph.region = atlas.findRegion(regionName);
		glyph.width = width;
		glyph.advance = advance;
		glyph.offset = offset;
		glyphs.put(character, glyph);
	}

	private static float measureWidth(CharSequence text) {
		loadGlyphs();
		// accumulated as int, so fractional advances are truncated at each step
		int width = 0;
		int charCount = text.length();
		for (int i = 0; i < charCount; i++) {
			char character = text.charAt(i);
			if (character == ' ') {
				width += 20f;
			} else {
				Glyph glyph = glyphs.get(character);
				if (glyph != null) {
					width += glyph.advance;
				}
			}
		}
		return width;
	}

	public static class Glyph {
		TextureRegion region;
		float width;
		float advance;
		float offset;

		private Glyph() {
		}
	}

	private static IntMap<Glyph> glyphs;
}
