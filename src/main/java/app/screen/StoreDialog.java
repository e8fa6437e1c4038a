/*
 * Shows a store overlay over the game board for four boosts (hammer, swapper, shuffler, hyper),
 * each held as a 0/1 flag in the shared save state and earned by watching a rewarded ad. bindLevel
 * forces those flags back to 0 or 1 and settles a pending hammer or swapper use. Each frame, the
 * slot -1 button's draw puts the owned or unowned button of each boost on the stage and shows
 * either the ad button, a message or a countdown. act turns an earned reward into one random flag,
 * and handle turns presses into boost use, ad requests or leaving the store. All timing rests on
 * the saved saveTime plus a thirty-minute cooldown.
 */
package app.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntMap;

import java.util.Random;

import app.assets.Assets;
import app.assets.SoundPlayer;
import app.assets.TextRenderer;
import app.core.GameScreen;
import app.data.SaveState;
import app.game.GameContext;
import app.game.Level;
import app.game.LevelItems;
import graphics.BatchClipper;
import app.input.InputUtil;
import app.ui.NinePatchActor;
import app.ui.PressableActor;
import app.ui.RegionButton;

public class StoreDialog extends HudStage implements EventListener {

    /**
     * Thirty minutes in milliseconds, 30 * 60 * 1000 = 1,800,000, computed as long so it adds
     * directly to the long saveTime.
     */
    private static final long COOLDOWN_MS = 30L * 60L * 1000L;

    public final GameScreen game;

    private RegionButton closeButton;

    private TextureRegion hyperIcon;
    private TextureRegion hammerIcon;
    private TextureRegion shufflerIcon;
    private TextureRegion swapperIcon;
    /**
     * Count badge regions keyed by the quantity they label, from 1 up to 2000.
     */
    private IntMap<TextureRegion> countIcons;

    private TextureRegion adFreeIcon;
    private TextureRegion priceFreeIcon;
    private TextureRegion rewardedAdIcon;
    private TextureRegion rewardedAdDisabledIcon;

    private Dimmer dimmer = new Dimmer(0.7f);
    private Group content;
    private TextureRegion buttonNormal;
    private TextureRegion buttonPressed;
    private TextureRegion buttonDisabled;

    /**
     * Set to 1 when the hammer button is pressed (swapperAdPending likewise for the swapper);
     * bindLevel clears it and restarts the cooldown once the matching save flag reads 0.
     */
    private int hammerAdPending = 0;
    private int swapperAdPending = 0;
    /**
     * Each boost has a pair: the plain button is put on the stage while its flag is 1, the Alt one
     * while it is 0. Only the plain buttons and adsButton are matched in handle.
     */
    private RegionButton swapperAdButton;
    private RegionButton swapperAdButtonAlt;
    private RegionButton shufflerAdButton;
    private RegionButton shufflerAdButtonAlt;
    private RegionButton hyperAdButton;
    private RegionButton hyperAdButtonAlt;
    private RegionButton adsButton;
    private RegionButton hammerAdButton;
    private RegionButton hammerAdButtonAlt;
    /**
     * Text regions the slot -1 draw picks from, depending on cooldown, ad readiness, owned boosts
     * and connectivity.
     */
    private TextureRegion adRewardText;
    private TextureRegion adsUnavailableText;
    private TextureRegion waitAdsText;
    private TextureRegion checkInternetText;
    private TextureRegion itemUnavailableText;
    private Level currentLevel;
    private LevelItems[] levelItems;

