/*
 * Decides what happens when special gems are activated or swapped into each other. resolveMove
 * fires the single effect for one gem's kind. tryMerge turns a pair into a combined effect, hides
 * both gems, and adds score at their midpoint. canCombine reports whether a pair has any combined
 * effect. The numeric kind drives every choice: 1 triggers FlameEffect, 2 and 3 LightningEffects,
 * 4 ParticleLink, 8 ClockEffects, and 9 ExplosionEffect.
 */
package app.effect;

import app.assets.SoundPlayer;
import app.device.Vibrator;
import board.Gem;

public class TileMerger {
   private static boolean isSlideType(int kind) {
      // Kinds 1 to 3 pair with one another; kind 4 is checked separately because it pairs with
      // anything.
      return kind == 2 || kind == 3 || kind == 1;
   }

   public static boolean resolveMove(Gem gem, Gem other) {
      // Flame, lightning, link and explosion return true; the clock still spawns its particle but
      // returns false, as does every other kind.
      switch(gem.getKind()) {
         case 1:
            FlameEffect.spawnOnTile(gem);
            return true;
         case 2:
         case 3:
            LightningEffects.strike(gem);
            return true;
         case 4:
            ParticleLink.link(gem, other, false);
            return true;
         case 8:
            ClockEffects.spawn(gem);
            return false;
         case 9:
            ExplosionEffect.explode(gem);
            return true;
         default:
            return false;
      }
   }

   public static boolean tryMerge(Gem first, Gem second) {
      boolean merged = false;
      // Special gems never merge: the method returns false and awards no score.
      if (!first.isSpecial() && !second.isSpecial()) {
         // A kind-4 gem in either slot takes priority and is passed first to ParticleLink; those
         // branches skip the hiding step below.
         if (first.getKind() == 4) {
            ParticleLink.link(first, second, true);
            merged = true;
         } else if (second.getKind() != 4) {
            if (first.getKind() == 1) {
               if (second.getKind() == 1) {
                  int row = first.getCellRow();
                  int column = first.getCellColumn();
                  // Flames on the four diagonal neighbours, each burning away from the centre
                  if (row > 0 && column + 1 < 8) {
                     FlameEffect.spawnAt(row - 1, column + 1, true, false, true, false);
                  }

                  if (row + 1 < 8 && column + 1 < 8) {
                     FlameEffect.spawnAt(row + 1, column + 1, false, true, true, false);
                  }

                  if (row > 0 && column > 0) {
                     FlameEffect.spawnAt(row - 1, column - 1, true, false, false, true);
                  }

                  if (row + 1 < 8 && column > 0) {
                     FlameEffect.spawnAt(row + 1, column - 1, false, true, false, true);
                  }

                  FlameEffect.spawn(row, column);
                  SoundPlayer.playSound(SoundPlayer.SND_EFFECT_FLAME);
                  // Charges the 3 x 3 block whose first cell is one row and one column before the
                  // centre.
                  AreaChargeAction.chargeAt(first, row - 1, column - 1, 3, 3);
                  merged = true;
               } else if (second.getKind() == 2 || second.getKind() == 3) {
                  int row = first.getCellRow();
                  int column = first.getCellColumn();
                  int otherRow = second.getCellRow();
                  int otherColumn = second.getCellColumn();
                  boolean sameRow = row == otherRow;
                  LightningEffects.strikeAt(otherRow, otherColumn, sameRow);
                  FlameEffect.spawn(row, column);
                  SoundPlayer.playSound(SoundPlayer.SND_EFFECT_LIGHTNING);
                  SoundPlayer.playSound(SoundPlayer.SND_EFFECT_FLAME);
                  // The last two arguments become 2 and 1 when the gems share a row, otherwise 1
                  // and 2; the anchor is the smaller row and column of the pair.
                  int span = sameRow ? 2 : 1;
                  AreaChargeAction.chargeAt(first, Math.min(row, otherRow), Math.min(column, otherColumn), span, 3 - span);
                  merged = true;
               }
            } else if (first.getKind() == 2 || first.getKind() == 3) {
               if (second.getKind() != 1) {
                  if (second.getKind() == 2 || second.getKind() == 3) {
                     int row = first.getCellRow();
                     int column = first.getCellColumn();
                     // Two lightning gems strike in both orientations from the first gem's cell
                     // and charge only that one cell.
                     LightningEffects.strikeAt(row, column, true);
                     LightningEffects.strikeAt(row, column, false);
                     SoundPlayer.playSound(SoundPlayer.SND_EFFECT_LIGHTNING);
                     AreaChargeAction.chargeAt(first, row, column, 1, 1);
                     merged = true;
                  }
               } else {
                  int row = first.getCellRow();
                  int column = first.getCellColumn();
                  int otherRow = second.getCellRow();
                  int otherColumn = second.getCellColumn();
                  boolean sameRow = row == otherRow;
                  // Mirrors the flame-then-lightning case: lightning comes from the first gem and
                  // the flame appears at the second.
                  LightningEffects.strikeAt(row, column, sameRow);
                  FlameEffect.spawn(otherRow, otherColumn);
                  SoundPlayer.playSound(SoundPlayer.SND_EFFECT_LIGHTNING);
                  SoundPlayer.playSound(SoundPlayer.SND_EFFECT_FLAME);
                  int span = sameRow ? 2 : 1;
                  AreaChargeAction.chargeAt(first, Math.min(row, otherRow), Math.min(column, otherColumn), span, 3 - span);
                  merged = true;
               }
            }

            if (merged) {
               // Marking both gems as falling makes checks such as ExplosionAction's skip them;
               // they are then hidden after 0.3 seconds.
               first.setFalling(true);
               second.setFalling(true);
               first.scheduleHide(0.3F, -1);
               second.scheduleHide(0.3F, -1);
            }
         } else {
            ParticleLink.link(second, first, true);
            merged = true;
         }

         if (!merged) {
            return merged;
         }

         // Score is the two-tile base plus each gem's own value, shown midway between the gems:
         // gems at x 100 and 180 score at x 140.
         Vibrator.addScore(
            Vibrator.baseScore(2, true) + Vibrator.tileScore(first) + Vibrator.tileScore(second),
            (first.getCenterX() + second.getCenterX()) / 2.0F,
            (first.getCenterY() + second.getCenterY()) / 2.0F,
            first.getType()
         );
      }

      return merged;
   }

   public static boolean canCombine(Gem first, Gem second) {
      int firstKind = first.getKind();
      int secondKind = second.getKind();
      // Kinds outside 1 to 4, such as the clock and explosion, combine only with a kind-4 gem.
      return firstKind == 4 || secondKind == 4 || isSlideType(firstKind) && isSlideType(secondKind);
   }
}
