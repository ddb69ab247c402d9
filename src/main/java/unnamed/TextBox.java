/*
 * Shows text in a fixed box, one page at a time. setBounds must come before setText, which cuts
 * the string into equal-length lines that fit the box width; paint draws the background and the
 * current page. handleInput turns pages on a key press and notifies the listener once the last
 * page is showing. The line array is static, so every TextBox shares the text most recently set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBox extends BaseScene {
  private static Image background;
  private static BorderPainter customDrawer;
  public static final int charWidth;
  public static final int lineHeight;
  private int textColor;
  private int linesPerPage;
  private int boxX;
  private int boxY;
  private int boxWidth;
  private int boxHeight;
  private int topLine;
  private static String[] lines;
  protected int ownerId;
  protected MessageListener listener;
  public int delay;

  static {
    // Each character gets a fixed square cell one pixel larger than the font height, used for both
    // column and line spacing.
    charWidth = GameCanvas.fontHeight + 1;
    lineHeight = TextBox.charWidth;
  }

  public TextBox() {
    textColor = 5912584;
  }

  public void setSceneId(final int n) {
    ownerId = n;
  }

  public void setManager(final MessageListener listener) {
    this.listener = listener;
  }

  public void setBounds(final int x, final int y, final int width, final int height) {
    boxX = x;
    boxY = y;
    boxWidth = width;
    boxHeight = height;
  }


  public void setText(final String str) {
    // With boxWidth 100 and charWidth 12, charsPerLine is 8 and a 20-character string becomes
    // lines of 8, 8 and 4. A box narrower than 4 plus charWidth gives 0, and the division below
    // throws ArithmeticException; an empty string gives no lines.
    final int charsPerLine = (boxWidth - 4) / TextBox.charWidth;
    final int length = str.toCharArray().length;
    int lineCount = length / charsPerLine;
    if (length % charsPerLine != 0) {
      ++lineCount;
    }
    lines = new String[lineCount];
    for (int i = 0; i < lineCount; ++i) {
      TextBox.lines[i] = str.substring(i * charsPerLine, Math.min((i + 1) * charsPerLine, str.length()));
    }
    linesPerPage = boxHeight / TextBox.lineHeight;
    // At least one line per page, so paging still advances in a box shorter than one line.
    linesPerPage = Math.max(linesPerPage, 1);
    topLine = 0;
  }

  public void setCustomDrawer(final BorderPainter customDrawer) {
    TextBox.customDrawer = customDrawer;
  }

  public void paint(final Graphics graphics) {
    // A background image takes priority over the custom drawer, which takes priority over the
    // plain black fill.
    if (TextBox.background != null) {
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      graphics.drawImage(TextBox.background, boxX, boxY, Graphics.TOP | Graphics.LEFT);
    } else if (TextBox.customDrawer != null) {
      TextBox.customDrawer.paintStyled(graphics, boxX, boxY, boxWidth, boxHeight);
    } else {
      graphics.setClip(boxX, boxY, boxWidth, boxHeight);
      graphics.setColor(0);
      graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
    }
    this.paintLines(graphics);
  }

  public void paintLines(final Graphics graphics) {
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    graphics.setColor(textColor);
    for (int i = topLine, min = Math.min(topLine + linesPerPage, TextBox.lines.length); i < min; ++i) {
      // Text starts 6 pixels right and 7 pixels down inside the box, one lineHeight per row of the
      // current page.
      this.drawString(graphics, TextBox.lines[i], boxX + 6, boxY + 7 + (i - topLine) * TextBox.lineHeight);
    }
  }

  public void drawString(final Graphics graphics, final String s, final int x, final int y) {
    final char[] charArray = s.toCharArray();
    for (int i = 0; i < charArray.length; ++i) {
      graphics.drawChar(charArray[i], x + i * TextBox.charWidth, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public void update() {
  }

  public void handleInput() {
    // While delay counts down, the whole key mask is cleared, so presses made during the delay are
    // dropped.
    if (delay > 0) {
      --delay;
      KeyState.keyMask = 0;
    } else if (KeyState.consumeKey(131136) || KeyState.consumeKey(16896) || KeyState.consumeKey(8200) || KeyState.consumeKey(32800) || KeyState.consumeKey(65664)) {
      // On the last page a key press notifies the listener; otherwise the view moves one full
      // page, clamped so topLine stays a valid index.
      if (topLine + linesPerPage >= TextBox.lines.length) {
        listener.onEvent(ownerId, 0, 0, null);
      } else {
        topLine += linesPerPage;
        topLine = Math.min(topLine, TextBox.lines.length - 1);
      }
    }
  }
}