    public StoreDialog(GameScreen game) {
        this.game = game;

        // Registers itself so the ActionEvents of the buttons and the back key reach handle.
        addListener(this);
        // The dimmer is added before content, so it sits beneath the dialog.
        addActor(this.dimmer);

        this.content = new Group();
        addActor(this.content);

        TextureAtlas iconAtlas = Assets.getIconAtlas();
        TextureAtlas kawaiAtlas = Assets.getTitleAtlas();

        float contentY;
        float contentHeight;
        // The large layout is placed lower and is 70 px taller (315 against 245), which makes room
        // for the extra row holding slot -1 at y 28.
        if (GameContext.instance.platform.isLargeScreen()) {
            contentY = 265;
            contentHeight = 315;
        } else {
            contentY = 300;
            contentHeight = 245;
        }

        this.content.setBounds(40, contentY, 400, contentHeight);
        NinePatchActor backdrop = new NinePatchActor(iconAtlas.findRegion("dialog"), 24);
        backdrop.setSize(this.content.getWidth(), this.content.getHeight());
        this.content.addActor(backdrop);

        // Slots 0 to 5 form two columns at x 30 and 207, with rows 70 px apart. Slot -1, whose
        // draw runs the per-frame store logic, is added only in the large layout.
        if (GameContext.instance.platform.isLargeScreen()) {
            this.content.addActor(new AdRewardButton(0, 30, 238));
            this.content.addActor(new AdRewardButton(1, 30, 168));
            this.content.addActor(new AdRewardButton(2, 30, 98));
            this.content.addActor(new AdRewardButton(3, 207, 238));
            this.content.addActor(new AdRewardButton(4, 207, 168));
            this.content.addActor(new AdRewardButton(5, 207, 98));
            this.content.addActor(new AdRewardButton(-1, 121, 28));
        } else {
            this.content.addActor(new AdRewardButton(0, 30, 168));
            this.content.addActor(new AdRewardButton(1, 30, 98));
            this.content.addActor(new AdRewardButton(2, 30, 28));
            this.content.addActor(new AdRewardButton(3, 207, 168));
            this.content.addActor(new AdRewardButton(4, 207, 98));
            this.content.addActor(new AdRewardButton(5, 207, 28));
        }

        this.closeButton = new RegionButton(-1);
        this.closeButton.setRegionsFromAtlas(kawaiAtlas, "store_close");
        // Placed at the top-right corner (width - 34 = 366) and overhanging the panel by 10 px;
        // the hit padding of 10 enlarges the touch area beyond the 44 px square.
        this.closeButton.setBounds(this.content.getWidth() - 34, this.content.getHeight() - 34, 44, 44);
        this.closeButton.setHitPadding(10);
        this.content.addActor(this.closeButton);

        this.hyperIcon = kawaiAtlas.findRegion("store_hyper");
        this.hammerIcon = kawaiAtlas.findRegion("store_hammer");
        this.shufflerIcon = kawaiAtlas.findRegion("store_shuffler");
        this.swapperIcon = kawaiAtlas.findRegion("store_swapper");


        this.countIcons = new IntMap<TextureRegion>();
        this.countIcons.put(1,    kawaiAtlas.findRegion("store_count_x1"));
        this.countIcons.put(10,   kawaiAtlas.findRegion("store_count_x10"));
        this.countIcons.put(20,   kawaiAtlas.findRegion("store_count_x20"));
        this.countIcons.put(30,   kawaiAtlas.findRegion("store_count_x30"));
        this.countIcons.put(60,   kawaiAtlas.findRegion("store_count_x60"));
        this.countIcons.put(70,   kawaiAtlas.findRegion("store_count_x70"));
        this.countIcons.put(140,  kawaiAtlas.findRegion("store_count_x140"));
        this.countIcons.put(160,  kawaiAtlas.findRegion("store_count_x160"));
        this.countIcons.put(320,  kawaiAtlas.findRegion("store_count_x320"));
        this.countIcons.put(450,  kawaiAtlas.findRegion("store_count_x450"));
        this.countIcons.put(900,  kawaiAtlas.findRegion("store_count_x900"));
        this.countIcons.put(1000, kawaiAtlas.findRegion("store_count_x1000"));
        this.countIcons.put(2000, kawaiAtlas.findRegion("store_count_x2000"));

        this.adFreeIcon = kawaiAtlas.findRegion("store_ad_free");
        this.priceFreeIcon = kawaiAtlas.findRegion("store_price_free");


        this.rewardedAdIcon = kawaiAtlas.findRegion("store_rewarded_ad");
        this.rewardedAdDisabledIcon = kawaiAtlas.findRegion("store_rewarded_ad_disabled");

        this.buttonNormal = iconAtlas.findRegion("dialog_button");
        this.buttonPressed = iconAtlas.findRegion("dialog_button_pressed");
        this.buttonDisabled = iconAtlas.findRegion("dialog_button_disabled");

        TextureAtlas textAtlas = Assets.getBoardAtlas();

        this.adRewardText = textAtlas.findRegion("adReward_txt");
        this.adsUnavailableText = textAtlas.findRegion("adsNotAvail_txt");
        this.waitAdsText = textAtlas.findRegion("waitAds_txt");
        this.checkInternetText = textAtlas.findRegion("checkInternet_txt");
        this.itemUnavailableText = textAtlas.findRegion("itemUnavailble_txt");

        // The boost and ad buttons are not added here; the slot -1 draw adds them to the stage
        // root, so their bounds below are stage coordinates. Index -1 means handle tells them
        // apart by reference, not by index.
        this.swapperAdButton = new RegionButton(-1);
        this.swapperAdButtonAlt = new RegionButton(-1);
        this.hammerAdButton = new RegionButton(-1);
        this.hammerAdButtonAlt = new RegionButton(-1);
        this.shufflerAdButton = new RegionButton(-1);
        this.shufflerAdButtonAlt = new RegionButton(-1);
        this.hyperAdButton = new RegionButton(-1);
        this.hyperAdButtonAlt = new RegionButton(-1);
        this.adsButton = new RegionButton(-1);
        this.hammerAdButton.setRegionsFromAtlas(textAtlas, "btnHammer_Ad");
        this.hammerAdButtonAlt.setRegionsFromAtlas(textAtlas, "btnHammer_Ad0");
        this.swapperAdButton.setRegionsFromAtlas(textAtlas, "btnSwapper_Ad");
        this.swapperAdButtonAlt.setRegionsFromAtlas(textAtlas, "btnSwapper_Ad0");
        this.shufflerAdButton.setRegionsFromAtlas(textAtlas, "btnShuffler_Ad");
        this.shufflerAdButtonAlt.setRegionsFromAtlas(textAtlas, "btnShuffler_Ad0");
        this.hyperAdButton.setRegionsFromAtlas(textAtlas, "btnHyper_Ad");
        this.hyperAdButtonAlt.setRegionsFromAtlas(textAtlas, "btnHyper_Ad0");
        this.adsButton.setRegionsFromAtlas(textAtlas, "btn_Ads");
        // Each plain/Alt pair shares its x, so swapping one for the other keeps the row in place.
        this.hammerAdButton.setBounds(70,390,60,62);
        this.hammerAdButtonAlt.setBounds(70,387,60,64);
        this.swapperAdButton.setBounds(160,387,60,65);
        this.swapperAdButtonAlt.setBounds(160,387,60,63);
        this.shufflerAdButton.setBounds(260,390,60,62);
        this.shufflerAdButtonAlt.setBounds(260,387,60,64);
        this.hyperAdButton.setBounds(350,388,60,64);
        this.hyperAdButtonAlt.setBounds(350,387,60,64);
        this.adsButton.setBounds(340,490,60,45);
    }

