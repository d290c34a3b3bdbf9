/*
 * Shows a five-hero upgrade panel whose paint, update and key and touch handlers all branch on the
 * inherited state: 0 paints a loading screen, 1 is the interactive panel, and 2 plays the level-up
 * animation. enter loads gold, levels and experience from SaveData along with all the art, renders
 * the panel into an off-screen background, builds the first hero preview and then calls
 * setState(1). Every setState(1) starts a thread that, after two seconds, writes levels,
 * experience and gold back through SaveData. While subScreen is set it takes over painting and
 * keys; while popup is set it takes keys and touches ahead of the panel. The class is also the
 * ImageProvider for its own animations, mapping each .anu path to its image file.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hero upgrade scene.
 *
 * <p>Shows the five heroes with the selected hero's level, experience bar and
 * description, plus a scaled preview of the selected hero that slides out and
 * back in when the selection changes.
 *
 * <p>SELECT spends 5 gold for 5 experience; when the bar is full the level-up
 * effect plays and the hero advances a level. A tutorial popup appears when the
 * tutorial state is 1.
 */
public final class HeroUpgradeScene extends GameScene implements InputListener, ImageProvider, Runnable {

  // -- state -----------------------------------------------------------------

  /** Pre-rendered panel background. */
  private Image background;
  /** Softkey label art (static). */
  private Image softkeyText;
  /** Softkey command bar background. */
  private Image softkeyBg;
  /** Cursor drawn above the selected hero. */
  private Image cursorSword;
  /** Small digit sprite for hero experience value. */
  private Image smallNumbers;
  /** Yellow digit sprite for hero level and player gold. */
  private Image yellowNumbers;
  /** Big digit sprite for current/next hero level display. */
  private Image bigNumbers;
  /** Badge overlay painted behind the level number. */
  private Image heroLevelBg;
  /** Progress-bar fill image, clipped to the experience ratio. */
  private Image levelBar;

  /**
   * One animated sprite per hero, indexed like selectedIndex, heroLevels and heroExp; filled by
   * enter.
   */
  private AnimSprite[] heroSprites = new AnimSprite[5];
  /**
   * Moved onto the selected hero by every drawHeroPanel call; state 2 advances it and finishes the
   * level-up when it reaches its last frame.
   */
  private AnimSprite levelUpEffect;

  /**
   * Highlighted hero, 0 to 4; key changes wrap modulo 5.
   */
  private int selectedIndex;
  /**
   * Zero-based level per hero, shown as level + 1; upgrading by SELECT stops once a hero reaches
   * 4.
   */
  private byte[] heroLevels;

  private int gold;
  /**
   * Experience per hero toward HeroData.levelCosts[hero][level + 1]; reset to 0 when the hero
   * levels up.
   */
  private int[] heroExp;

  /**
   * When non-null, this screen receives every paint and key call, and touches are swallowed.
   */
  public SmsOrderScreen subScreen;
  /**
   * previewWidth comes from the selected hero's frame-0 bounds; previewHeight adds 15 pixels to
   * that frame's height.
   */
  private int previewWidth;
  private int previewHeight;
  /**
   * Null means paint must rebuild the preview for the current selectedIndex before drawing it.
   */
  private Image previewImage;
  /**
   * Left x of the preview, 0 at rest; previewY is its bottom edge, because the preview is drawn
   * with anchor 36 (BOTTOM | LEFT).
   */
  private int scrollX = 0;
  private int previewY;
  /**
   * True while the preview slides out and back in; key and touch selection changes are ignored
   * until it ends.
   */
  private boolean scrolling;
  /**
   * Pixels moved per paint while sliding: positive moves left. It is negated at the turnaround and
   * again on return, so it is positive again at rest.
   */
  private int scrollSpeed;

  // -- drawing ---------------------------------------------------------------

  private PopupDialog popup;

