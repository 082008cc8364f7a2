import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * .ani sprite animation: actions of frames cut from one image. Every operation is static
 * and accepts a null animation (drawn as nothing, one action of one 1x1 frame).
 *
 * File format (big-endian, DataInputStream):
 *   UTF   image      image path; starting with '/' = absolute, else relative to the .ani's folder
 *   byte  actions
 *   actions x {
 *     byte  frames
 *     frames x {
 *       short srcX, srcY, width, height    region of the image
 *       short dx, dy                       top-left corner of the drawn region relative to the anchor
 *       short boxX, boxY, boxW, boxH       collision box relative to the anchor
 *     }
 *   }
 * A missing or broken file gives one action of one blank 1x1 frame; a missing image draws nothing.
 * Out-of-range action and frame indices wrap around. Written by tools/make_ani.py.
 */
public final class Animation {
	private static final int SRC_X = 0, SRC_Y = 1, W = 2, H = 3, DX = 4, DY = 5;
	private static final int BOX_X = 6, BOX_Y = 7, BOX_W = 8, BOX_H = 9, FIELDS = 10;
	private static final short[] BLANK = new short[] { 0, 0, 1, 1, 0, 0, 0, 0, 1, 1 };

	private Image image;
	private short[][][] actions;

	public Animation(String resourcePath) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(resourcePath);
			if (in != null) {
				DataInputStream dis = new DataInputStream(in);
				String imagePath = dis.readUTF();
				short[][][] data = new short[dis.readUnsignedByte()][][];
				for (int a = 0; a < data.length; a++) {
					data[a] = new short[dis.readUnsignedByte()][FIELDS];
					for (int f = 0; f < data[a].length; f++) {
						for (int k = 0; k < FIELDS; k++) {
							data[a][f][k] = dis.readShort();
						}
					}
				}
				this.actions = data;
				if (!imagePath.startsWith("/")) {
					imagePath = TextUtil.parentDir(resourcePath) + "/" + imagePath;
				}
				this.image = TextUtil.loadImage(null, imagePath);
			}
		} catch (Exception e) {
			this.actions = null;
		}
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}

	private static short[][] action(Animation a, int action) {
		if (a == null || a.actions == null || a.actions.length == 0) {
			return null;
		}
		int n = a.actions.length;
		return a.actions[(action % n + n) % n];
	}

	private static short[] frame(Animation a, int action, int frame) {
		short[][] frames = action(a, action);
		if (frames == null || frames.length == 0) {
			return BLANK;
		}
		int n = frames.length;
		return frames[(frame % n + n) % n];
	}

	static void release(Animation a) {
		if (a != null) {
			a.image = null;
			a.actions = null;
		}
	}

	static int actionCount(Animation a) {
		if (a == null || a.actions == null || a.actions.length == 0) {
			return 1;
		}
		return a.actions.length;
	}

	static int frameCount(Animation a, int action) {
		short[][] frames = action(a, action);
		if (frames == null || frames.length == 0) {
			return 1;
		}
		return frames.length;
	}

	static void draw(Animation a, Graphics g, int x, int y, int action, int frame, boolean flipH) {
		if (a == null || a.image == null) {
			return;
		}
		short[] f = frame(a, action, frame);
		int w = f[W];
		int h = f[H];
		if (f[SRC_X] + w > a.image.getWidth() || f[SRC_Y] + h > a.image.getHeight() || w <= 0 || h <= 0) {
			return;
		}
		int dx = flipH ? -f[DX] - w : f[DX];
		TextUtil.drawImageRegion(g, a.image, f[SRC_X], f[SRC_Y], w, h,
				flipH ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x + dx, y + f[DY], Graphics.TOP | Graphics.LEFT);
	}

	static int[] frameSize(Animation a, int action, int frame) {
		short[] f = frame(a, action, frame);
		return new int[] { f[W], f[H] };
	}

	static FrameInfo getFrame(Animation a, int action, int frame) {
		short[] f = frame(a, action, frame);
		FrameInfo info = new FrameInfo();
		info.x = f[BOX_X];
		info.y = f[BOX_Y];
		info.width = f[BOX_W];
		info.height = f[BOX_H];
		return info;
	}
}
