/*
 * Draws the level goal panel: a background image, then an icon and digit counter chosen by the
 * level's goal type, all read each frame from the static GameLevel state. The nested GoalRegions
 * holder fetches the texture regions lazily from the board atlas on the first draw. It drops them
 * again when Assets calls release, so the next draw fetches them anew.
 */
package app.hud;

import app.assets.Assets;
import app.assets.DigitFont;
import app.assets.Releasable;
import app.data.GameLevel;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class GoalActor extends Actor
{
    public GoalActor()
    {
        setPosition(280, 700);
        // With touch disabled the panel never receives touch events, leaving input to the actors
        // beneath it.
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha)
    {
        // This only does atlas lookups while goalRegion is null, so after the first frame it costs
        // a single null check.
        GoalRegions.loadRegions();

        float x = getX();
        float y = getY();

        // The background is drawn before the switch, so even a goal type with no case still shows
        // it.
        batch.draw(GoalRegions.goalRegion, x - 4, y + 38);

        float iconX = x + 90;
        float iconY = y + 35;
        float textX = x + 90 + 36; // 126
        float textY = y + 41;
        String text;

        switch (GameLevel.levelConfig.goalType)
        {
        case Flip:
            iconX = x + 91;
            iconY = y + 35;
            textX = x + 90 + 36;
            batch.draw(GoalRegions.flipRegion, iconX, iconY);
            // The Flip icon sits one pixel right of the shared icon column, and its counter uses
            // the default text column 36 px past the icon.
            text = GameLevel.flipped + "/" + GameLevel.flipGoal;
            break;

        case Score:
            // Score has no icon, so its number moves left into the icon column.
            textX = x + 90;
            text = String.valueOf(GameLevel.scoreGoal);
            break;

        case Object:
        {
            final float objTextX = x + 90 + 36; // 126
            // With two object types the text rows sit 15 px above and below the single-row
            // baseline; at the default position (280, 700) they land at y 756 and 726, beside
            // icons at y 750 and 720.
            final float objTextY1 = y + 41 + 15;
            final float objTextY2 = y + 41 - 15;
            if (GameLevel.objectGoalA != 0 && GameLevel.objectGoalB != 0)
            {
                // 2 object types
                iconX = x + 90;
                iconY = y + 35 + 15;
                batch.draw(GoalRegions.object1Region, iconX, iconY);
                iconY -= 30;
                batch.draw(GoalRegions.object2Region, iconX, iconY);
                text = GameLevel.objectsA + "/" + GameLevel.objectGoalA;
                DigitFont.drawLeft(batch, text, objTextX, objTextY1, 21);
                text = GameLevel.objectsB + "/" + GameLevel.objectGoalB;
                DigitFont.drawLeft(batch, text, objTextX, objTextY2, 21);
            }
            else if (GameLevel.objectGoalA != 0)
            {
                // first object type only
                iconX = x + 90;
                iconY = y + 35;
                batch.draw(GoalRegions.object1Region, iconX, iconY);
                text = GameLevel.objectsA + "/" + GameLevel.objectGoalA;
                DigitFont.drawLeft(batch, text, objTextX, textY, 21);
            }
            else
            {
                // second object type only
                iconX = x + 90;
                // Reached whenever objectGoalA is 0, whatever objectGoalB holds.
                iconY = y + 35;
                batch.draw(GoalRegions.object2Region, iconX, iconY);
                text = GameLevel.objectsB + "/" + GameLevel.objectGoalB;
                DigitFont.drawLeft(batch, text, objTextX, textY, 21);
            }
            // Object goals draw their own text, so they return before the shared drawLeft below.
            return;
        }

        default:
            return;
        }
        // Shared text step, reached only by the Flip and Score cases.
        DigitFont.drawLeft(batch, text, textX, textY, 21);
    }

    //--------------------------------------------------------------
    // Regions

    private static class GoalRegions implements Releasable
    {
        /**
         * Static regions, null until loadRegions runs and null again after release.
         */
        public static TextureRegion goalRegion;
        public static TextureRegion flipRegion;
        public static TextureRegion object1Region;
        public static TextureRegion object2Region;

        static
        {
            // Registration happens once, when the class is first initialized, which is at the
            // first loadRegions call from draw.
            Assets.addListener(new GoalRegions());
        }

        public static void loadRegions()
        {
            if (goalRegion == null)
            {
                TextureAtlas boardAtlas = Assets.getBoardAtlas();

                goalRegion = boardAtlas.findRegion("goal");
                flipRegion = boardAtlas.findRegion("goal_flip");
                object1Region = boardAtlas.findRegion("goal_object1");
                object2Region = boardAtlas.findRegion("goal_object2");
            }
        }

        @Override
        public void release()
        {
            goalRegion = null;
            flipRegion = null;
            object1Region = null;
            object2Region = null;
        }
    }


}