    /**
     * Remembers the level and its items and hides the hammer and swap tools. It then normalizes
     * the boost flags, settles pending uses and logs which ad event applies.
     */
    public void bindLevel(Level level) {
        this.currentLevel = level;
        this.levelItems = LevelItems.forLevel(level);

        game.getGameStage().setHammerVisible(false);
        game.getGameStage().setSwapVisible(false);

        // Any value other than 0 or 1 is forced to 0, so the equality checks elsewhere only ever
        // see two states; a saved 2, for example, becomes 0 and the boost shows as not owned.
        if(GameContext.saveState.booksXP!= 0 && GameContext.saveState.booksXP != 1){
            GameContext.saveState.booksXP = 0;
        }

        if(GameContext.saveState.lives!= 0 && GameContext.saveState.lives != 1){
            GameContext.saveState.lives = 0;
        }

        if(GameContext.saveState.rating!= 0 && GameContext.saveState.rating != 1){
            GameContext.saveState.rating = 0;
        }

        if(GameContext.saveState.hints!= 0 && GameContext.saveState.hints != 1){
            GameContext.saveState.hints = 0;
        }

        // The cooldown restarts only once the flag has dropped to 0. While it still reads 1, the
        // pending mark stays for a later call.
        if(hammerAdPending == 1 && GameContext.saveState.booksXP==0){
            GameContext.saveState.saveTime = now();
            hammerAdPending = 0;
        }
        if(swapperAdPending == 1 && GameContext.saveState.lives == 0){
            GameContext.saveState.saveTime = now();
            swapperAdPending = 0;
        }


        // Nothing is logged when an ad is ready but the cooldown is still running; otherwise one
        // of the two events records whether an ad was ready when the store opened.
        if (GameContext.instance.platform.isRewardReady()) {
            if (cooldownRemaining() > 0L) {
                return;
            }
            GameContext.instance.platform.logEvent("Candy_rewardAd_Yes_Click");
        } else {
            GameContext.instance.platform.logEvent("Candy_rewardAd_No_Click");
        }
    }