  /**
   * A sub-screen hides everything else; otherwise the state's content is drawn, with any popup
   * painted on top.
   */
  public final void paint(Graphics g) {
    if (this.subScreen != null) {
      this.subScreen.paint(g);
      return;
    }

    switch (this.state) {
      case 0:
        // State 0 is a plain black loading screen with one line of text centred at the top-middle
        // anchor (17).
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("装载中……", 120, 160, 17);
        break;
      case 1:
        this.drawHeroPanel(g);
        this.drawLevelNumbers(g);

        // The slide-out sets the image to null, so the next paint rebuilds it for the new hero
        // with the same steps as enter: frame 0 in mode 1 on a magenta fill, magenta made
        // transparent, then scaled by 4/3. The sprite's mode is restored to 2 so the panel keeps
        // animating it.
        if (this.previewImage == null) {
          this.previewImage = Image.createImage(this.previewWidth, this.previewHeight);
          Graphics gfx = this.previewImage.getGraphics();
          gfx.setColor(0xff00ff);
          gfx.fillRect(0, 0, this.previewImage.getWidth(), this.previewImage.getHeight());
          this.heroSprites[this.selectedIndex].setMode(1);
          this.heroSprites[this.selectedIndex].setFrame(0);
          this.heroSprites[this.selectedIndex].drawAt(gfx, this.previewWidth / 2, this.previewHeight - 10);
          this.heroSprites[this.selectedIndex].setMode(2);
          this.previewImage = Gfx.makeTransparent(this.previewImage, 0, 0xff00ff);
          this.previewImage = Gfx.scaleImage(this.previewImage, this.previewWidth * 4 / 3, this.previewHeight * 4 / 3);
        }

        g.drawImage(this.previewImage, this.scrollX, this.previewY, 36);
        if (this.scrolling) {
          this.scrollX -= this.scrollSpeed;
          // Slide trace with previewWidth 40: x goes 0, -14, -28, -42; at -42 the image is dropped
          // and speed becomes -14. It then goes -28, -14, 0, where it clamps, stops and speed
          // returns to 14.
          if (this.scrollX <= -this.previewWidth) {
            this.previewImage = null;
            this.scrollSpeed = -this.scrollSpeed;
          }

          if (this.scrollX >= 0) {
            this.scrollX = 0;
            this.scrolling = false;
            this.scrollSpeed = -this.scrollSpeed;
          }
        }
        break;
      case 2:
        // Level-up frame: the panel is repainted, so levelUpEffect sits on the selected hero, and
        // the softkey bar is drawn again over the effect.
        this.drawHeroPanel(g);
        this.drawLevelNumbers(g);
        this.levelUpEffect.draw(g);
        BackgroundDrawer.drawFrame(g, 0, 1, this.softkeyBg, this.softkeyText);
        break;
      default:
        break;
    }

    if (this.popup != null) {
      this.popup.paintDialog(g);
    }
  }

  /** Draws the big current-level and next-level numerals flanking the avatar, both from 1. */
  private void drawLevelNumbers(Graphics g) {
    Gfx.drawNumber(g, bigNumbers, heroLevels[selectedIndex] + 1 + "", 35, 160, 20);
    Gfx.drawNumber(g, bigNumbers, heroLevels[selectedIndex] + 2 + "", 210, 160, 20);
  }

