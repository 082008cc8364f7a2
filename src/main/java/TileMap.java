/*
 * Loads a binary tile map into tileset, tile and layer tables, and draws it cell by cell.
 * readMapFile fills tilesets, tiles and the layer grid. Drawing resolves a cell's tile id through
 * findTileObject and findTileType, loads the tileset image on first use, and turns it gray when
 * GameScreen.overlayMode is 2. drawLayers and drawTopLayers split the layers between them, so
 * calling both for a cell draws each layer once. getTileValue uses the same lookup to fetch a
 * per-tile value from the static tileValues tables, while releaseImages drops images and unloadAll
 * drops the whole map.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图加载和渲染<br>
 * 加载地图文件，存储地图数据和图层信息
 */
public final class TileMap
{

	/**
	 * Scratch buffer for one tileset's pixels during gray conversion. getTileValue and drawTile
	 * both use it and set it back to null once the converted image exists.
	 */
	private int[] grayPixels;
	/**
	 * Gray level of the pixel being converted; it only has meaning inside the conversion loops.
	 */
	private int grayValue;
	/**
	 * 获取瓦片对应的预设像素值
	 *
	 * @param tile_id 瓦片ID
	 * @return 像素数据
	 */
	final int getTileValue(int tile_id)
	{
		// Id 0 marks an empty cell, and with no value tables loaded every tile also yields 0.
		if (tile_id == 0)
		{
			return 0;
		}
		if (valueTilesetPaths == null)
		{
			return 0;
		}
		TileObject tile_object = findTileObject(tile_id);

		TileType tile_type = findTileType(tile_object.tilesetId);
		int type_id = -1;
		// A tileset matches the first table entry whose path contains its image path or is
		// contained in it, so a short entry can match several tilesets.
		for (int i = 0; i < valueTilesetPaths.length; i++)
		{
			if (tile_type.imagePath.indexOf(valueTilesetPaths[i]) != -1 || valueTilesetPaths[i].indexOf(tile_type.imagePath) != -1)
			{
				type_id = i;
				break;
			}
		}
		if (type_id == -1)
		{
			return 0;
		}
		int[] rgbs = tileValues[type_id];
		// The image is loaded here to learn its width for the frame index; loading it also caches
		// it for later drawing.
		if (tile_type.image == null)
		{
			tile_type.image = TextUtil.loadImage(tile_type.image, tile_type.imagePath);

			// Conversion happens only on first load, so the mode in force at that moment decides
			// whether the cached image stays gray until it is released.
			if (GameScreen.overlayMode == 2)
			{
				grayPixels = new int[tile_type.image.getWidth() * tile_type.image.getHeight()];
				tile_type.image.getRGB(grayPixels, 0, tile_type.image.getWidth(), 0, 0, tile_type.image.getWidth(), tile_type.image.getHeight());
				for (int i = 0; i < grayPixels.length; i++)
				{
					int a = grayPixels[i] >>> 24;
					int r = (grayPixels[i] >> 16) & 0xff;
					int g = (grayPixels[i] >> 8) & 0xff;
					int b = grayPixels[i] & 0xff;

					// 灰度化
					grayValue = (int) (r * 0.299 + g * 0.587 + b * 0.114 + 0.5);

					// Luminance uses the weights 0.299, 0.587 and 0.114, plus 0.5 so the
					// truncating cast rounds. Pure red 255 gives 76.745, which becomes 76. Alpha
					// keeps its value, and the gray level fills all three color channels.
					grayPixels[i] = ((a & 0xff) << 24)
							| ((grayValue & 0xff) << 16)
							| ((grayValue & 0xff) << 8)
							| (grayValue & 0xff);
				}


				// The true argument keeps the alpha channel, so transparent pixels stay
				// transparent after conversion.
				tile_type.image = Image.createRGBImage(grayPixels, tile_type.image.getWidth(), tile_type.image.getHeight(), true);
				grayPixels = null;
				// The buffer is dropped before System.gc so the full-size pixel array can be
				// reclaimed.
				System.gc();

			}
		}
		// The index counts frames row by row across the image. With a 128-pixel-wide image and
		// 16-pixel tiles there are 8 frames per row, so srcX 48 and srcY 32 give column 3, row 2
		// and index 2 * 8 + 3 = 19.
		int frame_width = TileMap.tileWidth;
		int image_width = tile_type.image.getWidth();
		int frames_per_row = image_width / frame_width;

		int col_idx = tile_object.srcX / frame_width;
		int row_idx = tile_object.srcY / tileHeight;
		return (rgbs[row_idx * frames_per_row + col_idx]);

	}
	/**
	 * 释放瓦片图片
	 */
	final void releaseImages()
	{
		// Drops cached tileset images but keeps the map tables. The next draw or value lookup
		// reloads each image, graying it if the overlay mode then calls for it.
		if (tilesets != null)
		{
			for (int i = 0; i < tilesets.length; i++)
			{
				tilesets[i].image = null;
			}
		}
	}

