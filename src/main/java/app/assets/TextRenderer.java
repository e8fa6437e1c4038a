/*
 * Draws text with a bitmap font cut from regions of the game atlas, scaled from a base line height
 * of 20 units. The public draw methods turn a requested height into a scale and shift x for
 * alignment using measureText. They then hand off to drawGlyphs, which steps x by each glyph's
 * advance. ensureGlyphs builds the glyphs on first use, and reset drops them when assets are
 * disposed, so the next call rebuilds them from the reloaded atlas. Upper- and lower-case letters
 * share one region.
 */
package app.assets;

import util.Log;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;
import app.game.GameContext;

public class TextRenderer {
    /**
     * Null until the first draw or measure. Keyed by character code.
     */
    private static IntMap<Glyph> glyphs;

    static void reset() {
        glyphs = null;
    }

    public static void drawText(SpriteBatch batch, CharSequence text, float x, float y,
                                float height) {
        drawTextAligned(batch, text, x, y, height, Alignment.Left);
    }

    public static void drawTextFitted(SpriteBatch batch, CharSequence text, float x, float y,
                                      float targetWidth, float targetHeight, Alignment alignment) {
        float textWidth = measureText(text);
        // Example: a 100 by 40 box holding text 100 units wide. The height gives scale 2, making
        // the text 200 wide, which is too wide. Scale drops to 1 and y rises by (40 - 20) / 2 = 10
        // to center the 20-unit line vertically.
        float scale = targetHeight / 20f;
        if (textWidth * scale > targetWidth) {
            scale = targetWidth / textWidth;
            y += (targetHeight - 20f * scale) / 2f;
        }
        // Alignment uses the final scale, so shrunk text is still centered or right-aligned on x.
        switch (alignment) {
            case Center:
                x -= textWidth * scale / 2f;
                break;
            case Right:
                x -= textWidth * scale;
                break;
            case Left:
                break;
        }
        drawGlyphs(batch, text, x, y, scale);
    }

    public static void drawTextAligned(SpriteBatch batch, CharSequence text, float x, float y,
                                       float height, Alignment alignment) {
        // height sets the scale in 20-unit steps (40 gives scale 2). It does not limit the width.
        float scale = height / 20f;
        switch (alignment) {
            case Center:
                x -= measureText(text) * scale / 2f;
                break;
            case Right:
                x -= measureText(text) * scale;
                break;
            case Left:
                break;
        }
        drawGlyphs(batch, text, x, y, scale);
    }