  /**
   * Paints background, heroes, level badge, gold, name, experience text, bar, upgrade text, hint
   * and softkeys in that order. It also moves levelUpEffect onto the selected hero, so the effect
   * follows the selection.
   */
  private void drawHeroPanel(Graphics g) {
    g.drawImage(background, 0, 0, 20);
    int spriteX = 147;
    int spriteY = 52;
    // Heroes sit on a diagonal stepping 18 right and 10 down: hero 0 at (147,52), hero 4 at
    // (219,92).
    for (int i = 0; i < 5; ++i) {
      if (i == this.selectedIndex) {
        // The cursor bobs: 5 - |tick%20 - 5| runs from 5 down to -9, so bobY spans 31 to 45. For
        // example, tick 5 gives 45 and tick 19 gives 31.
        int bobY = 35 + (5 - Math.abs(this.tick % 20 - 5)) + 5;
        g.drawImage(this.cursorSword, spriteX, spriteY - bobY, 3);
        // Only the selected hero animates, one frame every third tick; the others are held at
        // frame 0.
        if (this.tick % 3 == 0) {
          this.heroSprites[i].nextFrame();
        }
        this.levelUpEffect.x = spriteX;
        this.levelUpEffect.y = spriteY;
      } else {
        this.heroSprites[i].setFrame(0);
      }

      this.heroSprites[i].drawAt(g, spriteX, spriteY);
      spriteX += 18;
      spriteY += 10;
    }

    Gfx.drawNumber(g, this.yellowNumbers, heroLevels[selectedIndex] + 1 + "", 78, 76, 20);

    // Badge x is 17 pixels per level from 95 (level 0 at 95, level 4 at 163). The badge is centred
    // on a single digit cell, taken as one tenth of the digit strip's width.
    int levelNumX = 95 + 17 * heroLevels[selectedIndex];
    g.drawImage(this.heroLevelBg, levelNumX - (this.heroLevelBg.getWidth() - this.yellowNumbers.getWidth() / 10) / 2, 140 - (this.heroLevelBg.getHeight() - this.yellowNumbers.getHeight()) / 2, 20);
    Gfx.drawNumber(g, this.yellowNumbers, heroLevels[selectedIndex] + 1 + "", levelNumX, 140, 20);
    Gfx.drawNumber(g, this.yellowNumbers, gold + "", 175, 108, 20);

    GameMain.instance.font.drawText(g, HeroData.heroNames[selectedIndex], 58, 70, 36, 0, 0xffffff);

    // At level 4 or above, experience is overwritten with the next cost entry so the text and bar
    // read full.
    if (heroLevels[selectedIndex] >= 4) {
      heroExp[selectedIndex] = HeroData.levelCosts[selectedIndex][heroLevels[selectedIndex] + 1];
    }
    // Right-aligns the experience value to end at x 208. With 8-pixel digit cells, "125" starts at
    // 208 - 24 = 184.
    int expTextX = 208 - (heroExp[selectedIndex] + "").length() * (this.smallNumbers.getWidth() / 10);
    Gfx.drawNumber(g, this.smallNumbers, heroExp[selectedIndex] + "", expTextX, 142, 20);

    // The target cost is drawn just right of the value, and only while the cost table has an entry
    // above the current level.
    if (heroLevels[selectedIndex] < HeroData.levelCosts[selectedIndex].length - 1) {
      Gfx.drawNumber(g, this.smallNumbers, HeroData.levelCosts[selectedIndex][heroLevels[selectedIndex] + 1] + "", 208 + 10, 142, 20);
    }

    // Bar clip width = bar width × exp / cost plus a 4 to 8 pixel shimmer. For example, width 100,
    // exp 30 and cost 60 give 50 + 4..8. The full-screen clip is restored afterwards so later
    // drawing is not cut off.
    g.setClip(70, 167, this.levelBar.getWidth() * heroExp[selectedIndex] / HeroData.levelCosts[selectedIndex][heroLevels[selectedIndex] + 1] + (8 - Math.abs(this.tick % 8 - 4)), this.levelBar.getHeight());
    g.drawImage(this.levelBar, 70, 167, 20);
    g.setClip(0, 0, 240, 320);

    // upgradeInfo[hero][level] holds a title at index 0 and a body text at index 1.
    String infoTitle = HeroData.upgradeInfo[selectedIndex][heroLevels[selectedIndex]][0];
    GameMain.instance.font.drawText(g, infoTitle, 31, 219, 36, 0, 0xfa8f27);

    g.setColor(0xffffff);
    Gfx.drawWrappedText(g, 26, 220, 215, 66, HeroData.upgradeInfo[selectedIndex][heroLevels[selectedIndex]][1]);

    String hint = "按住中键升级";
    // The hint blinks only while the hero can still be upgraded; it is hidden during one of every
    // three 5-tick blocks.
    if (heroLevels[selectedIndex] < 4) {
      if (this.tick / 5 % 3 != 0) {
        GameMain.instance.font.drawText(g, hint, 120, 181, 17);
      }
    }

    BackgroundDrawer.drawFrame(g, 0, 1, this.softkeyBg, this.softkeyText);
  }