	/**
	 * 清理资源
	 */
	final void unloadAll()
	{
            // Drops the images and all map tables; drawing again needs another load first.
            if (tilesets != null)
            {
                for (int i = 0; i < tilesets.length; i++)
                {
                    tilesets[i].image = null;
                }
                tilesets = null;
            }
            tiles = null;
            mapLayers = null;
	}
	/**
	 * Static, so every TileMap shares one tile size, and each readMapFile overwrites it with the
	 * values from its own file.
	 */
	public static int tileHeight = 16;
	public static int tileWidth = 16;
	/**
	 * Derived by integer division in readMapFile: a 330-pixel width with 16-pixel tiles gives 20
	 * columns, and the leftover 10 pixels get no cells.
	 */
	public int cols;
	public int rows;
	public int mapPixelHeight;
	public int mapPixelWidth;

	/**
	 * 加载地图
	 *
	 * @param path 文件路径
	 */
	public final void load(String path)
	{
		// The success flag from readMapFile is discarded.
		readMapFile(path);
	}

	/**
	 * 瓦片类型
	 */
	static String[] valueTilesetPaths = null;
	/**
	 * Parallel to valueTilesetPaths: row i holds the values for the tileset matched by path i,
	 * indexed by frame number as computed in getTileValue.
	 */
	static int[][] tileValues = null;
	private TileType[] tilesets;

	private TileObject[] tiles;

	/**
	 * Tileset of the tile being drawn; drawTile overwrites it on every call.
	 */
	private TileType drawTileset = null;

	private TileType findTileType(int typeId)
	{
		// Linear scan that returns the first tileset with the id, or null when none has it.
		for (int i = 0; i < tilesets.length; i++)
		{
			if (tilesets[i].id == typeId)
			{
				return tilesets[i];
			}
		}
		return null;
	}

	private TileObject findTileObject(int tileId)
	{
		// Linear scan over all tile definitions, repeated for every drawn cell and layer; returns
		// the first match or null.
		for (int i = 0; i < tiles.length; i++)
		{
			if (tiles[i].id == tileId)
			{
				return tiles[i];
			}
		}
		return null;
	}
	/**
	 * 图层数据
	 * [层索引][列][行]
	 */
	public short[][][] mapLayers;


	/**
	 * 绘制图层
	 *
	 * @param g 绘图对象
	 * @param xCoord 绘制X坐标
	 * @param yCoord 绘制Y坐标
	 * @param worldCol 世界列
	 * @param worldRow 世界行
	 */
	public final void drawLayers(Graphics g, int xCoord, int yCoord, int worldCol, int worldRow)
	{
		int layerCount = 0;
		// Layers are split with drawTopLayers: when the screen is locked the last two go there,
		// otherwise only the last one. With four layers and no lock, this method draws layers 0 to
		// 2 and drawTopLayers draws layer 3.
		if (GameScreen.screenLocked)
		{
			layerCount = mapLayers.length - 2;
		}
		else
		{
			layerCount = mapLayers.length - 1;
		}
		// An empty bottom cell is painted black first, and the earlier color is restored
		// afterwards, because drawTile draws nothing for id 0.
		for (int layerIdx = 0; layerIdx < layerCount; layerIdx++)
		{
			// 底层为空时填充黑色
			if (layerIdx == 0 && mapLayers[layerIdx][worldCol][worldRow] == 0)
			{
				int colorTmp = g.getColor();
				g.setColor(0, 0, 0);
				g.fillRect(xCoord, yCoord, TileMap.tileWidth, TileMap.tileHeight);
				g.setColor(colorTmp);
			}

			drawTile(g, xCoord, yCoord, mapLayers[layerIdx][worldCol][worldRow]);
		}

	}

	/**
	 * 绘制顶层图层（特殊关卡+1）
	 *
	 * @param g 绘图对象
	 * @param xCoord 绘制X坐标
	 * @param yCoord 绘制Y坐标
	 * @param worldCol 世界列
	 * @param worldRow 世界行
	 */
	public final void drawTopLayers(Graphics g, int xCoord, int yCoord, int worldCol, int worldRow)
	{
		// 画顶层
		if (GameScreen.screenLocked)
		{
			// The second-to-last layer is drawn here only when the screen is locked, matching the
			// layer that drawLayers then skips.
			drawTile(g, xCoord, yCoord, mapLayers[mapLayers.length - 2][worldCol][worldRow]);
		}
		drawTile(g, xCoord, yCoord, mapLayers[mapLayers.length - 1][worldCol][worldRow]);
	}