    private static void drawGlyphs(SpriteBatch batch, CharSequence text, float x, float y,
                                   float scale) {
        ensureGlyphs();
        // A space is 11 units wide and has no region. Every other glyph is drawn 32 units tall and
        // 4 units below y, both scaled.
        float space = 11f * scale;
        float textHeight = 32f * scale;
        y -= 4f * scale;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                x += space;
                continue;
            }
            Glyph glyph = glyphs.get(ch);
            if (glyph != null) {
                // offsetX pulls the region left so its padding overlaps the previous glyph. The
                // pen moves by advance, which is narrower than the drawn width: 0 is drawn 30 wide
                // but advances 20.
                batch.draw(glyph.region, x - glyph.offsetX * scale, y,
                        glyph.width * scale, textHeight);
                x += glyph.advance * scale;
            } else {
                // An unknown character is skipped without moving the pen. It is logged and
                // reported as an event through the platform for every occurrence on every draw.
                Log.warn(TextRenderer.class, "Unexpected character: " + ch);
                GameContext.instance.platform.logEvent("PARAM:error:unknown_character:" + ch);
            }
        }
    }

    public static float measureWidth(CharSequence text, float height) {
        // Uses the same 20-unit base as drawing: "Hi" is 18 + 8 = 26 units, so at height 40 it
        // measures 52.
        return measureText(text) * height / 20f;
    }

    private static void ensureGlyphs() {
        if (glyphs == null) {
            glyphs = new IntMap<>(128);
            TextureAtlas fontAtlas = Assets.getFontAtlas();
            // The arguments after the region name are drawn width, advance and left offset, all in
            // units at scale 1.
            addGlyph('0', fontAtlas, "0", 30, 20, 5);
            addGlyph('1', fontAtlas, "1", 17, 7, 5);
            addGlyph('2', fontAtlas, "2", 25, 15, 5);
            addGlyph('3', fontAtlas, "3", 26, 16, 5);
            addGlyph('4', fontAtlas, "4", 26, 16, 5);
            addGlyph('5', fontAtlas, "5", 28, 18, 5);
            addGlyph('6', fontAtlas, "6", 29, 19, 5);
            addGlyph('7', fontAtlas, "7", 27, 17, 5);
            addGlyph('8', fontAtlas, "8", 28, 18, 5);
            addGlyph('9', fontAtlas, "9", 28, 18, 5);
            addGlyph('A', fontAtlas, "a", 32, 22, 5);
            addGlyph('a', fontAtlas, "a", 32, 22, 5);
            addGlyph('B', fontAtlas, "b", 28, 18, 5);
            addGlyph('b', fontAtlas, "b", 28, 18, 5);
            addGlyph('C', fontAtlas, "c", 28, 18, 5);
            addGlyph('c', fontAtlas, "c", 28, 18, 5);
            addGlyph('D', fontAtlas, "d", 29, 19, 5);
            addGlyph('d', fontAtlas, "d", 29, 19, 5);
            addGlyph('E', fontAtlas, "e", 28, 18, 5);
            addGlyph('e', fontAtlas, "e", 28, 18, 5);
            addGlyph('F', fontAtlas, "f", 27, 17, 5);
            addGlyph('f', fontAtlas, "f", 27, 17, 5);
            addGlyph('G', fontAtlas, "g", 29, 19, 5);
            addGlyph('g', fontAtlas, "g", 29, 19, 5);
            addGlyph('H', fontAtlas, "h", 28, 18, 5);
            addGlyph('h', fontAtlas, "h", 28, 18, 5);
            addGlyph('I', fontAtlas, "i", 18, 8, 5);
            addGlyph('i', fontAtlas, "i", 18, 8, 5);
            addGlyph('J', fontAtlas, "j", 24, 14, 5);
            addGlyph('j', fontAtlas, "j", 24, 14, 5);
            addGlyph('K', fontAtlas, "k", 30, 20, 5);
            addGlyph('k', fontAtlas, "k", 30, 20, 5);
            addGlyph('L', fontAtlas, "l", 27, 17, 5);
            addGlyph('l', fontAtlas, "l", 27, 17, 5);
            addGlyph('M', fontAtlas, "m", 31, 21, 5);
            addGlyph('m', fontAtlas, "m", 31, 21, 5);
            addGlyph('N', fontAtlas, "n", 28, 18, 5);
            addGlyph('n', fontAtlas, "n", 28, 18, 5);
            addGlyph('O', fontAtlas, "o", 32, 22, 5);
            addGlyph('o', fontAtlas, "o", 32, 22, 5);
            addGlyph('P', fontAtlas, "p", 28, 18, 5);
            addGlyph('p', fontAtlas, "p", 28, 18, 5);
            addGlyph('Q', fontAtlas, "q", 31, 21, 5);
            addGlyph('q', fontAtlas, "q", 31, 21, 5);
            addGlyph('R', fontAtlas, "r", 29, 19, 5);
            addGlyph('r', fontAtlas, "r", 29, 19, 5);
            addGlyph('S', fontAtlas, "s", 24, 14, 5);
            addGlyph('s', fontAtlas, "s", 24, 14, 5);
            addGlyph('T', fontAtlas, "t", 29, 19, 5);
            addGlyph('t', fontAtlas, "t", 29, 19, 5);
            addGlyph('U', fontAtlas, "u", 28, 18, 5);
            addGlyph('u', fontAtlas, "u", 28, 18, 5);
            addGlyph('V', fontAtlas, "v", 32, 22, 5);
            addGlyph('v', fontAtlas, "v", 32, 22, 5);
            addGlyph('W', fontAtlas, "w", 35, 25, 5);
            addGlyph('w', fontAtlas, "w", 35, 25, 5);
            addGlyph('X', fontAtlas, "x", 29, 19, 5);
            addGlyph('x', fontAtlas, "x", 29, 19, 5);
            addGlyph('Y', fontAtlas, "y", 30, 20, 5);
            addGlyph('y', fontAtlas, "y", 30, 20, 5);
            addGlyph('Z', fontAtlas, "z", 28, 18, 5);
            addGlyph('z', fontAtlas, "z", 28, 18, 5);
            // Punctuation uses a smaller offset of 3 and a gap of 6 between width and advance,
            // where letters use 10.
            addGlyph(',', fontAtlas, "comma", 15, 9, 3);
            addGlyph('.', fontAtlas, "period", 15, 9, 3);
            addGlyph('?', fontAtlas, "question", 24, 18, 3);
            addGlyph('!', fontAtlas, "exclamation", 17, 11, 3);
            addGlyph(':', fontAtlas, "colon", 15, 9, 3);
            addGlyph('"', fontAtlas, "quotation", 20, 14, 3);
        }
    }

    private static void addGlyph(char ch, TextureAtlas fontAtlas,
                                 String regionName, float width, float advance, float offsetX) {
        Glyph glyph = new Glyph();
        glyph.region = fontAtlas.findRegion(regionName);
        glyph.width = width;
        glyph.advance = advance;
        glyph.offsetX = offsetX;
        glyphs.put(ch, glyph);
    }

    private static float measureText(CharSequence text) {
        ensureGlyphs();
        // Unknown characters add nothing, matching drawGlyphs, so measured widths agree with what
        // is drawn.
        int width = 0;
        int space = 11;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                width += space;
                continue;
            }
            Glyph glyph = glyphs.get(ch);
            if (glyph != null) {
                width += glyph.advance;
            }
        }
        return width;
    }

    public enum Alignment {
        Left, Center, Right
    }

    /**
     * One character's atlas region and metrics at scale 1. width is the drawn width, advance the
     * pen step, and offsetX the left shift of the region.
     */
    public static class Glyph {
        float advance;
        float offsetX;
        TextureRegion region;
        float width;

        /**
         * Private, so only addGlyph builds glyphs.
         */
        private Glyph() {
        }
    }
}