  // -- input -----------------------------------------------------------------

  final boolean handleKey(int keyCode) {
    // Keys go to the sub-screen first, then the popup, and only in state 1 to the panel; other
    // states report the key as unhandled.
    if (this.subScreen != null) {
      return this.subScreen.onKey(keyCode);
    }

    if (this.popup != null) {
      return this.popup.handleKey(keyCode);
    }

    switch (this.state) {
      case 1:
        return this.handleCommand(keyCode);
      default:
        return false;
    }
  }

  private boolean handleCommand(int keyCode) {
    // Key hold-repeat is off by default; only the SELECT path turns it on, so holding that key
    // keeps buying experience.
    GameMain.instance.holdRepeat = false;
    switch (keyCode) {
      case -7: // softkey-right: save and leave
        SaveData.saveHeroExp(heroExp);
        SaveData.saveGold(gold);
        GameMain.instance.setScreen(new StageMapScreen());
        break;
      case -6: // softkey-left: select / buy
        // Looks up the selected hero in the saved unlocked list. On a hit the hero becomes
        // SaveData.selectedHero, data is saved, and the game moves to HeroSelectScreen;
        // setState(0) starts no save thread.
        boolean found = false;
        byte[] unlocked = SaveData.loadUnlockedHeroes();
        for (int i = 0; i < unlocked.length - 1; ++i) {
            if (this.selectedIndex == unlocked[i]) {
                found = true;
                break;
            }
        }
        if (found) {
          SaveData.selectedHero = this.selectedIndex;
          SaveData.saveHeroExp(heroExp);
          SaveData.saveGold(gold);
          this.setState(0);
          GameMain.instance.setScreen(new HeroSelectScreen());
        } else {
          // Otherwise, unless ProgressStore reports entry 19 for this hero as unlocked, an
          // SmsOrderScreen opens with this scene as its owner and takes over input.
          if (!ProgressStore.isUnlocked(19, this.selectedIndex)) {
            this.subScreen = new SmsOrderScreen(this, 19, this.selectedIndex);
          }
        }
        break;
      case -5:
      case 53: // action key (SELECT): spend gold on experience
        // Upgrading stops at level 4; the key is reported unhandled.
        if (heroLevels[selectedIndex] >= 4) {
          return false;
        }
        GameMain.instance.holdRepeat = true;
        int nextLevelCost = HeroData.levelCosts[selectedIndex][heroLevels[selectedIndex] + 1];
        // A full bar switches to state 2; the level is actually raised by update once the
        // animation ends. Otherwise 5 gold buys 5 experience. For example, cost 20, exp 15 and
        // gold 7 become exp 20 and gold 2, and the next press starts the level-up. With under 5
        // gold nothing changes.
        if (heroExp[selectedIndex] >= nextLevelCost) {
          this.setState(2);
          return true;
        }

        if (this.gold >= 5) {
          heroExp[selectedIndex] += 5;
          gold -= 5;
          break;
        }
        break;
      case -3:
        if (!this.scrolling) {
          // Adding 5 before subtracting keeps the modulo non-negative: 0 wraps to 4.
          this.selectedIndex = (this.selectedIndex + 5 - 1) % 5;
          Gfx.scrollOffset = 0;
          this.scrolling = true;
        }
        break;
      case -4:
        if (!this.scrolling) {
          this.selectedIndex = (this.selectedIndex + 1) % 5;
          Gfx.scrollOffset = 0;
          this.scrolling = true;
        }
        break;
    }
    return true;
  }

  // -- update ---------------------------------------------------------------

