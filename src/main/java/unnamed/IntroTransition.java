/*
 * Draws full-screen masking transitions and reports their end to an ActionListener, passing the
 * scene ID and the finishing mode. A caller sets the listener and scene ID first, plus the target
 * rectangle for modes 3 and 4 or the inset for modes 9 and 10. It then calls setMode, which resets
 * the step counter and loads start values. update advances modes 1 to 10 one step per call,
 * checkFinished drives modes 11, 12, 15 and 16, and paint draws from the same fields. Once a mode
 * other than 3 or 7 finishes, its callback repeats on later calls until the mode changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 转场动画
public final class IntroTransition extends BaseScreen {
    private int sceneId;                    // 场景ID，用于回调时传递
    private ActionListener listener;        // 动作完成后的回调监听器
    private int offsetX;                     // 主动画的偏移量
    private int offsetY;                     // 主动画的垂直偏移量
    private int mode;                        // 当前动画模式
    /**
     * Hole height in modes 3 and 4; in modes 5 and 6 it is the spacing Screen.height / stripCount
     * between band centres.
     */
    private int stripSizeH;
    private int stripSizeW;                 // 宽条纹尺寸，用于带状动画
    private int waitTicks = 0;               // 等待帧数计数（用于 mode 15/16）
    public int targetX;                      // 目标区域 X 坐标（用于模式 3、4）
    public int targetY;                      // 目标区域 Y 坐标
    public int targetWidth;                  // 目标区域宽度
    public int targetHeight;                 // 目标区域高度
    public String characterName;              // 角色名称（模式3文本）
    public String characterGender;            // 角色性别（模式3文本）
    public String characterTrait;             // 角色性格特征（模式3文本）
    public int fillColor;                    // 全屏填充颜色（模式15、16）
    private int textX;                       // 文本区域 X 坐标（模式3动画）
    private int imageX;                       // 图像 X 坐标（模式3动画）
    private int stripCount;                 // 条纹数量（模式5、6用）
    private int stripOffset;                  // 条纹粗细（模式5、6用）
    private int frameCount;                  // 帧计数器（模式3、4动画速度控制）
    public int holdFrames;                    // 文本显示停留时间（帧数）
    public int inset;                 // 边距偏移（模式9、10动画偏移量）

    public IntroTransition() {
        stripCount = 16;
        frameCount = 0;
        inset = 0;
        fillColor = 13963270;
    }

    /**
     * 设置转场动画模式，并初始化相关参数。
     */
    public final void setMode(int newMode) {
        // Restarts the accelerating schedule of modes 3 and 4, whose first step is one hundredth
        // of the distance.
        frameCount = 0;

        if (newMode == 1) { // 上下遮罩向中间合拢
            mode = 1;
            // offsetX is the top edge of the lower mask and offsetY the height of the upper one,
            // so Screen.height and 0 leave the screen uncovered.
            offsetX = Screen.height;
            offsetY = 0;
            return;
        }

        if (newMode == 2) { // 上下遮罩从中间退开
            mode = 2;
            offsetY = Screen.height / 2;
            offsetX = Screen.height / 2;
            // Doubled in update as the limit for offsetX, which equals Screen.height only when the
            // height is even.
            stripSizeW = Screen.height / 2;
            return;
        }

        if (newMode == 3) { // 四周遮罩收缩到目标区域并显示角色信息
            mode = 3;
            offsetX = 0;
            offsetY = 0;
            // The hole starts as the whole screen. textX starts past the right edge and imageX at
            // the left edge so the info can slide in later.
            stripSizeW = Screen.width;
            stripSizeH = Screen.height;
            textX = Screen.width;
            imageX = 0;
            return;
        }

        if (newMode == 4) { // 四周遮罩从目标区域向外退开
            mode = 4;
            // Starts from the hole mode 3 ended on, so the target fields must still hold the same
            // rectangle.
            offsetX = targetX;
            offsetY = targetY;
            stripSizeW = targetWidth;
            stripSizeH = targetHeight;
            return;
        }

        if (newMode == 5) { // 条纹逐渐变粗
            mode = 5;
            stripOffset = 0;
            // Band centres sit at odd multiples of this spacing; for example, height 320 gives 20,
            // so bands grow around y = 20, 60, ... 300.
            stripSizeH = Screen.height / stripCount;
            return;
        }

        if (newMode == 6) { // 条纹逐渐变细
            mode = 6;
            // Starts at full thickness, so the bands cover the screen and then thin out.
            stripOffset = Screen.height / stripCount;
            stripSizeH = Screen.height / stripCount;
            return;
        }

        if (newMode == 7) { // 无动画
            mode = 7;
            return;
        }

        if (newMode == 10) { // 上下遮罩从边距处向外退开
            mode = 10;
            offsetY = inset;
            offsetX = Screen.height - inset;
            stripSizeW = Screen.height / 2;
            return;
        }

        if (newMode == 9) { // 上下遮罩向内推进至边距
            mode = 9;
            offsetX = Screen.height;
            offsetY = 0;
            return;
        }

        if (newMode == 15) { // 全屏填充颜色，等待后回调
            mode = 15;
            // checkFinished counts down from 0, so the first callback comes on its second call.
            waitTicks = 0;
            return;
        }

        if (newMode == 16) { // 全屏填充颜色，等待后回调
            mode = 16;
            waitTicks = 0;
            return;
        }

        if (newMode == 11) { // 未暂停时全屏涂黑并回调
            mode = 11;
            return;
        }

        if (newMode == 12) { // 同11
            mode = 12;
        }
    }

    /**
     * 设置场景ID，用于动画完成后的回调通知。
     */
    public final void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * 设置动画完成后的回调监听器。
     */
    public final void setListener(ActionListener newListener) {
        listener = newListener;
    }

    /**
     * 绘制当前帧的动画效果。
     */
    public final void paint(Graphics graphics) {
        // 模式1、2：上下两块遮罩
        if (mode == 1 || mode == 2) {
            // The lower mask runs from offsetX, and its extra 30 pixels keep it reaching the
            // bottom once offsetX is at the middle.
            Draw2.fillRect((byte) 1, 0, offsetX, Screen.width, Screen.height / 2 + 30, true, 0, 0, 5000);
            Draw2.fillRect((byte) 1, 0, 0, Screen.width, offsetY, true, 0, 0, 5000);
        } else if (mode == 3 || mode == 4) { // 4区域矩形收缩/展开
            // Four masks frame the hole at (offsetX, offsetY), sized stripSizeW by stripSizeH, and
            // cover everything outside it.
            Draw2.fillRect((byte) 1, 0, 0, Screen.width, offsetY, true, 0, 0, 5000);             // 上方矩形
            Draw2.fillRect((byte) 1, 0, 0, offsetX, Screen.height, true, 0, 0, 5000);             // 左侧矩形
            Draw2.fillRect((byte) 1, 0, offsetY + stripSizeH, Screen.width, Screen.height - offsetY - stripSizeH, true, 0, 0, 5000); // 下方矩形
            Draw2.fillRect((byte) 1, offsetX + stripSizeW, 0, Screen.width - offsetX - stripSizeW, Screen.height, true, 0, 0, 5000); // 右侧矩形
        } else if (mode == 5 || mode == 6) { // 条纹动画
            for (int i = 1; i < stripCount; i += 2) {
                // Each odd i grows one band down from i * stripSizeH and one up to it. At full
                // thickness, band i spans (i - 1) to (i + 1) spacings, so with height 320, i = 1
                // covers 0 to 40 and i = 15 covers 280 to 320.
                Draw2.drawImageRegion(224, 0, i * stripSizeH, 0, i * stripSizeH, Screen.width, stripOffset, 20, 0, 5000);
                Draw2.drawImageRegion(224, 0, i * stripSizeH - stripOffset, 0, i * stripSizeH - stripOffset, Screen.width, stripOffset, 20, 0, 5000);
            }
        } else if (mode == 9 || mode == 10) { // 上下两块遮罩
            // This lower mask is exactly half the height, so it reaches the bottom only while
            // offsetX is at least Screen.height / 2.
            Draw2.fillRect((byte) 1, 0, offsetX, Screen.width, Screen.height / 2, true, 0, 0, 5000);     // 下方遮罩
            Draw2.fillRect((byte) 1, 0, 0, Screen.width, offsetY, true, 0, 0, 5000);               // 上方遮罩
        } else if (mode == 15) { // 全屏填充
            Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height, true, 0, fillColor, 5000);
        } else if (mode == 16) { // 全屏填充
            Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height, true, 0, fillColor, 5000);
        }

        // 模式3：收缩完成后绘制角色信息，停留结束后切换到模式4
        if (mode == 3 && offsetX == targetX && offsetY == targetY &&
            stripSizeW == targetWidth && stripSizeH == targetHeight) {
            // Drawn only after update has clamped all four hole values to the target; the image is
            // centred vertically on the hole.
            Draw2.drawImage(16, imageX, targetY + targetHeight / 2 - Draw2.getImageHeight(16) / 2, 17);
            Draw2.drawString("姓名：" + characterName, textX, targetY - 50, 20, 15590938, 5000);
            Draw2.drawString("性别：" + characterGender, textX, targetY - 25, 20, 15590938, 5000);
            ArrayUtil.drawWrappedString("性格：" + characterTrait, textX, targetY, Screen.width / 3, 20, 15590938);

            // The hold countdown starts only after both slides arrive. At zero, paint itself
            // switches to mode 4, so mode 3 never calls the listener.
            if (textX <= targetX + targetWidth + 10 && imageX >= targetX / 2) {
                if (holdFrames != 0) {
                    holdFrames--;
                } else {
                    setMode(4);
                }
            }
        }

        // 模式11和12：未暂停时绘制全屏黑色
        if ((mode == 11 || mode == 12) && !Screen.paused) {
            // Screen.paused gates both this fill and the matching callback in checkFinished.
            Draw2.fillRect((byte) 1, 0, 0, Screen.width, Screen.height, true, 0, 0, 5000);
        }
    }

    /**
     * 检查当前动画是否完成（适用于等待型动画）。
     */
    public final void checkFinished() {
        if (mode == 15 || mode == 16) {
            // Post-decrement: from 0, the first call leaves -1 and the second sees -1 < 0, calls
            // back and resets, so the callback comes on every second call.
            if (waitTicks-- < 0) {
                listener.onActionFinished(sceneId, mode, 0);
                waitTicks = 0;
            }
        } else if (mode == 11) {
            if (!Screen.paused) {
                listener.onActionFinished(sceneId, mode, 0);
            }
        } else if (mode == 12 && !Screen.paused) {
            listener.onActionFinished(sceneId, mode, 0);
        }
    }

    /**
     * 每帧更新动画状态，根据当前模式逐步修改偏移量和尺寸。
     */
    public final void update() {
        switch (mode) {
            case 1: // 遮罩合拢
                // The check runs before the step, so the callback comes on the update after the
                // clamp. For example, height 320 closes in 20 steps of 8 and calls back from the
                // 21st update on.
                if (offsetX == Screen.height / 2) {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                offsetX = Math.max(Screen.height / 2, offsetX - 8);
                offsetY = Math.min(offsetY + 8, Screen.height / 2);
                break;

            case 2: // 遮罩退开
                if (offsetX == Screen.height) {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                offsetX = Math.min(offsetX + 8, stripSizeW << 1);
                offsetY = Math.max(0, offsetY - 8);
                break;

            case 3: // 从全屏收缩到目标矩形，同时文本滑入
                // The check sees the values left by the previous update, so the slides start one
                // update after the hole reaches the target.
                if (mode == 3 && offsetX == targetX && offsetY == targetY &&
                    stripSizeW == targetWidth && stripSizeH == targetHeight) {
                    if (textX > targetX + targetWidth + 10) {
                        // Each step is a tenth of the distance from Screen.width to the stop
                        // point. For example, width 240, targetX 40 and targetWidth 100 give 9 per
                        // frame, reaching 150 after 10 frames.
                        textX -= (Screen.width - targetX - targetWidth - 10) / 10;
                    }
                    if (imageX < targetX / 2) {
                        // Moves a tenth of targetX / 2 per frame toward targetX / 2.
                        imageX += targetX / 2 / 10;
                    }
                }
                frameCount++;
                // The step grows by targetX / 100 each frame. With targetX 100 the steps are 1, 2,
                // 3 and so on, and the running sum first passes the target at frame 14 (sum 105,
                // clamped to 100).
                offsetX = Math.min(targetX, offsetX + targetX * frameCount / 100);
                offsetY = Math.min(targetY, offsetY + targetY * frameCount / 100);
                // Width and height shrink on the same schedule, scaled by the gap between full
                // screen and the target size.
                stripSizeW = Math.max(targetWidth, stripSizeW - (Screen.width - targetWidth) * frameCount / 100);
                stripSizeH = Math.max(targetHeight, stripSizeH - (Screen.height - targetHeight) * frameCount / 100);
                break;

            case 4: // 从目标矩形扩展到全屏
                if (offsetX == 0 && offsetY == 0 && stripSizeW == Screen.width && stripSizeH == Screen.height) {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                frameCount++;
                // Runs mode 3's schedule backwards; frameCount starts again from 0 because setMode
                // cleared it.
                offsetX = Math.max(0, offsetX - frameCount * targetX / 100);
                offsetY = Math.max(0, offsetY - frameCount * targetY / 100);
                stripSizeW = Math.min(stripSizeW + (Screen.width - targetWidth) * frameCount / 100, Screen.width);
                stripSizeH = Math.min(stripSizeH + (Screen.height - targetHeight) * frameCount / 100, Screen.height);
                break;

            case 5: // 条纹变粗
                // Grows one pixel per update, so a 20-pixel spacing takes 20 updates before the
                // callback starts.
                if (stripOffset < stripSizeH) {
                    stripOffset++;
                } else {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                break;

            case 6: // 条纹变细
                if (stripOffset > 0) {
                    stripOffset--;
                } else {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                break;

            case 7: // 不更新状态
                break;

            case 9: // 上下遮罩向内推进至边距
                if (offsetY == inset) {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                // Moves at half the speed of mode 1 and stops with bars inset pixels deep at the
                // top and bottom.
                offsetX = Math.max(Screen.height - inset, offsetX - 4);
                offsetY = Math.min(offsetY + 4, inset);
                break;

            case 10: // 上下遮罩向外退开
                // Works like mode 2 at 4 pixels per step; offsetX can equal Screen.height only
                // when the height is even.
                if (offsetX == Screen.height) {
                    listener.onActionFinished(sceneId, mode, 0);
                }
                offsetX = Math.min(offsetX + 4, stripSizeW << 1);
                offsetY = Math.max(0, offsetY - 4);
                break;
        }
    }
}
