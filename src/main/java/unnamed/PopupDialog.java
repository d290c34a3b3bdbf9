/*
 * A modal tip box that paints an animated frame, a message and two option buttons, then turns a
 * confirm key or tap into one onDialogClosed call on its listener. The constructor loads the
 * option icon and PopUp_Tips animation; show or showText stores the message, button flags and
 * listener and marks the dialog active. An inactive dialog paints nothing and refuses keys. Long
 * non-centred messages are wrapped once into lines and scrolled upward a pixel per paint, and the
 * wrapped lines, last text and scroll offset are static, so all instances share them. Button
 * labels are derived from the flags during paint, so key handling that checks yesText depends on
 * at least one paint having happened.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupDialog implements ImageProvider {

  private String message;
  /**
   * Passed back as the first argument of onDialogClosed; showText always uses -1.
   */
  private int resultCode;
  private InputListener listener;
  /**
   * Bitmask of the BTN_ flags below.
   */
  private int buttons;
  private int dialogWidth;
  private int dialogHeight;
  private boolean active;
  private AnimSprite tipsSprite;
  private Image optionIcon;

  /**
   * 1 selects the right-hand button and 0 the left; the default is 1.
   */
  private int selection = 1;

  /**
   * Left and right labels, set from the button flags during paint; yesText stays null unless
   * BTN_YES is set, which keeps the left button unselectable.
   */
  private String yesText = null;
  private String noText = null;

  private static Cache tipsFont = null;

  private boolean centered;

  /**
   * Static wrap cache: lastText decides whether lines must be rebuilt, and scrollOffset moves the
   * text across the box.
   */
  private static int scrollOffset;
  private static String lastText = "";
  private static String[] lines;
  private static int lineCount;

  /**
   * Single-bit flags, combined with | when calling show.
   */
  static final int BTN_OK = 1;
  static final int BTN_CANCEL = 2;
  static final int BTN_BACK = 4;
  static final int BTN_YES = 8;
  static final int BTN_NO = 16;

  /**
   * Subtracted from boxHeight to get the visible text height.
   */
  private static int lineGap = 10 + Config.lineSpacing;
  private static int boxWidth = 158;
  private static int boxHeight = 77;


  public PopupDialog(int initialSelection) {
    this.selection = initialSelection;
    loadResources();
  }

  public PopupDialog() {
    loadResources();
  }

  /** Lazy-initialised tips font. */
  public static Cache getTipsFont() {
    if (tipsFont == null) {
      tipsFont = new Cache("/Tipsfont.dat");
    }
    return tipsFont;
  }

  private void loadResources() {
    try {
      this.optionIcon = Gfx.loadImage("/popmsg_option.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    AnimData data = ResourceLoader.loadAnim("/PopUp_Tips.anu", true, this);
    this.tipsSprite = new AnimSprite(data, 120, 106);
    this.tipsSprite.setMode(0);
    tipsSprite.loopMode = 0;
  }

  /**
   * dialogWidth and dialogHeight feed both centring and the touch hit test.
   */
  public final void show(int resultCode, String message, int buttons, InputListener listener, boolean centered) {
    this.centered = centered;
    this.resultCode = resultCode;
    this.message = message;
    this.buttons = buttons;
    this.listener = listener;
    this.dialogWidth = boxWidth;
    this.dialogHeight = 55;
    this.active = true;
  }

  public final void showText(String message, int titleId, InputListener listener,
      boolean centered) {
    // titleId is not used; the dialog gets only an OK button and result code -1.
    this.show(-1, message, BTN_OK, listener, centered);
  }

  public final boolean paintDialog(Graphics g) {
    if (!active) {
      return false;
    }

    tipsSprite.draw(g);

    // Horizontal box offset: (240 - 158) / 2 = 41.
    int ox = (240 - this.dialogWidth) / 2;

    g.setFont(Config.font);

    if (centered) {
      getTipsFont().drawText(g, this.message, ox, 95, boxWidth, boxHeight, false);
    } else {
      int textHeight = boxHeight - lineGap;
      String fullText = this.message;
      int maxWidth = boxWidth;
      int yPos = 75;
      int xPos = ox + 3;

      Font font = Config.font;
      // Text narrower than the box is drawn as one centred line instead of being wrapped.
      if (font.stringWidth(fullText) >= maxWidth) {
        g.setFont(font);
        if (!lastText.equals(fullText)) {
          // New text scrolls in from the window bottom.
          scrollOffset = 0;
          Vector lineList = new Vector();

          int lineW = 0;
          int cursor = 0;
          int start = 0;
          boolean atNewline = false;

          // Grows the substring from start one character at a time. On overflow the cursor steps
          // back one, so the line ends before the overflowing character, which then starts the
          // next line. A newline ends a line, and ++start skips the newline itself.
          for (; cursor <= fullText.length(); ++cursor) {
            lineW = Config.font.stringWidth(fullText.substring(start, cursor));
            if (lineW > maxWidth) {
              --cursor;
            }

            if (cursor < fullText.length()) {
              atNewline = fullText.substring(cursor, cursor + 1).equals("\n");
            }

            if (lineW >= maxWidth || atNewline) {
              lineList.addElement(fullText.substring(start, cursor));
              start = cursor;
            }

            if (atNewline) {
              ++start;
            }
          }

          // The loop leaves the cursor at length + 1, so this adds the remaining characters from
          // start to the end whenever at least one remains.
          if (lineW < maxWidth && cursor > start + 1) {
            lineList.addElement(fullText.substring(start, cursor - 1));
          }

          lines = new String[lineList.size()];
          lineList.copyInto(lines);
          lineCount = lines.length;
          lastText = fullText;
        }

        g.setClip(xPos, yPos, maxWidth, textHeight);

        // With scrollOffset 0, the first line starts textHeight below yPos, i.e. just under the
        // box. The line pitch is font height + 1.
        int offset = scrollOffset + textHeight;
        for (int i = 0; i < lineCount; ++i) {
          // Only lines between one font height above the box and its bottom edge are drawn.
          if (yPos + i * (1 + font.getHeight()) + offset >=
              yPos - font.getHeight() &&
              yPos + i * (1 + font.getHeight()) + offset <=
              yPos + textHeight) {
            g.drawString(lines[i], xPos,
                yPos + i * (1 + font.getHeight()) + offset, 20);
          }
        }

        // Taller text scrolls up one pixel per paint and restarts once the last line has left the
        // top. Shorter text is centred instead: with textHeight 67 and 3 lines at a 14-pixel pitch
        // (42), the offset is 12.
        if (lineCount * (1 + font.getHeight()) > textHeight) {
          --scrollOffset;
          if (lineCount * (1 + font.getHeight()) + offset < 0) {
            scrollOffset = 0;
          }
        } else {
          scrollOffset = (textHeight - lineCount * (1 + font.getHeight())) / 2 -
              textHeight;
        }

        g.setClip(0, 0, 240, 320);
      } else {
        g.drawString(fullText,
            xPos + maxWidth / 2 - font.stringWidth(fullText) / 2,
            yPos + textHeight / 2 - font.getHeight() / 2, 20);
      }
    }

    // Left button at (60,160), right button at (160,160). The bottom half of the icon sheet is the
    // button bar, and its top half holds quarter-width cells. Cell 1 goes on the selected side and
    // cell 2 on the other, drawn with anchor 24 (TOP | RIGHT).
    int[] leftPos = { 60, 160 };
    int[] rightPos = { 160, 160 };
    if (this.selection == 1) {
      Gfx.drawRegion(g,
          rightPos[0],
          rightPos[1],
          this.optionIcon, 0,
          this.optionIcon.getHeight() / 2,
          this.optionIcon.getWidth(),
          this.optionIcon.getHeight() / 2,
          20);
      if (this.yesText != null) {
          Gfx.drawRegion(g,
              leftPos[0],
              leftPos[1],
              this.optionIcon, this.optionIcon.getWidth() / 4 * 2,
              0, this.optionIcon.getWidth() / 4,
              this.optionIcon.getHeight() / 2,
              24);
      }

      Gfx.drawRegion(g, rightPos[0], rightPos[1],
          this.optionIcon, this.optionIcon.getWidth() / 4,
          0, this.optionIcon.getWidth() / 4,
          this.optionIcon.getHeight() / 2,
          24);
    } else {
      Gfx.drawRegion(g,
          leftPos[0],
          leftPos[1],
          this.optionIcon, 0,
          this.optionIcon.getHeight() / 2,
          this.optionIcon.getWidth(),
          this.optionIcon.getHeight() / 2,
          20);

      Gfx.drawRegion(g,
          leftPos[0],
          leftPos[1],
          this.optionIcon, this.optionIcon.getWidth() / 4,
          0, this.optionIcon.getWidth() / 4,
          this.optionIcon.getHeight() / 2,
          24);

      Gfx.drawRegion(g, rightPos[0], rightPos[1],
          this.optionIcon, this.optionIcon.getWidth() / 4 * 2,
          0, this.optionIcon.getWidth() / 4,
          this.optionIcon.getHeight() / 2,
          24);
    }

    // Later checks override earlier ones, so for the right label BACK beats NO, which beats OK.
    // yesText is never cleared once set.
    if ((this.buttons & BTN_OK) == BTN_OK) {
      this.noText = "确定";
    }

    if ((this.buttons & BTN_YES) == BTN_YES) {
      this.yesText = "是";
    }

    if ((this.buttons & BTN_NO) == BTN_NO) {
      this.noText = "否";
    }

    if ((this.buttons & BTN_BACK) == BTN_BACK) {
      this.noText = "返回";
    }

    g.setColor(0xffffff);
    if (this.yesText != null) {
      getTipsFont().drawText(g, this.yesText, leftPos[0] + 5, leftPos[1],
          20, 0, 0xffffff);
    }

    if (this.noText != null) {
      getTipsFont().drawText(g, this.noText, rightPos[0] + 5, rightPos[1],
          20, 0, 0xffffff);
    }

    this.tipsSprite.nextFrame();
    return true;
  }

  /**
   * Confirm (key 53 or -5) on the left button, or when there is no left label, goes through
   * closeWithDefault. On the right button it reports the first of NO, BACK or CANCEL that is set;
   * for example, YES | NO with the right button selected reports BTN_NO. The dialog stays active
   * if nothing was reported.
   */
  public final boolean handleKey(int keyCode) {
    if (!active) {
      return false;
    }
    switch (keyCode) {
      case 53:
      case -5:
        if (this.selection == 0) {
          this.active = !closeWithDefault();
          break;
        }
        if (this.yesText == null) {
          this.active = !closeWithDefault();
          break;
        }

        boolean consumed = (this.buttons & PopupDialog.BTN_NO) == PopupDialog.BTN_NO;
        if (consumed) {
          this.listener.onDialogClosed(this.resultCode, PopupDialog.BTN_NO);
        }

        if (!consumed) {
          if ((this.buttons & PopupDialog.BTN_BACK) == PopupDialog.BTN_BACK) {
            this.listener.onDialogClosed(this.resultCode, PopupDialog.BTN_BACK);
            consumed = true;
          }

          if (!consumed) {
            if ((this.buttons & PopupDialog.BTN_CANCEL) == PopupDialog.BTN_CANCEL) {
              this.listener.onDialogClosed(this.resultCode, PopupDialog.BTN_CANCEL);
              consumed = true;
            }
          }
        }

        this.active = !consumed;
        break;
      case -3:
        // Left is reachable only when a yes label exists.
        if (this.yesText != null) {
          this.selection = 0;
          break;
        }
        break;
      case -4:
        this.selection = 1;
        break;
      default:
        break;
    }

    return true;
  }

  public final boolean handleTouch(int x, int y) {
    // Hit test: x 41 to 120 is the left button and 120 to 199 the right. With dialogHeight 55, the
    // y limits are 188 and -142, so any tap above y 188 counts. The tap sets the selection and
    // then confirms it like key -5.
    if (x > (240 - this.dialogWidth) / 2 && x < 120 &&
        y < 320 - (320 - this.dialogHeight) / 2 &&
        y > 320 - (320 - this.dialogHeight) / 2 - 320 - 10) {

      this.selection = 0;
      handleKey(-5);
    } else if (x < 240 - (240 - this.dialogWidth) / 2 && x > 120 &&
        y < 320 - (320 - this.dialogHeight) / 2 &&
        y > 320 - (320 - this.dialogHeight) / 2 - 320 - 10) {

      this.selection = 1;
      handleKey(-5);
    }
    return true;
  }

  /**
   * Reports BTN_YES if either the YES or OK flag is set and returns true; otherwise it returns
   * false, and the caller keeps the dialog active.
   */
  private boolean closeWithDefault() {
    if ((this.buttons & BTN_YES) == BTN_YES) {
      this.listener.onDialogClosed(this.resultCode, BTN_YES);
      return true;
    }
    if ((this.buttons & BTN_OK) == BTN_OK) {
        this.listener.onDialogClosed(this.resultCode, BTN_YES);
        return true;
    }
    return false;
  }

  private static String resolveImagePath(String path, int index) {
    // Maps PopUp_Tips image indices 0 and 1 to their PNGs; every other path or index gives null.
    String resolved = null;
    if (path.equals("/PopUp_Tips.anu")) {
      switch (index) {
        case 0:
          resolved = "/UI_Mission.png";
          break;
        case 1:
          resolved = "/Colorful_Icon.png";
          break;
        default:
          break;
      }
    }
    return resolved;
  }

  public final Image[] loadImages(String s, int index, int scaleDiv) {
    s = resolveImagePath(s, index);
    return ResourceLoader.loadImages(s);
  }

  public final Image[] loadImageGrid(String s, int index, int cols, int rows, int frameW, int frameH, int scaleDiv) {
    s = resolveImagePath(s, index);
    return ResourceLoader.loadImageGrid(s, cols, rows, frameW, frameH);
  }
}