  public final void update() {
    // State 1 shows the tutorial popup when the tutorial state is 1 and tick equals 10; state 2
    // drives the level-up animation.
    switch (this.state) {
      case 0:
        break;
      case 1:
        if (SaveData.getTutorialState() == 1 && this.tick == 10) {
          this.popup = new PopupDialog();
          this.popup.showText("请选择一位英雄作为本场战役的指挥官，他们都拥有各自的绝技，级别越高威力越强大！", 1, this, true);
        }
        break;
      case 2:
        // Checked before advancing, so the last frame is painted once before the level rises,
        // experience resets and setState(1) starts the save thread.
        if (this.levelUpEffect.curFrame == this.levelUpEffect.frameCount - 1) {
          this.levelUpEffect.setFrame(0);
          heroLevels[selectedIndex]++;
          heroExp[selectedIndex] = 0;
          this.setState(1);
        }
        if (this.tick % 2 == 0) {
          this.levelUpEffect.nextFrame();
        }
        break;
    }
  }

  /**
   * Forces a paint of the loading screen (state 0) before the synchronous loading below. Any
   * exception is printed, and the scene still switches to state 1.
   */
  public final void enter() {
    GameMain.instance.repaint();
    GameMain.instance.serviceRepaints();
    try {
      if (GameScene.sharedAssets == null) {
        GameScene.sharedAssets = new SharedAssets();
      }

      this.gold = SaveData.loadGold();
      this.heroLevels = SaveData.loadHeroLevels();
      this.heroExp = SaveData.loadHeroExp();
      AnimData panelAnim = ResourceLoader.loadAnim("/UI_Hero.anu", false, this);
      AnimSprite spr = new AnimSprite(panelAnim, 120, 160);
      spr.setMode(0);
      spr.loopMode = -1;
      // The panel animation is drawn once into a full-screen image, which each paint then simply
      // blits.
      this.background = Image.createImage(240, 320);
      Graphics bg = this.background.getGraphics();
      spr.draw(bg);
      for (int i = 0; i < 5; ++i) {
        AnimData heroAnim = ResourceLoader.loadAnim("/hero_" + i + ".anu", false, this);
        this.heroSprites[i] = new AnimSprite(heroAnim, 120, 160);
        this.heroSprites[i].setMode(2);
        this.heroSprites[i].loopMode = 0;
      }

      AnimData lvlUpAnim = ResourceLoader.loadAnim("/Effect_levelup.anu", false, this);
      this.levelUpEffect = new AnimSprite(lvlUpAnim, 120, 160);
      this.levelUpEffect.setMode(0);
      this.levelUpEffect.loopMode = -1;
      this.softkeyText = Gfx.loadImage("/g_softkey_txt.png");
      this.softkeyBg = Gfx.loadImage("/g_softkey_bg.png");
      this.cursorSword = Gfx.loadImage("/g_cursor_sword.png");
      Gfx.loadImage("/g_num_blue.png");
      this.smallNumbers = Gfx.loadImage("/g_num_small.png");
      this.yellowNumbers = Gfx.loadImage("/g_num_yellow.png");
      this.bigNumbers = Gfx.loadImage("/g_num_yellow_big.png");
      this.heroLevelBg = Gfx.loadImage("/hero_lv_bg.png");
      this.levelBar = Gfx.loadImage("/hero_bar.png");
      this.scrollSpeed = 14;
      this.previewY = 95;

      // The preview is sized from the selected hero's frame-0 bounds, using entries 2 and 3 as
      // width and height, with 15 extra rows below.
      int[] bounds = this.heroSprites[this.selectedIndex].getFrameBounds(0);
      this.previewWidth = bounds[2];
      this.previewHeight = bounds[3] + 15;
      this.previewImage = Image.createImage(this.previewWidth, this.previewHeight);
      Graphics gfx = this.previewImage.getGraphics();
      gfx.setColor(0xff00ff);
      gfx.fillRect(0, 0, this.previewImage.getWidth(), this.previewImage.getHeight());
      this.heroSprites[this.selectedIndex].setMode(1);
      this.heroSprites[this.selectedIndex].setFrame(0);
      this.heroSprites[this.selectedIndex].drawAt(gfx, this.previewWidth / 2, this.previewHeight - 10);
      this.heroSprites[this.selectedIndex].setMode(2);
      this.previewImage = Gfx.makeTransparent(this.previewImage, 0, 0xff00ff);
      this.previewImage = Gfx.scaleImage(this.previewImage, this.previewWidth * 4 / 3, this.previewHeight * 4 / 3);
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.setState(1);
  }

  /**
   * Drops only the image references listed here; background, sprites and preview stay referenced.
   */
  public final void exit() {
    this.cursorSword = null;
    this.softkeyBg = null;
    this.softkeyText = null;
    this.bigNumbers = null;
    this.yellowNumbers = null;
    this.smallNumbers = null;
    this.levelBar = null;
    this.heroLevelBg = null;
  }

  /**
   * Only state 1 starts a save thread, and the thread starts before the new state is assigned.
   */
  private void setState(int s) {
    switch (s) {
      case 1:
        new Thread(this).start();
    }
    this.state = s;
  }

  /**
   * After a two-second wait (an interruption is ignored), saves whatever levels, experience and
   * gold hold at that moment.
   */
  public final void run() {
    try {
      Thread.sleep(2000L);
    } catch (Exception e) { }

    SaveData.saveHeroLevels(this.heroLevels);
    SaveData.saveHeroExp(this.heroExp);
    SaveData.saveGold(this.gold);
  }

  final boolean handleTouch(int x, int y) {
    // An open sub-screen owns the touch, as it owns every key.
    if (this.subScreen != null) {
      return true;
    }
    if (this.popup != null) {
      return this.popup.handleTouch(x, y);
    }

    // A tap on the experience bar area (70,155, 128×40) acts like the SELECT key.
    if (Gfx.isInside(x, y, 70, 155, 128, 40)) {
      this.handleCommand(-5);
    }

    for (int i = 0; i < 5; ++i) {
      // Tap columns are 18 pixels wide from x 140 and span y 22 to 122; a tap selects that hero
      // and starts a slide, even for the hero already selected.
      if (Gfx.isInside(x, y, 140 + i * 18, 22, 18, 100) && !this.scrolling) {
        this.selectedIndex = i;
        Gfx.scrollOffset = 0;
        this.scrolling = true;
      }
    }

    return true;
  }

  /**
   * Clears the tips font cache entries and drops the popup, so keys and touches return to the
   * panel.
   */
  public final void onDialogClosed(int id, int button) {
    PopupDialog.getTipsFont().entries.clear();
    this.popup = null;
  }

  // -- image provider -------------------------------------------------------

  private static String resolveHeroImage(String path, int idx) {
    // Maps an animation path and image index to its PNG; any other pair yields null. For
    // /UI_Hero.anu, only indices 0 to 2 are mapped.
    String resolved = null;
    if (path.equals("/UI_Hero.anu")) {
      switch (idx) {
        case 0:
          resolved = "/Map_UI.png";
          break;
        case 1:
          resolved = "/Hero_UI.png";
          break;
        case 2:
          resolved = "/UI_Build.png";
          break;
        default:
          break;
      }
    } else if (path.equals("/hero_0.anu")) {
      resolved = "/hero_0.png";
    } else if (path.equals("/hero_1.anu")) {
      resolved = "/hero_1.png";
    } else if (path.equals("/hero_2.anu")) {
      resolved = "/hero_2.png";
    } else if (path.equals("/hero_3.anu")) {
      resolved = "/hero_3.png";
    } else if (path.equals("/hero_4.anu")) {
      resolved = "/hero_4.png";
    } else if (path.equals("/Effect_levelup.anu")) {
      resolved = "/Effect_levelup2.png";
    }
    return resolved;
  }

  public final Image[] loadImages(String s, int index, int scaleDiv) {
    // The scale divisor is not used; only the resolved path is passed on.
    s = resolveHeroImage(s, index);
    return ResourceLoader.loadImages(s);
  }

  public final Image[] loadImageGrid(String s, int index, int cols, int rows, int frameW, int frameH, int scaleDiv) {
    s = resolveHeroImage(s, index);
    return ResourceLoader.loadImageGrid(s, cols, rows, frameW, frameH);
  }
}