	private void drawTile(Graphics g, int x_world, int y_world, int tile_id)
	{
		// Id 0 draws nothing; any other id is resolved to its tile definition and then its
		// tileset.
		if (tile_id == 0)
		{
			return;
		}
		TileObject tile_object = findTileObject(tile_id);
		drawTileset = findTileType(tile_object.tilesetId);
		// The two flip bytes from the tile definition are merged by TextUtil.combineFlags and
		// passed on to the region draw.
		byte flip_flags = TextUtil.combineFlags(tile_object.flagX, tile_object.flagY);

                // Same lazy load and gray conversion as getTileValue, so whichever method runs
                // first decides what the cached image looks like.
                if (drawTileset.image == null){
                    drawTileset.image = TextUtil.loadImage(drawTileset.image, drawTileset.imagePath);

                    if (GameScreen.overlayMode == 2)
                    {
                        grayPixels = new int[drawTileset.image.getWidth() * drawTileset.image.getHeight()];
                        drawTileset.image.getRGB(grayPixels, 0, drawTileset.image.getWidth(), 0, 0, drawTileset.image.getWidth(), drawTileset.image.getHeight());
                        for (int i = 0; i < grayPixels.length; i++)
                        {
                            int a = grayPixels[i] >>> 24;
                            int r = (grayPixels[i] >> 16) & 0xff;
                            int g2 = (grayPixels[i] >> 8) & 0xff;
                            int b = grayPixels[i] & 0xff;

                            // 灰度化
                            grayValue = (int) (r * 0.299 + g2 * 0.587 + b * 0.114 + 0.5);

                            grayPixels[i] = ((a & 0xff) << 24)
                                            | ((grayValue & 0xff) << 16)
                                            | ((grayValue & 0xff) << 8)
                                            | (grayValue & 0xff);
                        }


                        drawTileset.image = Image.createRGBImage(grayPixels, drawTileset.image.getWidth(), drawTileset.image.getHeight(), true);
                        grayPixels = null;
                        System.gc();
                    }
                }


		// Copies the tile's source rectangle from the tileset image to the target position. It
		// uses the tile's own width and height, not the map's tile size.
		TextUtil.drawImageRegion(g, drawTileset.image,
                                        tile_object.srcX,
                                        tile_object.srcY, 
                                        tile_object.width, 
                                        tile_object.height, 
                                        flip_flags, x_world, y_world, 0);
	}

	/**
	 * 读取地图文件
	 *
	 * @param path 文件路径
	 * @return 是否成功
	 */
	private boolean readMapFile(String path)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(in);
			// File layout, read as DataInputStream big-endian values: map pixel width and height
			// and tile width and height as ints, then the tilesets, the tile definitions and the
			// layers, in that order.
			mapPixelWidth = dis.readInt();
			mapPixelHeight = dis.readInt();
			tileWidth = dis.readInt();
			tileHeight = dis.readInt();
			cols = mapPixelWidth / tileWidth;
			rows = mapPixelHeight / tileHeight;
			int typeCount = dis.readInt();
			tilesets = new TileType[typeCount];
			for (int i = 0; i < typeCount; i++)
			{
				// Each tileset entry is a one-byte id followed by a UTF string path.
				byte id = dis.readByte();
				String name = dis.readUTF();

				TileType tileType = new TileType();
				tileType.id = id;
				tileType.imagePath = name;
				tilesets[i] = tileType;
			}

			// Tile definitions: an int count, then for each tile a short id, a byte tileset id,
			// four shorts for the source rectangle and two flip bytes.
			tiles = new TileObject[dis.readInt()];
			for (int i = 0; i < tiles.length; i++)
			{
				short id = dis.readShort();
				byte type = dis.readByte();
				short srcX = dis.readShort();
				short srcY = dis.readShort();
				short width = dis.readShort();
				short height = dis.readShort();
				byte flagX = dis.readByte();
				byte flagY = dis.readByte();

				TileObject tile = new TileObject();
				tile.id = id;
				tile.tilesetId = type;
				tile.srcX = srcX;
				tile.srcY = srcY;
				tile.width = width;
				tile.height = height;
				tile.flagX = flagX;
				tile.flagY = flagY;
				tiles[i] = tile;
			}

			int layerCount = dis.readInt();
			// Layers are stored column by column with one unsigned byte per cell, so cell ids
			// range from 0 to 255 even though tile definition ids are shorts.
			mapLayers = new short[layerCount][cols][rows];
			for (int k = 0; k < layerCount; k++)
			{
				for (int i = 0; i < cols; i++)
				{
					for (int j = 0; j < rows; j++)
					{
						mapLayers[k][i][j] = (short) (dis.readByte() & 0xff);
					}
				}
			}

			dis.close();
			in.close();

			System.gc();
		}
		catch (Exception e)
		{

			// Errors are printed and not rethrown, so a failed read leaves whatever fields were
			// set before the failure.
			System.out.println(e.toString());
		}

		System.gc();
		return true;
	}
}
