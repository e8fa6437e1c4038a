/*
 * Popup listing the eight Time-mode score rows from the save state, re-read on every frame. Each
 * row shows its rank, a date decoded from the entry's owner field, and the score.
 */
package app.screen;

import app.assets.DigitFont;
import app.game.GameContext;
import app.data.SaveState;
import app.input.DateUtil;
import app.input.NumberText;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.StringBuilder;
import game.board.LevelRules;

public class LeaderboardScreen extends PopupFrame {

  private static class ScoreRow extends Actor {
    private final StringBuilder builder;
    private final LevelRules.GameMode mode;

    public ScoreRow(LevelRules.GameMode mode) {
      builder = new StringBuilder(10);
      this.mode = mode;
    }

    // Formats a packed date as month/day/year.
    private CharSequence formatDate(int packed) {
      int year = DateUtil.getYear(packed);
      int day = DateUtil.getDay(packed);
      // The value from getMonth is raised by one before display, so 0 prints as 1.
      int month = DateUtil.getMonth(packed) + 1;
      // The shared builder is reused, so the returned text is only valid until the next formatDate
      // call and must be drawn before formatting again.
      StringBuilder text = builder;
      text.setLength(0);
      text.append(NumberText.format(month));
      text.append('/');
      text.append(NumberText.format(day));
      text.append('/');
      text.append(NumberText.format(year));
      return text;
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
      SaveState.ScoreRow[] scores = GameContext.saveState.getScores(mode);
      for (int i = 0; i < 8; ++i) {
        float x = getX();
        // Rows are 50 px tall, counting down from 15 px below the 472 px top. Row 0 lands at y +
        // 407 and row 7 at y + 57.
        float y = getY() + 472 - 15 - (i + 1) * 50;
        DigitFont.drawAligned(batch, NumberText.format(i + 1), x + 32, y + 7, 36,
                DigitFont.Alignment.Center);
        SaveState.ScoreRow entry = scores[i];
        // Empty slots still show their rank number but no date or score.
        if (entry != null) {
          CharSequence dateStr = formatDate(entry.owner);
          DigitFont.drawLeft(batch, dateStr, 85 + x, y + 14, 22);
          DigitFont.drawAligned(batch, NumberText.format(scores[i].score), x + 373, y + 14,
                  22, DigitFont.Alignment.Right);
        }
      }

    }
  }

  public LeaderboardScreen() {
    setBackground(5);
    addContent(new ScoreRow(LevelRules.GameMode.Time));
  }

  public String getTitle() {
    String title = "leaderboard";
    return title;
  }
}
