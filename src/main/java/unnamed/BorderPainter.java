/*
 * Draws a rectangular frame cut from one tile image: four corner pieces, four edges repeated tile
 * by tile, and an optional interior fill, or for styles 1 and 2 nested colored rectangles instead.
 * paint calls layout first, which stores corner positions and whole-tile counts in fields.
 * paintFill, paintEdges (which calls paintTiles) and paintCorners then read those fields, so they
 * rely on layout having run for the same rectangle. Every piece is cut out by setting a clip
 * rectangle and drawing the whole image shifted so the wanted source region lands inside the clip.
 * paintStyled picks the style and afterwards resets the clip to the full screen, and paintWithFill
 * swaps fillMode for one call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BorderPainter {

    //styles
    public int style = 0;

    //rects for each part
    private Image tileImage;
    /**
     * Edge strips built by paintTiles, each kept until paintTiles sees a width or height different
     * from cachedWidth and cachedHeight.
     */
    private Image cacheLeft, cacheRight, cacheTop, cacheBottom;
    /**
     * Absolute screen position of the top-left corner, recorded by layout.
     */
    private int originX, originY;
    /**
     * offsetX and offsetY locate the top-left corner inside tileImage; leftWidth and topHeight are
     * its size and also where the top and left edges start.
     */
    public int offsetX, offsetY, leftWidth, topHeight;
    private int bottomLeftX, bottomLeftY;
    /**
     * For each corner or edge, the OffsetX/OffsetY pair is its source position inside tileImage
     * and the Width/Height pair is the size of the clip it is drawn through.
     */
    public int bottomLeftOffsetX, bottomLeftOffsetY, bottomLeftWidth, bottomLeftHeight;
    private int topRightX, topRightY;
    public int topRightOffsetX, topRightOffsetY, topRightWidth, topRightHeight;
    private int bottomRightX, bottomRightY;
    public int bottomRightOffsetX, bottomRightOffsetY, bottomRightWidth, bottomRightHeight;
    public int leftOffsetX, leftOffsetY, leftTileWidth, leftTileHeight;
    /**
     * Whole left-edge tiles between the two left corners, computed by layout; the other TileCount
     * fields follow the same rule for their edges.
     */
    private int leftTileCount;
    public int topOffsetX, topOffsetY, topTileWidth, topTileHeight;
    private int topTileCount;
    public int bottomOffsetX, bottomOffsetY, bottomTileWidth, bottomTileHeight;
    private int bottomTileCount;
    public int rightOffsetX, rightOffsetY, rightTileWidth, rightTileHeight;
    private int rightTileCount;

    //fill mode and fill tiling
    //0=none 1=fill color 2=alternate color 3=image tiles
    public int fillMode, fillOffsetX, fillOffsetY, fillTileWidth, fillTileHeight, fillColumns, fillRows;
    /**
     * Color for fillMode 1; the alt components below are used for fillMode 2.
     */
    public int fillRed, fillGreen, fillBlue;
    public int altRed, altGreen, altBlue;

    //caches
    private int cachedWidth, cachedHeight;

    //for style 1 & 2
    private int borderWidth;
    /**
     * One color per ring for paintOutline, so it needs at least borderWidth entries; paintBevel
     * reads entries 0 and 1.
     */
    private int[] lineColors = new int[0];
    /**
     * Packed RGB used by paintOutline and paintBevel, separate from the component fields that
     * paintFill uses.
     */
    private int fillColor;

    /**
     * Switches to the outline style with a solid interior; the array is kept by reference, so
     * later changes to it show in the next paint.
     */
    public void setBorder( int lineWidth, int[] colors, int fillColor ) {
        this.style = 1;
        this.borderWidth = lineWidth;
        this.lineColors = colors;
        this.fillMode = 1;
        this.fillColor = fillColor;
    }

    /**
     * layout has to come first because the other three steps read the positions and counts it
     * stores; corners go last so they cover the ends of the edges.
     */
    public void paint( Graphics g, int x, int y, int width, int height ) {
        layout( x, y, width, height );
        paintFill( g, x, y, width, height );
        paintEdges( g, x, y, width, height );
        paintCorners( g );
    }

    public void paintFill( Graphics g, int x, int y, int width, int height ) {
        int left = x;
        int top = y;
        // fillMode 0 leaves the interior as it was.
        if ( fillMode == 0 ) {
            return;
        }
        // Modes 1 and 2 only choose the color here; the rectangle itself is drawn in the else
        // branch below. It starts past the left and top edges, is shrunk by the tile image size,
        // and is drawn under whatever clip the caller left.
        if ( fillMode == 1 ) {
            g.setColor( fillRed, fillGreen, fillBlue );
        }
        else if ( fillMode == 2 ) {
            g.setColor( altRed, altGreen, altBlue );
        }
        // Mode 3 tiles the whole rectangle from its top-left corner, with each cell clipped to one
        // tile and the image shifted by fillOffsetX and fillOffsetY so that source region fills
        // the cell.
        if ( fillMode == 3 ) {
            //columns and rows
            for ( int row = 0; row < fillRows; row++ ) {
                for ( int col = 0; col < fillColumns; col++ ) {
                    g.setClip( left + col * fillTileWidth, top + row * fillTileHeight, fillTileWidth, fillTileHeight );
                    g.drawImage( tileImage, left + col * fillTileWidth - fillOffsetX, top + row * fillTileHeight - fillOffsetY, Graphics.LEFT | Graphics.TOP );
                }
            }
            //remainder
            int columnsWidth = x + fillTileWidth * fillColumns;
            // With x 0, width 50 and fillTileWidth 16, layout gives 3 columns, so columnsWidth is
            // 48 and the last column is 2 pixels wide; rows work the same way.
            int lastColumnWidth = x + width - columnsWidth;
            int rowsHeight = y + fillTileHeight * fillRows;
            int lastRowHeight = y + height - rowsHeight;
            // First comes the partial column to the right of each full row, then the partial row
            // under each full column, then the single partial cell at the bottom-right.
            for ( int row = 0; row < fillRows; row++ ) {
                g.setClip( columnsWidth, top + row * fillTileHeight, lastColumnWidth, fillTileHeight );
                g.drawImage( tileImage, columnsWidth - fillOffsetX, top + row * fillTileHeight - fillOffsetY, Graphics.LEFT | Graphics.TOP );
            }
            for ( int col = 0; col < fillColumns; col++ ) {
                g.setClip( left + col * fillTileWidth, rowsHeight, fillTileWidth, lastRowHeight );
                g.drawImage( tileImage, left + col * fillTileWidth - fillOffsetX, rowsHeight - fillOffsetY, Graphics.LEFT | Graphics.TOP );
            }
            g.setClip( columnsWidth, rowsHeight, lastColumnWidth, lastRowHeight );
            g.drawImage( tileImage, columnsWidth - fillOffsetX, rowsHeight - fillOffsetY, Graphics.LEFT | Graphics.TOP );
        }
        else {
            //solid color
            g.fillRect( x + leftOffsetX + leftTileWidth, y + topOffsetY + topTileHeight,
                    width - leftTileWidth - leftOffsetX - tileImage.getWidth() + rightOffsetX,
                    height - topTileHeight - topOffsetY - tileImage.getHeight() + bottomOffsetY );
        }
    }

    /**
     * Draws the four corners at positions set by layout.
     */
    public void paintCorners( Graphics g ) {
        g.setClip( originX, originY, leftWidth, topHeight );
        // Drawing the image at the clip position minus the offset puts source pixel (offsetX,
        // offsetY) at the clip's top-left, so only that corner shows; the other three corners
        // repeat this with their own fields.
        g.drawImage( tileImage, originX - offsetX, originY - offsetY, Graphics.LEFT | Graphics.TOP );
        g.setClip( bottomLeftX, bottomLeftY, bottomLeftWidth, bottomLeftHeight );
        g.drawImage( tileImage, bottomLeftX - bottomLeftOffsetX, bottomLeftY - bottomLeftOffsetY, Graphics.LEFT | Graphics.TOP );
        g.setClip( topRightX, topRightY, topRightWidth, topRightHeight );
        g.drawImage( tileImage, topRightX - topRightOffsetX, topRightY - topRightOffsetY, Graphics.LEFT | Graphics.TOP );
        g.setClip( bottomRightX, bottomRightY, bottomRightWidth, bottomRightHeight );
        g.drawImage( tileImage, bottomRightX - bottomRightOffsetX, bottomRightY - bottomRightOffsetY, Graphics.LEFT | Graphics.TOP );
    }

    /**
     * Builds one off-screen strip per edge and reuses it until the width or height changes. The
     * cache is keyed only on size, so moving the frame reuses the strips.
     */
    public void paintTiles( Graphics g, int x, int y, int width, int height ) {
        // check caches
        if ( cachedWidth != width || cachedHeight != height ) {
            // Any size change drops all four strips, so each is rebuilt at the new size the first
            // time it is needed below.
            cacheLeft = null;
            cacheRight = null;
            cacheTop = null;
            cacheBottom = null;
            cachedWidth = width;
            cachedHeight = height;
        }
        // Strips are drawn in their own coordinates from 0,0; only the final drawImage of each
        // places it relative to the frame.
        int left = 0;
        int top = 0;
        int tileCount = 0;
        // These four limits end the partial last tile of the left, top, bottom and right strips.
        int bottomLeft = height - bottomLeftHeight;
        int topRight = width - topRightWidth;
        int bottomRight = width - bottomRightWidth;
        int bottomLimit = height - bottomRightHeight;

        //paint left side tiles
        int w = leftTileWidth;
        int h = height - topHeight - bottomLeftHeight;
        // An edge with zero or negative length between its corners gets no strip, since
        // createImage rejects a nonpositive size.
        if ( w > 0 && h > 0 ) {
            if ( cacheLeft == null ) {
                cacheLeft = Image.createImage( w, h );
                Graphics cg = cacheLeft.getGraphics();
                int row = top;
                // Whole tiles are stacked downward, then the remainder is clipped; with
                // leftTileHeight 16 and an 84-pixel strip, five tiles cover rows 0 to 79 and the
                // remainder starts at 80.
                for ( int i = 0; i < leftTileCount; i++ ) {
                    cg.setClip( left, row, leftTileWidth, leftTileHeight );
                    cg.drawImage( tileImage, left - leftOffsetX, row - leftOffsetY, Graphics.LEFT | Graphics.TOP );
                    row += leftTileHeight;
                }
                cg.setClip( left, row, leftTileWidth, bottomLeft - row );
                cg.drawImage( tileImage, left - leftOffsetX, row - leftOffsetY, Graphics.LEFT | Graphics.TOP );
            }
            // MIDP treats anchor 0 as TOP|LEFT; the strip sits below the top-left corner, shifted
            // by leftOffsetX.
            g.drawImage( cacheLeft, originX + leftOffsetX, originY + topHeight, 0 );
        }

        //paint top tiles
        w = width - leftWidth - topRightWidth;
        h = topTileHeight;
        if ( w > 0 && h > 0 ) {
            if ( cacheTop == null ) {
                cacheTop = Image.createImage( w, h );
                Graphics cg = cacheTop.getGraphics();
                int column = left;
                for ( int i = 0; i < topTileCount; i++ ) {
                    cg.setClip( column, 0, topTileWidth, topTileHeight );
                    cg.drawImage( tileImage, column - topOffsetX, 0 - topOffsetY, Graphics.LEFT | Graphics.TOP );
                    column += topTileWidth;
                }
                cg.setClip( column, 0, topRight - column, topTileHeight );
                cg.drawImage( tileImage, column - topOffsetX, 0 - topOffsetY, Graphics.LEFT | Graphics.TOP );
            }
            // The top strip starts right of the top-left corner, at row originY plus topOffsetY.
            g.drawImage( cacheTop, originX + leftWidth, originY + topOffsetY, 0 );
        }

        //paint bottom tiles
        w = width - bottomLeftWidth - bottomRightWidth;
        h = bottomTileHeight;
        if ( w > 0 && h > 0 ) {
            if ( cacheBottom == null ) {
                cacheBottom = Image.createImage( w, h );
                Graphics cg = cacheBottom.getGraphics();
                int column = left;
                for ( int i = 0; i < bottomTileCount; i++ ) {
                    cg.setClip( column, 0, bottomTileWidth, bottomTileHeight );
                    cg.drawImage( tileImage, column - bottomOffsetX, 0 - bottomOffsetY, Graphics.LEFT | Graphics.TOP );
                    column += bottomTileWidth;
                }
                cg.setClip( column, 0, bottomRight - column, bottomTileHeight );
                cg.drawImage( tileImage, column - bottomOffsetX, 0 - bottomOffsetY, Graphics.LEFT | Graphics.TOP );
            }
            // The bottom strip's row is the frame bottom minus the tile image height, moved by
            // bottomOffsetY.
            g.drawImage( cacheBottom, bottomLeftX + bottomLeftWidth, y + height - tileImage.getHeight() + bottomOffsetY, 0 );
        }

        //paint right tiles
        w = rightTileWidth;
        h = height - topRightHeight - bottomRightHeight;
        if ( w > 0 && h > 0 ) {
            if ( cacheRight == null ) {
                cacheRight = Image.createImage( w, h );
                Graphics cg = cacheRight.getGraphics();
                int row = top;
                for ( int i = 0; i < rightTileCount; i++ ) {
                    cg.setClip( 0, row, rightTileWidth, rightTileHeight );
                    cg.drawImage( tileImage, 0 - rightOffsetX, row - rightOffsetY, Graphics.LEFT | Graphics.TOP );
                    row += rightTileHeight;
                }
                cg.setClip( 0, row, rightTileWidth, bottomLimit - row );
                cg.drawImage( tileImage, 0 - rightOffsetX, row - rightOffsetY, Graphics.LEFT | Graphics.TOP );
            }
            // The right strip's column is the frame right minus the tile image width, moved by
            // rightOffsetX, and it starts under the top-right corner.
            g.drawImage( cacheRight, x + width - tileImage.getWidth() + rightOffsetX, topRightY + topRightHeight, 0 );
        }
    }

    public void paintEdges( Graphics g, int x, int y, int width, int height ) {
        // The cached strips are blitted first, then the same four edges are drawn again tile by
        // tile directly onto g, each clipped to one tile cell.
        paintTiles( g, x, y, width, height );
        int top = y + topHeight;
        for ( int i = 0; i < leftTileCount; i++ ) {
            g.setClip( x, top, leftTileWidth, leftTileHeight );
            g.drawImage( tileImage, x - leftOffsetX, top - leftOffsetY, Graphics.LEFT | Graphics.TOP );
            top += leftTileHeight;
        }
        // The last clip runs to bottomLeftY from layout; with y 0, height 100, topHeight 8,
        // bottomLeftHeight 8 and five 16-pixel tiles, top is 88 and the clip is 4 pixels tall.
        g.setClip( x, top, leftTileWidth, bottomLeftY - top );
        g.drawImage( tileImage, x - leftOffsetX, top - leftOffsetY, Graphics.LEFT | Graphics.TOP );
        // Top and bottom edges start right of their left corners and end at topRightX or
        // bottomRightX; the bottom edge is aligned to the frame's bottom row.
        int left = x + leftWidth;
        for ( int i = 0; i < topTileCount; i++ ) {
            g.setClip( left, y, topTileWidth, topTileHeight );
            g.drawImage( tileImage, left - topOffsetX, y - topOffsetY, Graphics.LEFT | Graphics.TOP );
            left += topTileWidth;
        }
        g.setClip( left, y, topRightX - left, topTileHeight );
        g.drawImage( tileImage, left - topOffsetX, y - topOffsetY, Graphics.LEFT | Graphics.TOP );
        left = x + bottomLeftWidth;
        for ( int i = 0; i < bottomTileCount; i++ ) {
            g.setClip( left, y + height - bottomTileHeight, bottomTileWidth, bottomTileHeight );
            g.drawImage( tileImage, left - bottomOffsetX, y + height - bottomTileHeight - bottomOffsetY, Graphics.LEFT | Graphics.TOP );
            left += bottomTileWidth;
        }
        g.setClip( left, y + height - bottomTileHeight, bottomRightX - left, bottomTileHeight );
        g.drawImage( tileImage, left - bottomOffsetX, y + height - bottomTileHeight - bottomOffsetY, Graphics.LEFT | Graphics.TOP );
        // The right edge hugs the frame's right side, starting under the top-right corner and
        // ending at bottomRightY.
        top = y + topRightHeight;
        for ( int i = 0; i < rightTileCount; i++ ) {
            g.setClip( x + width - rightTileWidth, top, rightTileWidth, rightTileHeight );
            g.drawImage( tileImage, x + width - rightTileWidth - rightOffsetX, top - rightOffsetY, Graphics.LEFT | Graphics.TOP );
            top += rightTileHeight;
        }
        g.setClip( x + width - rightTileWidth, top, rightTileWidth, bottomRightY - top );
        g.drawImage( tileImage, x + width - rightTileWidth - rightOffsetX, top - rightOffsetY, Graphics.LEFT | Graphics.TOP );
    }

    /**
     * Integer division gives the whole-tile count per edge, and the rest is drawn as a clipped
     * remainder. With height 100, topHeight 8, bottomLeftHeight 8 and leftTileHeight 16,
     * leftTileCount is 5 with 4 pixels left over. A zero tile or fill size throws
     * ArithmeticException.
     */
    private void layout( int x, int y, int width, int height ) {
        // Positions are absolute, while the counts below depend only on size.
        originX = x;
        originY = y;
        bottomLeftX = x;
        // The bottom corners sit flush with the bottom of the rectangle, and the right corners
        // with its right side.
        bottomLeftY = y + height - bottomLeftHeight;
        topRightX = x + width - topRightWidth;
        topRightY = y;
        bottomRightX = x + width - bottomRightWidth;
        bottomRightY = y + height - bottomRightHeight;
        leftTileCount = ( height - topHeight - bottomLeftHeight ) / leftTileHeight;
        topTileCount = ( width - leftWidth - topRightWidth ) / topTileWidth;
        bottomTileCount = ( width - bottomLeftWidth - bottomRightWidth ) / bottomTileWidth;
        rightTileCount = ( height - topRightHeight - bottomRightHeight ) / rightTileHeight;
        // The fill grid spans the whole rectangle, not just the area inside the edges.
        fillColumns = width / fillTileWidth;
        fillRows = height / fillTileHeight;
    }

    public void paintOutline( Graphics g, int x, int y, int width, int height ) {
        g.setClip( x, y, width + 1, height + 1 );
        if ( fillMode != 0 ) {
            g.setColor( fillColor );
            // The fill starts inside the rings, borderWidth pixels in from the top-left.
            g.fillRect( x + borderWidth, y + borderWidth, width - borderWidth, height - borderWidth );
        }
        // Ring i is inset by i and is 2i pixels smaller; with width 20, ring 0 spans columns x to
        // x+19 and ring 1 spans x+1 to x+18, so the rings nest without gaps.
        for ( int i = 0; i < borderWidth; i++ ) {
            g.setColor( lineColors[i] );
            g.drawRect( x + i, y + i, width - 1 - i * 2, height - 1 - i * 2 );
        }
    }

    /**
     * The first rectangle is full width and one pixel shorter at top and bottom. The second is
     * full height and one pixel narrower at each side. Together they give an outline with notched
     * corners, and borderWidth is not used. Like drawRect they cover width+1 by height+1 pixels,
     * so the clip is one pixel wider and taller than the box.
     */
    public void paintBevel( Graphics g, int x, int y, int width, int height ) {
        g.setClip( x, y, width + 1, height + 1 );
        if ( fillMode != 0 ) {
            g.setColor( fillColor );
            // The fill starts one pixel in from the top-left, inside the lines drawn next.
            g.fillRect( x + 1, y + 1, width - 2, height - 2 );
        }
        for ( int i = 0; i < 2; i++ ) {
            g.setColor( lineColors[i] );
            switch ( i ) {
                case 0:
                    g.drawRect( x, y + 1, width, height - 2 );
                    break;
                case 1:
                    g.drawRect( x + 1, y, width - 2, height );
                    break;
            }
        }
    }

    public void paintStyled( Graphics g, int x, int y, int width, int height ) {
        // The frame clip is set before any style draws; paintOutline and paintBevel replace it
        // with one a pixel larger.
        g.setClip( x, y, width, height );
        // A style other than 0, 1 or 2 draws nothing, but the clip is still reset afterwards.
        switch ( style ) {
            case 0:
                paint( g, x, y, width, height );
                break;
            case 1:
                paintOutline( g, x, y, width, height );
                break;
            case 2:
                paintBevel( g, x, y, width, height );
                break;
        }
        // A clip over the whole screen size held in GameCanvas frees later drawing from the frame
        // clip.
        g.setClip( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
    }

    /**
     * fillMode is swapped in only for this call, so a frame can be drawn with another fill without
     * losing the configured mode.
     */
    public void paintWithFill( Graphics g, int x, int y, int width, int height, int overrideFillMode ) {
        int savedFillMode = fillMode;
        fillMode = overrideFillMode;
        paintStyled( g, x, y, width, height );
        fillMode = savedFillMode;
    }
}
