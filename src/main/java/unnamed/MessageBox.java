/*
 * A popup scene that shows a message box: show() stores the text, measures it to pick the box
 * width and line count, and centres the box. update() closes it after durationMs, and
 * handleInput() closes it on a key once delayMs has passed; both then send an event to the
 * manager. paint() draws the background through the painter, or as a black rectangle without one,
 * and then the wrapped text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageBox extends BaseScene
{
   /**
    * Optional; when null, paint falls back to a black rectangle.
    */
   BorderPainter painter;
    String text;
    private char[] textChars;
    boolean active;
    int top;
    int left;
    private int lineHeight;
    int lineCount;
    private int boxWidth ;
    private int padding ;
    private int paddingV ;
    private int textOffset ;
    private int charCount;

    int color;

    long startTime;

    /**
     * 0 disables closing by timeout.
     */
    int durationMs;

    /**
     * Milliseconds before a key may dismiss the box; show stores it without scaling.
     */
    int delayMs;

    public MessageBox(){
        boxWidth = GameCanvas.screenWidth-46;
        padding = 4;
        paddingV = 4;
        textOffset = 0;
        top = GameCanvas.screenHeight/2-24;
        left = (46-padding*2)/2;
        color = 0x491500;
        active = false;
    }

    public void setPainter(BorderPainter panel){
        painter = panel;
    }

    /**
     * duration is in seconds and is converted to milliseconds, while delay is already in
     * milliseconds.
     */
    public void show(String text,int duration, int delay){
        active = true;
        this.text = text;
        boxWidth = GameCanvas.screenWidth-46;
        textOffset = 0;
        startTime = System.currentTimeMillis();
        durationMs = duration * 1000;
        delayMs = delay;
        int lineWidth;
        textChars = text.toCharArray();
        lineCount = 1;
        charCount = textChars.length;
        lineHeight = GameCanvas.fontHeight + 1;
        // Text that fits on one line shrinks the box to its width plus 5 on each side and centres
        // it. With a 240 screen and text 100 wide, boxWidth becomes 110 and left (240-118)/2 = 61.
        if(boxWidth > GameCanvas.font.charsWidth(textChars, 0, textChars.length)){
            textOffset = 5;
            boxWidth = 2*textOffset + GameCanvas.font.charsWidth(textChars, 0, textChars.length);
            left = (GameCanvas.screenWidth - (boxWidth + padding*2))/2;
        }else{
            lineWidth = 0;
            // Counts lines with the same rule drawWrappedText uses: a break occurs when the width
            // reaches boxWidth.
            for(int i=0;i<charCount;i++){
                lineWidth += GameCanvas.font.charWidth(textChars[i]);
                if(lineWidth >= boxWidth){
                    lineCount++;
                    lineWidth = GameCanvas.font.charWidth(textChars[i]);
                }
            }
            // Beyond three lines, the box widens to the screen minus 8, which makes left 0, and
            // the lines are recounted at that width.
            if(lineCount <=3){
                left =(46-padding*2)/2;
            }else{
                left =(8-padding*2)/2;
                boxWidth = GameCanvas.screenWidth-8;
                lineCount = 1;
                lineWidth = 0;
                for(int i=0;i<charCount;i++){
                    lineWidth += GameCanvas.font.charWidth(textChars[i]);
                    if(lineWidth >= boxWidth){
                        lineCount++;
                        lineWidth = GameCanvas.font.charWidth(textChars[i]);
                    }
                }
            }

        }
        // Centres the box vertically on the text block plus vertical padding.
        top = GameCanvas.screenHeight/2 - (lineHeight*lineCount + paddingV*2)/2;
    }
    public void update(){
        if(active && durationMs !=0){
            if(System.currentTimeMillis()-startTime>durationMs){
                active = false;
                if(manager != null){
                    manager.onEvent(sceneId,0,0,"");
                }
            }
        }
    }
    public void paint(Graphics graphics){
        if(active){
            if(painter != null){
                // The height adds four vertical paddings and 2 pixels to the text lines, more than
                // the centring in show assumed.
                painter.paintStyled(graphics,left,top, boxWidth + padding*2 , lineHeight*lineCount + paddingV*4+2);
            }else{
                graphics.setColor(0);
                graphics.fillRect(left,top, boxWidth + padding*2 , lineHeight*lineCount + paddingV*4+2);
            }
            graphics.setColor(color);
            // The wrap width is boxWidth, so paint produces the same line breaks that show
            // counted.
            GameUtils.drawWrappedText(graphics, text, left+ padding + textOffset,top+paddingV+2 + 1,boxWidth, 0);
        }
    }
    public void handleInput(){
        // KeyState.tryLock() is only called once the box is active and the delay has passed,
        // because && short-circuits.
        if(active && System.currentTimeMillis()-startTime>delayMs && KeyState.tryLock()){
            active = false;
            if(manager != null){
                manager.onEvent(sceneId,0,0,"");
            }
        }
    }
}
