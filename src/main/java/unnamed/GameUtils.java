/*
 * Static helpers for a MIDP game: bitmap digit drawing, outlined and wrapped text, random numbers,
 * string splitting, a comparer-driven quicksort, stream readers for bytes, shorts, ints and
 * strings, int array resizing, triangle filling, scrolling a menu window and choosing a tick
 * interval. The digit methods share digitImage, digitWidth and digitHeight, so setDigitImage and
 * setDigitSize must run before drawNumber or drawDigit. drawDigitClipped, drawStairLine and
 * drawWrappedText reset the clip to the full GameCanvas screen, so an earlier clip does not
 * survive them. drawWrappedText records how many lines it produced in lineCount.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils
{
    /**
     * One generator shared by nextRandom, randomBetween and randomIntInclusive.
     */
    private static Random random     = new Random();
    /**
     * A horizontal strip of equal cells: digits 0 to 9, then three extra symbols in cells 10 to
     * 12.
     */
    public static Image   digitImage;
    public static int     digitWidth = 6;
    public static int     digitHeight   = 7;
    /**
     * Set by each drawWrappedText call that has text, starting from 1; null text leaves it
     * unchanged.
     */
    public static int     lineCount;

    /**
     * RGB values in 0xRRGGBB form, read by index through getColor.
     */
    public static int[]   palette = new int[8];
    /**
     * Read by getTickInterval, where 0 counts as not yet set.
     */
    public static long    lastTickTime;
    static
    {
        palette[0] = 0x000000;
        palette[1] = 0xFFFF00;
        palette[2] = 0xFF0000;
        palette[3] = 0x00FF00;
        palette[4] = 0xFFAFAF;
        palette[5] = 0x808080;
        palette[6] = 0x0000FF;
        palette[7] = 0xFFFFFF;
    }

    /**
     * There is no bounds check, so an index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int index)
    {
        return palette[index];
    }

    public static void setDigitSize(int width, int height)
    {
        digitWidth = width;
        digitHeight = height;
    }

    public static void setDigitImage(Image image)
    {
        digitImage = image;
    }

    /**
     * Each character becomes a cell by subtracting '0', so '/', '+' and '-' give -1, -5 and -3,
     * which drawDigitClipped maps to cells 10, 11 and 12. With align 0 the text runs rightward
     * from x. With any other value the last character starts at x and earlier ones step left: "42"
     * at x=100 with width 6 puts '2' at 100 and '4' at 94.
     */
    public static void drawNumber(Graphics graphics, String text, int x, int y, int align)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int offset;
        if (align == 0)
        {
            for (int i = 0; i < length; i++)
            {
                drawDigitClipped(digitImage, graphics, chars[i] - 48, x + i * digitWidth, y, digitWidth, digitHeight);
            }
        }
        else
        {
            offset = 0;
            for (int i = length - 1; i >= 0; i--, offset++)
            {
                drawDigitClipped(digitImage, graphics, chars[i] - 48, x - offset * digitWidth, y, digitWidth, digitHeight);
            }
        }
    }

    /**
     * Four copies shifted one pixel up, down, left and right form the outline, and the text is
     * drawn last so it sits on top; the caller's colour is restored afterwards.
     */
    public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor, int textColor, int outlineColor)
    {
        int savedColor = graphics.getColor();
        graphics.setColor(outlineColor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(savedColor);
    }

    /**
     * Clips to one cell and draws the whole strip shifted left by cell*width, so only that cell
     * shows. For example, digit 3 at x=50 with width 6 draws the strip at 32, and the clip 50..55
     * exposes strip pixels 18..23.
     */
    public static void drawDigitClipped(Image image, Graphics graphics, int digit, int x, int y, int width, int height)
    {
        int cell = digit;
        if(cell == -1)
            cell = 10;
        else if (cell == -5)
            cell = 11;
        else if (cell == -3)
            cell = 12;
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - cell*width, y, Graphics.TOP | Graphics.LEFT);
        // Restores a full-screen clip rather than the caller's earlier clip.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawDigit(Graphics graphics, int digit, int x, int y)
    {
        drawDigitClipped(digitImage, graphics, digit, x, y, digitWidth, digitHeight);
    }

    private GameUtils()
    {
    }

    /**
     * Masking the sign bit keeps the value non-negative, so the result is 0..bound-1; a bound of 0
     * throws ArithmeticException.
     */
    public static int nextRandom(int bound)
    {
        return (random.nextInt() & Integer.MAX_VALUE) % bound;
    }

    public static int randomBetween(int min, int max)
    {
        // Both ends are included: (3, 5) gives nextRandom(3)+3, so 3, 4 or 5.
        return nextRandom(max - min + 1) + min;
    }

    public static int randomIntInclusive(int min, int max)
    {
        // Takes the span max-min+1 as the modulus over the absolute value of the next random int,
        // then shifts the result by min.
        return Math.abs(random.nextInt()) % (max + 1 - min) + min;
    }

    public static long currentMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Empty pieces from leading, trailing or repeated separators are dropped, and null is returned
     * for null text or when no piece remains. For example, "a,,b," with ',' adds "a" at index 1,
     * skips the empty piece at index 2, adds "b" at index 4, and returns {"a","b"}.
     */
    public static String[] splitString(String text, char separator)
    {
        if (text == null)
        {
            return null;
        }
        Vector parts = new Vector();
        int start = 0;
        int length = text.length();
        for (int index = 0; index < length; index++)
        {
            if (text.charAt(index) == separator)
            {
                if (index - start >= 1)
                {
                    parts.addElement(text.substring(start, index));
                }
                start = index + 1;
            }
            else if (index == length - 1)
            {
                parts.addElement(text.substring(start, length));
            }
        }
        int size = parts.size();
        if (size == 0)
        {
            return null;
        }
        String[] result = new String[size];
        for (int index = 0; index < size; index++)
        {
            result[index] = (String) parts.elementAt(index);
        }
        return result;
    }

    /**
     * Returns 0 for an empty array; a null element throws NullPointerException.
     */
    public static int maxLength(String[] strings)
    {
        int max = 0;
        for (int index = 0; index < strings.length; index++)
        {
            if (strings[index].length() > max)
            {
                max = strings[index].length();
            }
        }
        return max;
    }

    /**
     * Sorts items[low..high] in place with both ends inclusive and the middle element as pivot.
     * All ordering comes from comparer.compare, which receives mode and reverse unchanged on every
     * call.
     */
    public static void quickSort(Object[] items, int low, int high, boolean reverse, int mode, Comparer comparer)
    {
        int lo = low;
        int hi = high;

        if (high > low)
        {
            Object pivot = items[(low + high) / 2];
            while (lo <= hi)
            {
                // The lo < high and hi > low limits keep both scans inside the range even when the
                // comparer never reports the pivot as equal.
                while (lo < high && comparer.compare(items[lo], pivot, mode, reverse) < 0)
                {
                    lo++;
                }
                while (hi > low && comparer.compare(items[hi], pivot, mode, reverse) > 0)
                {
                    hi--;
                }
                if (lo <= hi)
                {
                    // Elements that compare equal are not swapped, but both indexes still advance
                    // past them.
                    if (comparer.compare(items[lo], items[hi], mode, reverse) != 0)
                    {
                        Object tmp = items[lo];
                        items[lo] = items[hi];
                        items[hi] = tmp;
                    }
                    lo++;
                    hi--;
                }
            }
            // After the partition, low..hi and lo..high hold the two sides; each is sorted only if
            // it has at least two elements.
            if (low < hi)
            {
                quickSort(items, low, hi, reverse, mode, comparer);
            }
            if (lo < high)
            {
                quickSort(items, lo, high, reverse, mode, comparer);
            }
        }
    }

    /**
     * Returns 0..255 and turns end of stream into EOFException instead of -1.
     */
    public static int readByte(InputStream stream) throws IOException
    {
        int value = stream.read();
        if (value < 0)
        {
            throw new EOFException();
        }
        return value;
    }

    /**
     * Any -1 from read makes the OR negative, so a short stream throws. Byte order 0 is big-endian
     * and any other value is little-endian: bytes 01 02 03 04 give 0x01020304 or 0x04030201.
     */
    public static int readInt(InputStream stream, int byteOrder) throws IOException
    {
        int byte0 = stream.read();
        int byte1 = stream.read();
        int byte2 = stream.read();
        int byte3 = stream.read();
        if ((byte0 | byte1 | byte2 | byte3) < 0)
        {
            throw new EOFException();
        }
        if (byteOrder == 0)
        {
            return (byte0 << 24) + (byte1 << 16) + (byte2 << 8) + (byte3 << 0);
        }
        return (byte0 << 0) + (byte1 << 8) + (byte2 << 16) + (byte3 << 24);
    }

    /**
     * The result is unsigned, 0..65535, with no sign extension. Bytes 0x12 0x34 give 0x1234 for
     * order 0 and 0x3412 otherwise.
     */
    public static int readShort(InputStream stream, int byteOrder) throws IOException
    {
        int byte0 = stream.read();
        int byte1 = stream.read();
        if ((byte0 | byte1) < 0)
        {
            throw new EOFException();
        }
        if (byteOrder == 0)
        {
            return (byte0 << 8) + (byte1 << 0);
        }
        return (byte0 << 0) + (byte1 << 8);
    }

    /**
     * Format 0 is a single length byte, 0..255, followed by that many little-endian 16-bit chars.
     * An unsupported format or an IOException (including EOF) is logged and returns null.
     */
    public static String readString(InputStream stream, int format)
    {
        try
        {
            switch (format)
            {
                case 0:
                {
                    StringBuffer buffer = new StringBuffer();
                    int length = readByte(stream);
                    // Presizing the buffer lets setCharAt fill it by index.
                    buffer.setLength(length);
                    for (int i = 0; i < length; i++)
                    {
                        buffer.setCharAt(i, (char) readShort(stream, 1));
                    }
                    return buffer.toString();
                }
                default:
                    DebugLog.log("不支持的格式:" + format);
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            DebugLog.log("字符串格式错误:" + format);
        }
        return null;
    }

    /**
     * Returns a new array with extra trailing zeros; a negative extra that shrinks the length
     * makes arraycopy throw.
     */
    public static final int[] growArray(int[] array, int extra)
    {
        int[] grown = new int[array.length + extra];
        System.arraycopy(array, 0, grown, 0, array.length);
        return grown;
    }

    public static final int[] appendInt(int[] array, int value)
    {
        int[] grown = new int[array.length + 1];
        System.arraycopy(array, 0, grown, 0, array.length);
        grown[grown.length - 1] = value;
        return grown;
    }

    /**
     * Returns a new array one shorter, with later elements shifted left: {5,6,7} at index 1 gives
     * {5,7}. An empty array comes back unchanged, and index must be 0..length-1 or the copy
     * throws.
     */
    public static final int[] removeAt(int[] array,int index)
    {
        if(array == null){
            System.out.println("数组为空");
            return null;
        }
        int[] original = array;
        if(original.length>0){
            array = new int[original.length-1];
            for(int j = 0;j<index;j++){
                array[j] = original[j];
            }
            for(int j = index;j<array.length;j++){
                array[j] = original[j+1];
            }
        }
        return array;
    }

    /**
     * Null input returns null; otherwise each value becomes its decimal text.
     */
    public static final String[] intArrayToStrings(int values[])
    {
        if (values != null)
        {
            String[] result = new String[values.length];
            for (int index = 0; index < result.length; index++)
            {
                result[index] = String.valueOf(values[index]);
            }
            return result;
        }
        return null;
    }

    // Fills a triangle with one horizontal or vertical edge, one scan line at a time.
    public static void drawStairLine(Graphics graphics,int x1, int y1, int x2, int y2, int x3, int y3)
    {
        // The clip is reset before drawing so that no earlier clip cuts off the shape.
        graphics.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
        // When all x differ, two vertices must share a y, which gives a horizontal edge; if all y
        // also differ, nothing is drawn. Otherwise two x are equal and the vertical-edge branch
        // runs.
        if(x1 != x2 && x1 != x3 && x2 !=x3)
        {
            if(y1 != y2 && y1 != y3 && y2 != y3)
                return;

            short size = 0;
            short lineX = 0;
            short lineY = 0;
            int direction = 0;
            // size is the edge length, lineX/lineY is its left end, and direction is 0 when the
            // third vertex is below and 1 when it is above.
            if(y1 == y2)
            {
                size = (short)Math.abs(x2 - x1);
                if(y1 < y3)
                    direction = 0;
                else if(y1 > y3)
                    direction = 1;
                if(x1 < x2)
                {
                    lineX = (short)x1;
                    lineY = (short)y1;
                } else
                if(x1 > x2)
                {
                    lineX = (short)x2;
                    lineY = (short)y2;
                }
            } else
            if(y1 == y3)
            {
                size = (short)Math.abs(x3 - x1);
                if(y1 < y2)
                    direction = 0;
                else if(y1 > y2)
                    direction = 1;
                if(x1 < x3)
                {
                    lineX = (short)x1;
                    lineY = (short)y1;
                } else
                if(x1 > x3)
                {
                    lineX = (short)x3;
                    lineY = (short)y3;
                }
            } else
            if(y2 == y3)
            {
                size = (short)Math.abs(x3 - x2);
                if(y2 < y1)
                    direction = 0;
                else if(y2 > y1)
                    direction = 1;
                if(x2 < x3)
                {
                    lineX = (short)x2;
                    lineY = (short)y2;
                } else
                if(x2 > x3)
                {
                    lineX = (short)x3;
                    lineY = (short)y3;
                }
            }
            // Each row shrinks by 2 and starts one pixel further right, one row toward the apex,
            // so the third vertex only chooses the side. Size 6 draws widths 6, 4, 2, 0 over four
            // rows; size 5 draws 5, 3, 1.
            for(int width = size ;width>=0;width-=2)
            {
                graphics.drawLine(lineX, lineY, lineX+width, lineY);
                switch(direction)
                {
                    case 0:
                        lineX++;
                        lineY++;
                        break;

                    case 1:
                        lineX++;
                        lineY--;
                        break;
                }
            }
        } else
        {
            short size = 0;
            short lineX = 0;
            short lineY = 0;
            // size is the horizontal distance from the edge to the third vertex, lineX/lineY is
            // the top end of the vertical edge, and direction is 1 when the third vertex lies to
            // the right.
            int direction = 0;
            if(x1 == x2)
            {
                size = (short)Math.abs(x3 - x1);
                if(x1 < x3)
                    direction = 1;
                else
                    direction = 0;
                if(y1 < y2)
                {
                    lineX = (short)x1;
                    lineY = (short)y1;
                } else
                if(y1 > y2)
                {
                    lineX = (short)x2;
                    lineY = (short)y2;
                }
            } else
            if(x1 == x3)
            {
                size = (short)Math.abs(x2 - x1);
                if(x1 < x2)
                    direction = 1;
                else
                    direction = 0;
                if(y1 < y3)
                {
                    lineX = (short)x1;
                    lineY = (short)y1;
                } else
                if(y1 > y3)
                {
                    lineX = (short)x3;
                    lineY = (short)y3;
                }
            } else
            if(x2 == x3)
            {
                size = (short)Math.abs(x2 - x1);
                if(x2 < x1)
                    direction = 1;
                else
                    direction = 0;
                if(y2 < y3)
                {
                    lineX = (short)x2;
                    lineY = (short)y2;
                } else
                if(y2 > y3)
                {
                    lineX = (short)x3;
                    lineY = (short)y3;
                }
            }
            short width = 0;
            // Rows grow from width 0 to size-1 and then shrink from size to 0, giving 2*size+1
            // rows with the apex at row size. Direction 1 keeps the left end on the edge, and
            // direction 0 moves the start left as width grows so the right end stays there. Size 3
            // from (10,20) fills rows 20 to 26.
            for(width = 0;width<size ;width++)
            {
                graphics.drawLine(lineX, lineY, lineX+width, lineY);
                switch(direction)
                {
                    case 0:
                        lineX--;
                        lineY++;
                        break;

                    case 1:
                        lineY++;
                        break;
                }
            }

            for(;width>=0;width--)
            {
                graphics.drawLine(lineX, lineY, lineX+width, lineY);
                switch(direction)
                {
                    case 0:
                        lineX++;
                        lineY++;
                        break;

                    case 1:
                        lineY++;
                        break;
                }
            }
        }
    }
    /**
     * Null input returns null; an entry that is not a decimal int throws NumberFormatException.
     */
    public static final int[] parseIntArray(String strings[])
    {
        if(strings != null)
        {
            int ret[] = new int[strings.length];
            for(int i = 0; i < ret.length; i++)
                ret[i] = Integer.parseInt(strings[i]);

            return ret;
        }
        else
        {
            return null;
        }
    }
    /**
     * Sums font widths character by character and draws a line each time the width reaches
     * maxWidth or a two-character "/n" marker appears, stepping down fontHeight+1 per line.
     */
    public static final void drawWrappedText(Graphics graphics, String text, int x, int y, int maxWidth, int anchor)
    {
        if (text == null)
        {
            DebugLog.log("drawTest  null");
            return;
        }
        int length = text.length();
        int lineHeight = GameCanvas.fontHeight + 1;
        int lineWidth = 0;
        int lineStart = 0;
        int lineOffset = 0;
        lineCount = 1;
        for (int index = 0; index < length; index++)
        {
            // The marker is only recognised when at least one character follows it.
            if (index < length - 2 && text.substring(index, index + 2).equals("/n"))
            {
                graphics.drawSubstring(text, lineStart, index - lineStart, x, y + lineOffset, anchor);
                // Skips both marker characters so the next line starts after them.
                index += 2;
                lineStart = index;
                lineOffset += lineHeight;
                lineCount++;
                // The character after the marker is measured by the line below.
                lineWidth = 0;
            }
            lineWidth += GameCanvas.font.stringWidth(text.substring(index, index + 1));
            // The character that overflows begins the next line. With maxWidth 30 and 8-pixel
            // characters, the fourth character reaches 32, so the first three are drawn and the
            // new line starts at 8.
            if (lineWidth >= maxWidth)
            {
                graphics.drawSubstring(text, lineStart, index - lineStart, x, y + lineOffset, anchor);
                lineStart = index;
                lineOffset += lineHeight;
                lineCount++;
                lineWidth = GameCanvas.font.stringWidth(text.substring(index, index + 1));
            }
            // The final line includes the last character, which is why one is added to the count.
            if (index == length - 1)
            {
                graphics.drawSubstring(text, lineStart, index - lineStart + 1, x, y + lineOffset, anchor);
            }
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    /**
     * Moves a window of enabledCount visible items in menu one row for the new selection curIndex.
     * Item ys are shifted by getItemHeight and items outside the window are hidden.
     */
    public static void updateItemLayout(MenuPanel menu, int keyCode, int curIndex){
        // A null menu or an empty one leaves every item untouched.
        if(menu == null)
            return;
        Brick item;
        int itemCount = menu.getItemCount();
        // The size of the visible window, in items.
        int enabledCount = menu.enabledCount;
        if(itemCount ==0){
            return;
        }else{
            // selection moves up
            if(keyCode == 16896){
                // Lays out every item from the content top and shows only the first showCount.
                // With 7 items and a window of 4, items 0 to 3 fill rows 0 to 3 and items 4 to 6
                // are hidden below.
                if(curIndex == 0){
                    int showCount = enabledCount;
                    if(showCount >=itemCount){
                        showCount = itemCount;
                    }
                    for(int i=0;i<itemCount;i++){
                        item = menu.getItem(i);
                        item.setPosition(item.getX(), menu.getContentTop() + menu.getItemHeight()*i);
                        item.show();
                        if(i>= showCount){
                            item.hide();
                        }
                    }
                }else{
                    // A hidden curIndex takes item curIndex-1's place, read before the loop moves
                    // it, and the window's first item is hidden. curIndex-enabledCount must be a
                    // valid index.
                    item = menu.getItem(curIndex);
                    if(!item.visible){
                        item.show();
                        Brick previous = menu.getItem(curIndex-1);
                        item.setPosition(previous.getX(), previous.getY());
                        item = menu.getItem(curIndex-enabledCount);
                        item.hide();
                        for(int i=curIndex-enabledCount;i<curIndex;i++){
                            item = menu.getItem(i);
                            item.setPosition(item.getX(), item.getY() - menu.getItemHeight());
                        }
                    }
                }
            // selection moves down
            }else if(keyCode == 8200){
                // Places the last enabledCount items in rows from the top and hides the earlier
                // ones at negative rows: with 7 items and a window of 4, items 3 to 6 fill rows 0
                // to 3 and items 0 to 2 sit at rows -3 to -1.
                if(curIndex == itemCount-1){
                    int showCount = itemCount-enabledCount;
                    if(showCount<=0){
                        showCount = 0;
                    }
                    for(int i=0;i<itemCount;i++){
                        item = menu.getItem(i);
                        item.setPosition(item.getX(), menu.getContentTop() + menu.getItemHeight()*(i-showCount));
                        item.show();
                        if(i<showCount){
                            item.hide();
                        }
                    }
                }else{
                    // A hidden curIndex takes item curIndex+1's place, read before the loop shifts
                    // it down, and item curIndex+enabledCount is hidden, so that index must exist.
                    item = menu.getItem(curIndex);
                    if(!item.visible){
                        item.show();
                        menu.getItem(curIndex+enabledCount).hide();

                        Brick next = menu.getItem(curIndex+1);
                        item.setPosition(next.getX(), next.getY());
                        for(int i=curIndex+1;i<curIndex + enabledCount;i++){
                            item = menu.getItem(i);
                            item.setPosition(item.getX(), item.getY() + menu.getItemHeight());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 4000 once at least 500 ms have passed since a nonzero lastTickTime, and 8000
     * otherwise, including when it is still 0.
     */
    public static int getTickInterval(){
        if(System.currentTimeMillis()-lastTickTime>=500 && lastTickTime != 0){
            return 4000;
        }
        return 8000;
    }
}