    /**
     * Leaves the store: plays the click, saves state, then shows the lose screen if the save
     * reports it is finished, or else the game. The close, back and boost presses end here.
     */
    private void updateButtons() {
        SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
        SaveState.save();
        if (GameContext.saveState.isFinished()) {
            this.game.showLose();
        } else {
            this.game.showGame();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Polled every frame; an earned reward first clears the platform's pending mark and logs
        // the event, then draws one boost.
        if(GameContext.instance.platform.isRewardEarned()){

                GameContext.instance.platform.setRewardPending(false);
                GameContext.instance.platform.logEvent("Candy_reward_Ad");
                // The first draw gives item 1 to 4, with 1, 2 and 3 meaning hammer, swapper and
                // shuffler. Item 4 draws again from 1 to 5: only a 4 offers hyper, and any other
                // value turns it into a shuffler. So the shuffler is offered with chance 1/4 + 1/4
                // * 4/5 = 9/20 and hyper with 1/20.
                final Random random = new Random();
                int item = random.nextInt(4) + 1;
                if(item == 4){
                    int hyperDraw = random.nextInt(5) + 1;
                    // If hyper is drawn but already owned, item stays 4. No case matches it, so no
                    // item is given.
                    if(hyperDraw==4){
                        if(GameContext.saveState.hints==0){
                            GameContext.saveState.hints += 1;
                            // Removing the Alt button right away lets the next slot -1 draw put
                            // the plain hyper button in its place; the return skips the switch.
                            this.hyperAdButtonAlt.remove();
                            return;
                        }
                    }else{
                        item -= 1;
                    }
                }
                // A boost whose flag is already 1 is not granted again, so such a reward gives
                // nothing.
                switch(item){
                    case 1:
                        if (GameContext.saveState.booksXP == 0) {
                            GameContext.saveState.booksXP += 1;
                            this.hammerAdButtonAlt.remove();
                        }
                        break;
                    case 2:
                        if (GameContext.saveState.lives == 0) {
                            GameContext.saveState.lives += 1;
                            this.swapperAdButtonAlt.remove();
                        }
                        break;
                    case 3:
                        if (GameContext.saveState.rating == 0) {
                            GameContext.saveState.rating += 1;
                            this.shufflerAdButtonAlt.remove();
                        }
                        break;
                }

        }

    }

    /**
     * Routes ActionEvents by their target. Slots 0 to 5 are always swallowed, and slot -1 is
     * swallowed only during the cooldown; outside it, slot -1 matches nothing below and returns
     * false. The hammer press marks it pending, shows the hammer and leaves. The ad button plays a
     * click and starts an ad once the cooldown is over, then returns false, so the store stays
     * open.
     */
    @Override
    public boolean handle(Event event) {
        if (event instanceof ActionEvent) {
            Actor target = event.getTarget();
            if (target instanceof AdRewardButton) {
                if (((AdRewardButton) target).slotIndex != -1) {
                    return true;
                }
                if (cooldownRemaining() > 0) {
                    return true;
                }
            } else if (target == this.closeButton) {
                updateButtons();
                return true;
            } else if (target == this.hammerAdButton) {
                hammerAdPending = 1;
                game.getGameStage().setHammerVisible(true);
                updateButtons();
                return true;
            }
            if (target == this.adsButton) {
                SoundPlayer.playSound(SoundPlayer.SND_BUTTON1);
                if (cooldownRemaining() <= 0) {
                    GameContext.instance.platform.showRewardedAd();
                }
            }
            // The swapper's cooldown starts in bindLevel once its flag drops, while the shuffler
            // and hyper restart it at the press, just before their effect runs.
            if (target == this.swapperAdButton) {
                swapperAdPending = 1;
                game.getGameStage().setSwapVisible(true);
            } else if (target == this.shufflerAdButton) {
                GameContext.saveState.saveTime = now();
                game.getGameStage().useShuffler();
            } else if (target == this.hyperAdButton) {
                GameContext.saveState.saveTime = now();
                game.getGameStage().useHyperBoost();
            } else {
                return false;
            }
            updateButtons();
            return true;
        } else if (InputUtil.isBackKey(event)) {
            updateButtons();
            return true;
        }

        return false;
    }

    /**
     * Positive while less than thirty minutes have passed since saveTime; with saveTime ten
     * minutes ago, 1,800,000 - 600,000 = 1,200,000 ms remain.
     */
    private long cooldownRemaining() {
        return GameContext.saveState.saveTime + COOLDOWN_MS - now();
    }
    private long now() {
        return System.currentTimeMillis();
    }
    /**
     * A fixed 160 by 46 pressable area. The slot -1 instance also drives the store display from
     * its draw, while the other slots draw nothing and act only as touch targets.
     */
    private class AdRewardButton extends PressableActor {
        public int slotIndex;

        public AdRewardButton(int slotIndex, float x, float y) {
            this.slotIndex = slotIndex;
            setPosition(x, y);
            setSize(160, 46);
        }
        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            if (this.slotIndex == -1) {
                // True when at least one of the four boost flags is 1.
                boolean hasAnyPremium =
                        ( (GameContext.saveState.booksXP ==1) || (GameContext.saveState.lives == 1) || (GameContext.saveState.rating == 1) || (GameContext.saveState.hints == 1));
                // For each boost, the plain or Alt button goes on the stage root and its partner
                // is removed, so exactly one of each pair is present after this frame.
                if(GameContext.saveState.booksXP == 1){
                    StoreDialog.this.addActor(hammerAdButton);
                    hammerAdButtonAlt.remove();
                }else {
                    StoreDialog.this.addActor(hammerAdButtonAlt);
                    hammerAdButton.remove();
                }
                if(GameContext.saveState.lives == 1){
                    StoreDialog.this.addActor(swapperAdButton);
                    swapperAdButtonAlt.remove();
                }else {
                    StoreDialog.this.addActor(swapperAdButtonAlt);
                    swapperAdButton.remove();
                }
                if(GameContext.saveState.rating == 1){
                    StoreDialog.this.addActor(shufflerAdButton);
                    shufflerAdButtonAlt.remove();
                }else {
                    StoreDialog.this.addActor(shufflerAdButtonAlt);
                    shufflerAdButton.remove();
                }
                if(GameContext.saveState.hints == 1){
                    StoreDialog.this.addActor(hyperAdButton);
                    hyperAdButtonAlt.remove();
                }else {
                    StoreDialog.this.addActor(hyperAdButtonAlt);
                    hyperAdButton.remove();
                }
                boolean rewardAvailable = GameContext.instance.platform.isRewardReady();
                long remaining = cooldownRemaining();
                // During the cooldown it shows the wait text with the countdown and no ad button.
                // After it, the ad button appears only when no boost is owned and an ad is ready.
                // Otherwise the message is check-internet when offline; when online it is
                // ads-unavailable if a boost is owned and item-unavailable if not.
                if(remaining > 0){
                    batch.draw(waitAdsText, getX()-80, getY()+200);
                    drawTimer(batch, remaining);
                    adsButton.remove();
                }else{
                    if(!hasAnyPremium && rewardAvailable) {
                        batch.draw(adRewardText, getX() - 80, getY() + 200);
                        StoreDialog.this.addActor(adsButton);
                    } else{
                        adsButton.remove();
                        batch.draw(GameContext.instance.platform.isOnline() ? hasAnyPremium ? adsUnavailableText : itemUnavailableText : checkInternetText, getX()-100, getY() + 200);
                    }
                }
            }

        }
        /**
         * Draws the remaining time in light grey, centred in an 80 px wide box to the right of the
         * message, between the BatchClipper begin and end calls.
         */
        private void drawTimer(SpriteBatch batch, long remaining) {
            BatchClipper.begin(batch);
            batch.setColor(0.85f, 0.85f, 0.85f, 1.0f);
            TextRenderer.drawTextFitted(batch, formatTime(remaining), getX() + 50, getY() + 210, 80, 14.0f, TextRenderer.Alignment.Center);
            BatchClipper.end(batch);
        }
        /**
         * Rounds up to whole seconds, so 1 ms shows "00:01" and a full cooldown shows "30:00". For
         * example, 1,234,567 ms gives (1,234,567 + 999) / 1000 = 1235 s, which is 0 h, 20 min and
         * 35 s, shown as "20:35"; hours appear only when above zero.
         */
        private CharSequence formatTime(long value) {
            int seconds = (int)((value + 999L) / 1000L);
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            int secondsOnly = seconds % 60;
            timeBuilder.setLength(0);
            if(hours > 0){
                timeBuilder.append(hours);
                timeBuilder.append(':');
            }
            if(minutes < 10){
                timeBuilder.append('0');
            }
            timeBuilder.append(minutes);
            timeBuilder.append(':');
            if(secondsOnly < 10){
                timeBuilder.append('0');
            }
            timeBuilder.append(secondsOnly);
            return this.timeBuilder;
        }
        /**
         * Reused on every call, so the returned text is overwritten by the next formatTime call.
         */
        private StringBuilder timeBuilder = new StringBuilder(8);
    }
}
