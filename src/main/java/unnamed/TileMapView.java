/*
 * Scrolls a tile map through a wrap-around off-screen buffer a few tiles larger than the viewport,
 * where tile (col, row) is drawn at buffer position (col*tileWidth mod bufferWidth, row*tileHeight
 * mod bufferHeight). updateView compares the new view position with the last one and redraws
 * either the whole visible region or only the newly exposed columns and rows. paint then copies
 * the buffer to the screen in up to four pieces so the wrap seam lines up, each clipped to the
 * viewport. Layer 0 supplies tile sizes and cells, and layer 1 is drawn over it only when animated
 * is set. allocBuffer must run before any redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView
{
    // ビューポートの座標
    int viewX, viewY;
    /**
     * Pixel view position as of the previous updateView, or -1 before the first call.
     */
    int lastTileX, lastTileY; //前回のビューポート座標
    /**
     * Start column and row last drawn into the buffer; -1 forces a full redraw.
     */
    int cachedTileX, cachedTileY;

    // タイルバッファ
    Image buffer;
    int bufferWidth, bufferHeight;
    Graphics bufferGraphics;

    // ビューポート関連
    int clipX, clipY, clipWidth, clipHeight;

    // タイルマップのサイズ
    Background map;
    int tileWidth, tileHeight, mapWidth, mapHeight;
    /**
     * Buffer size in tiles, set by allocBuffer.
     */
    int tilesAcross, tilesDown;
    boolean animated;

    /**
     * Reads sizes from layer 0 only; resetting the cache fields makes the next updateView redraw
     * everything.
     */
    public void initTileInfo() {
    	mapWidth = map.layerAt( 0 ).getWidthTiles();
    	mapHeight = map.layerAt( 0 ).getHeightTiles();
    	tileWidth = map.layerAt( 0 ).getTileWidth();
    	tileHeight = map.layerAt( 0 ).getTileHeight();
	
    	//キャッシュバッファの無効化
    	cachedTileX = -1;
    	cachedTileY = -1;
    	lastTileX = -1;
        lastTileY = -1;
    }
    
    public TileMapView( Background map ) {
	this.map = map;
	initTileInfo();
    }

    public void setAnimated( boolean mode ) {
    	animated = mode;
    }
    
    public void setPosition( int x, int y ) {
    	viewX = x;
    	viewY = y;
    }

    public void setViewport( int x, int y, int width, int height ) {
    	clipX = x;
    	clipY = y;
    	clipWidth = width;
    	clipHeight = height;
    }

    public void allocBuffer( int width, int height ) {
    	// ビューポートを表示する際、1行分または1列分のタイルを
    	//余分に描画しておく。横スクロールするときはこの分のタイ
        //データが表示されるので、先に描画しておく
        tilesAcross = width / tileWidth + 1;
        if ( width % tileWidth != 0 ) {
            tilesAcross++;
        }
        tilesDown = height / tileHeight + 1;
        if ( height % tileHeight != 0 ) {
            tilesDown++;
        }
        bufferWidth = tilesAcross * tileWidth;
        bufferHeight = tilesDown * tileHeight;
        buffer = Image.createImage( bufferWidth, bufferHeight );
        bufferGraphics = buffer.getGraphics();
	}

    public void updateView() {
	int newStartCol = viewX / tileWidth;
	int newStartRow = viewY / tileHeight;
	// A lastTileX of -1 divides to 0, which is why the first call is detected through cachedTileX
	// instead.
	int lastStartCol = lastTileX / tileWidth;
	int lastStartRow = lastTileY / tileHeight;
	
	// ビューポートが変化したかどうかを判定
	if ( newStartCol == cachedTileX && newStartRow == cachedTileY ) {
	    // タイル単位では変化していないので、位置だけ記録する
	    lastTileX = viewX;
	    lastTileY = viewY;
	    return;
	}

	// ビューポートが変化した場合、キャッシュされているタイルを再描画。差分データで上書きできるかチェック
	// 初回、または差分が大きすぎてバッファ上で上書きできない場合
	 if ( cachedTileX == -1 && cachedTileY == -1 || Math.abs( newStartCol - lastStartCol ) >= tilesAcross
	     || Math.abs( newStartRow - lastStartRow ) >= tilesDown ) {
	    // 全部再描画
	     redrawRegion( newStartCol, newStartRow, newStartCol + tilesAcross, newStartRow + tilesDown );
	}
	 else {
	    // 差分だけ描画
	    int ns, ne;
	    int ds, de;
	    // ns and ds are the smaller of the old and new start column and row, and ne and de the
	    // larger; moving from column 3 to 5, ns is 3 and ne is 5.
	    if(viewX >= lastTileX) ns = lastStartCol; else ns = newStartCol;
	    if(viewY >= lastTileY) ds = lastStartRow; else ds = newStartRow;

	    ne = newStartCol +  lastStartCol - ns;
	    de = newStartRow + lastStartRow - ds;

	    // 横方向
	    int colStart = ns;
	    // Moving right, the exposed columns lie past the old buffer span: with tilesAcross 8 and a
	    // move from column 3 to 5, colStart is 11 and colEnd 13, redrawing columns 11 and 12;
	    // moving left from 5 to 3 redraws columns 3 and 4.
	    if ( lastTileX < viewX ) {
		//前進した場合の差分が右端
		colStart += tilesAcross;
	    }
	    int colEnd = colStart - ns + ne;

	    //バッファが真上（下）のみ切り貼りの場合
	    if(colStart == colEnd){
		// With an unchanged start column, a pixel move inside the column widens the range to one
		// column, and no horizontal move leaves it empty so redrawRegion returns at once.
		if(viewX > lastTileX) colStart--;
		else if (viewX < lastTileX) colEnd++;
		//0は不可
	    }

	    // Both branches pass the new start row (de when moving down, ds when moving up), so the
	    // columns are drawn for the full new height.
	    if( lastTileY <= viewY ) {
	    	redrawRegion( colStart, de, colEnd, de + tilesDown );
	    }
	    else {
	        redrawRegion( colStart, ds, colEnd, ds + tilesDown );
	    }

	    // 縦方向
	    int rowStart = ds;
	    int rowEnd = de;
	    if ( lastTileY < viewY ) {
		//前進した場合の差分が下
		rowStart += tilesDown;
		rowEnd += tilesDown;
	    }
	    
	    //バッファが真横のみ切り貼りの場合
	    if(rowStart == rowEnd){
		if(viewY > lastTileY) rowStart--;
		else if (viewY < lastTileY) rowEnd++;
		//0は不可
	    }

	    // The row pass covers only the columns shared by both views, from the larger start to the
	    // smaller start plus tilesAcross, since the exposed columns were drawn above.
	    redrawRegion( ne, rowStart, ns + tilesAcross, rowEnd );

	}

	// ビューポートの開始位置をキャッシュ
	cachedTileX = newStartCol;
	cachedTileY = newStartRow;
	lastTileX = viewX;
	lastTileY = viewY;
    }

    // タイルバッファの指定された領域を再描画。パラメータは行／列のインデックスで渡される
    public void redrawRegion( int startCol, int startRow, int endCol, int endRow ) {
	// クリッピングが必要かもしれない
        if ( startCol < 0 ) {
            // Ranges are clamped to the map, with end indices exclusive.
            startCol = 0;
        }
        if ( startRow < 0 ) {
            startRow = 0;
        }
        if ( endCol > mapWidth ) {
            endCol = mapWidth;
        }
        if ( endRow > mapHeight ) {
            endRow = mapHeight;
        }
        if ( startCol == endCol || startRow == endRow ) {
            return; // 再描画する必要なし
        }

        // バッファのクリッピング領域を元に戻す
        bufferGraphics.setClip( 0, 0, bufferWidth, bufferHeight );

        // 各セルのタイルを描画する
        for ( int col = startCol; col < endCol; col++ ) {
            for ( int row = startRow; row < endRow; row++ ) {
                // Tile positions wrap in the buffer: with tileWidth 16 and bufferWidth 128, column
                // 9 lands at x 16.
                int x = ( col * tileWidth ) % bufferWidth;
                int y = ( row * tileHeight ) % bufferHeight;
                TileMap layer = map.layerAt( 0 );
                int cellWidth = layer.getTileWidth();
                int cellHeight = layer.getTileHeight();
                int tile = layer.tileAt( col, row );
                    int attribute = layer.getAttribute( tile );
                    // Attribute 0 fills the cell with a flat color. Otherwise attribute-1 selects
                    // the tile set and getIndex-1 the image.
                    if ( attribute == 0 ) {
                    bufferGraphics.setColor( 0xFF0000FF );
                    bufferGraphics.fillRect( x, y, cellWidth, cellHeight );
                    }
                    else {
                        attribute = attribute - 1;
                        TileSet tileSet = map.getTileSet( attribute );
			int index = layer.getIndex( tile ) - 1;
			int group = layer.getGroup( tile );
                        // A missing tile set leaves the cell's old buffer contents in place.
                        if ( tileSet != null ) {
                        tileSet.draw( bufferGraphics, x, y, index, group );
                        }
                    }
                // Layer 1 is drawn over layer 0 only when animated is set; its attribute-0 cells
                // draw nothing, so layer 0 shows through.
                if ( animated ) {
		    TileMap layer2 = map.layerAt( 1 );
		    tile = layer2.tileAt( col, row );
		        attribute = layer2.getAttribute( tile );
            	        if ( attribute != 0 ) {
			    attribute = attribute - 1;
			    TileSet tileSet = map.getTileSet( attribute );
			    int index = layer2.getIndex( tile ) - 1;
				int group = layer2.getGroup( tile );
				if ( tileSet != null ) {
				    tileSet.draw( bufferGraphics, x, y, index, group );
				}
			}

		}
            }
        }
    }    public void redrawAll() {
        //ビューポートの位置からタイルがいくつあるかを計算してその全てを描画
        // バッファをクリア
        bufferGraphics.setColor( 0xFF000000 );
        bufferGraphics.fillRect( 0, 0, buffer.getWidth(), buffer.getHeight() );
        // Draws the current view's tiles without touching cachedTileX or lastTileX.
        int startCol = viewX / tileWidth;
        int startRow = viewY / tileHeight;
        redrawRegion( startCol, startRow, startCol + tilesAcross, startRow + tilesDown );
    }

    public void paint( Graphics g ) {
    	// オフセットを計算
    	int offsetX = viewX % bufferWidth;
    	int offsetY = viewY % bufferHeight;
    	// 4つのコーナーごとに最適なサイズを計算
    	int ltWidth = bufferWidth - offsetX;
    	int rtWidth = bufferWidth - ltWidth;
    	int topHeight = bufferHeight - offsetY;
    	int bottomHeight = bufferHeight - topHeight;
    	// 必要に応じて各コーナーを描画
    	drawClipped( g, 0, 0, ltWidth, topHeight, -offsetX, -offsetY );
    	drawClipped( g, ltWidth, 0, rtWidth, topHeight, ltWidth, -offsetY );
    	drawClipped( g, 0, topHeight, ltWidth, bottomHeight, -offsetX, topHeight );
    	drawClipped( g, ltWidth, topHeight, rtWidth, bottomHeight, ltWidth, topHeight );
    } // paint()

    //クリッピング機能付きのdrawImage()
    public void drawClipped( Graphics g, int x, int y, int width, int height, int bufferX, int bufferY ) {
	// クリッピング範囲内であるように、描画サイズを調整
    	if ( x < clipX ) {
    		// The part outside the viewport's left side is cut off, shrinking width by that
    		// amount.
    		width += ( x - clipX );
    		x = clipX;
    	}
    	if ( y < clipY ) {
    		height += ( y - clipY );
    		y = clipY;
    	}
    	if ( x + width > clipX + clipWidth ) {
    		width = ( clipX + clipWidth ) - x;
    	}
    	if ( y + height > clipY + clipHeight ) {
    		height = ( clipY + clipHeight ) - y;
    	}
    	// 何か描画すべきものはあるか？
    	if ( width <= 0 || height <= 0 ) {
    		return;
    	}
    	// 指定のクリッピング範囲だけを描画
    	g.setClip( x, y, width, height );
    	// The whole buffer is drawn, but only the clipped piece reaches the screen.
    	g.drawImage( buffer, bufferX, bufferY, Graphics.TOP | Graphics.LEFT );
    } // drawClipped()
} // class TileMapView
