/*
 * Static helpers for the game's text and image drawing. The two wrap methods break a string into
 * lines no wider than a pixel limit measured with AppContext.font. They treat certain single
 * characters as style tags or line breaks and carry the active tag onto continuation lines. The
 * two draw methods render such lines as outlined text through GameScreen.drawOutlinedText,
 * interpreting the colour letters and rewriting the static textColor as they go. The rest are
 * small utilities for cached image loading, sprite-sheet frame drawing, random numbers and packing
 * two flags into one byte.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextUtil {
	 /**
	  * Current fill colour for outlined characters; each draw method resets it to the default
	  * before drawing.
	  */
	 private static int textColor = 0;
	
    /**
     * Splits s into lines whose measured width stays within maxLength, returning null when nothing
     * was produced, as for an empty string. Tag characters and '/' stay in the line text; '&'
     * forces a break and is dropped.
     */
    static String[] wrapText(String s, int maxLength)
    {
        Vector vec = new Vector();

        String tag = null;
        String initialTag = null;
        // initialTag is kept only when the text begins with a tag, and in that case tags are not
        // prefixed onto later lines.
        if (s.length() > 0) {
            initialTag = s.substring(0, 1);
            
            if (initialTag.equals("#") || initialTag.equals("$") || initialTag.equals("*"))
            {
            } else {
            	initialTag = null;
            }
        }

        do {
            String currentLine = "";
            
            String previousLine = null;
            int currentLength = 0;

            // Carry the active tag over to the next line unless the text started with one
            if (tag != null && initialTag == null) {
                currentLine = tag + currentLine;
            }
            
            while(s.length() > 0)
            {
                // Saved so an overflowing token can be undone without rescanning the line.
                previousLine = currentLine;
                
                String s_char = s.substring(0, 1);

                if (s_char.equals("#") || s_char.equals("$") || s_char.equals("*")) {
                	tag = s_char;
                } else if (s_char.equals("/")) {
                	tag = null;
                }

                if (s_char.equals("&"))
                {
                	s = s.substring(1, s.length());
                    if (!currentLine.equals("")) {
                    	vec.addElement(currentLine);
                    	currentLine = "";
                        currentLength = 0;
                    }
                } else {
                    String token = s.substring(0, 1);
                    
                    // Check if it is a number(s)
                    int lastDigit = 0;
					// Groups a run of digits, '-' and '.' into one token so a number is never
					// split across lines. For "12.5x" the loop appends '2', '.' and '5', then
					// stops at 'x', giving the token "12.5" and lastDigit 3.
					while (s.length() > lastDigit + 1
							&& TextUtil.isNumberChar(s.charAt(lastDigit))
							&& TextUtil.isNumberChar(s.charAt(lastDigit + 1))) {
						token = token + s.charAt(lastDigit + 1);
						lastDigit++;
					}
                    currentLine += token;

                    currentLength += AppContext.font.stringWidth(token);

                    // On overflow the token is removed from the line and s is left unconsumed, so
                    // the same token begins the next line.
                    if (currentLength > maxLength) {
                    	currentLine = previousLine;
                    	break;
                    }
					
					// Consumes the whole token: one character, or lastDigit + 1 characters for a
					// number run (4 for "12.5").
					if (lastDigit == 0) {
						s = s.substring(1, s.length());
					} else {
						s = s.substring(lastDigit + 1, s.length());
					}
                }
            }
            
            if (currentLine.length() != 0) {
            	vec.addElement(currentLine); // Add the string if it has data
            }
           
        } while (s.length() > 0);

        int size = vec.size();

        String[] lines = null;
        if (size > 0) {
            lines = new String[size];
            vec.copyInto(lines);
        }
        
		return lines;
    }
	
	private static boolean isNumberChar(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		} else if (ch == '-')
			return true;
		else if (ch == '.')
			return true;

		return false;
	}
	
	// Returns the part of the path before its last '/', or "" if there is none
	// (or the only '/' is the first character).
    static String parentDir(String s)
    {
        int i = s.length() - 1;
        int end = s.length();
        String substring = s.substring(i, end);	// substring of end
        // Walks back one character at a time until it finds '/'. For "a/b/c" it stops at i = 3 and
        // returns "a/b", while for "abc" i falls to -1 and the result is empty.
        while (!substring.equals("/") && --i >= 0) {
        	substring = s.substring(i, --end);	
        }
        
        String parent = "";
        if (i > 0) {
            parent = s.substring(0, i);
        }
        
        return parent;
    }

	/**
	 * Returns the given image unchanged if it is already loaded; otherwise loads it from the
	 * resource path, returning null if loading throws.
	 */
	public static Image loadImage(Image image, String fileName) {
		if (image != null) {
			return image;
		}

		try {
			image = Image.createImage(fileName);
		} catch (Exception e) {
		}

		return image;
	}
	
    // Draws one frame of a sprite sheet, clipped to the frame's cell
    public static void drawImageFrame(AppContext screen, Graphics graphics, Image image, int destX, int destY, int frameWidth, int frameHeight, int frame) {
        // Frames are numbered row by row. A 96-pixel-wide sheet with 32-pixel frames has 3
        // columns, so frame 4 is column 1, row 1. The sheet is shifted left 32 and up one frame
        // height so that cell lands at the destination.
        final int columns = image.getWidth() / frameWidth;
        graphics.setClip(destX, destY, frameWidth, frameHeight);
        graphics.drawImage(image, destX - (frame % columns) * frameWidth, destY - (frame / columns) * frameHeight, 0);
        // Resets the clip to the full screen rather than restoring any earlier clip.
        graphics.setClip(0, 0, screen.getWidth(), screen.getHeight());
    }
    
	// returns random number ranging from 0 to bound-1, or -1 without a generator
	public static int randomInt(Random random, int bound) {
		if (random != null) {

			// Masking clears the sign bit so the remainder is never negative; bound must be
			// positive, since zero would divide by zero.
			int rand = random.nextInt() & 0x7FFFFFFF;
			return rand % bound;

		} else {
			return -1;
		}

	}

	/**
	 * Packs two 0/1 flags into bits, with flag1 as the 2 bit and flag2 as the 1 bit, so (1, 0)
	 * gives 2 and (1, 1) gives 3. Any other input value yields 0.
	 */
	public static byte combineFlags(int flag1, int flag2)
    {
        int leftRight = 0;
        if((flag1 == 0) && (flag2 == 0))
            leftRight = 0;
        else
        if((flag1 == 1) && (flag2 == 0))
            leftRight = 2;
        else
        if((flag1 == 0) && (flag2 == 1))
            leftRight = 1;
        else
        if((flag1 == 1) && (flag2 == 1))
            leftRight = 3;

        return (byte)leftRight;
    }

    /**
     * Uses the same line breaking as wrapText but for colour codes. 'r', 'g' and 'b' set the tag,
     * 'e' clears it, and 'n' forces a break and is dropped. Every character is measured on its
     * own, with no number grouping, and the result is null when no line is produced.
     */
    static String[] wrapColoredText(String s, int maxWidth)
    {
        Vector vec = new Vector();

        String tag = null;
        String initialTag = null;
        if(s.length() > 0)
        {
        	initialTag = s.substring(0, 1);
            if(initialTag.equals("r") || initialTag.equals("g") || initialTag.equals("b"))
            {
            }
            else
            {
                initialTag = null;
            }
        }

        do
        {
            String currentLine = "";

            String previousLine = null;
            int currentWidth = 0;

            if(tag != null && initialTag == null)
            {
                currentLine = tag + currentLine;
            }

            while(s.length() > 0) 
            {
                previousLine = currentLine;
                String ch = s.substring(0, 1);

                if(ch.equals("r") || ch.equals("g") || ch.equals("b"))
                {
                    tag = ch;
                } else
                if(ch.equals("e"))
                {
                    tag = null;
                } else
                if(ch.equals("n"))
                {
                    s = s.substring(1, s.length());
                    if(!currentLine.equals(""))
                    {
                    	vec.addElement(currentLine);
                        currentLine = "";
                        currentWidth = 0;
                    }
                    continue;
                }

                String nextChar = s.substring(0, 1);

                currentLine += nextChar;
                currentWidth += AppContext.font.stringWidth(nextChar);

                // On overflow the character is dropped from this line and left in s to start the
                // next one.
                if(currentWidth > maxWidth)
                {
                    currentLine = previousLine;
                    break;
                }
                s = s.substring(1, s.length());
            }

            if(!currentLine.equals(""))
            {
                vec.addElement(currentLine);
            }

        } while(s.length() > 0);

        int size = vec.size();
        String lines[] = null;
        if(size > 0)
        {
            lines = new String[size];
            vec.copyInto(lines);
        }

        return lines;
    }
	
	/**
	 * Draws s in the default colour with the fixed outline colour, ignoring any colour letters,
	 * and leaves the graphics colour at the default.
	 */
	static void drawText(Graphics g, String s, int x, int y) {
		textColor = 0xFBDE90;
		GameScreen.drawOutlinedText(g, s, x, y, 0xFBDE90, 0x3A2231);
		g.setColor(0xFBDE90);
	}

	static void drawColoredText(Graphics g, String s, int x, int y) {
		textColor = 0xFBDE90;
		boolean coloredText = false;
		// When the string contains none of the code letters, the whole string is drawn in one call
		// instead.
		if (s.indexOf("r") != -1 || s.indexOf("g") != -1
				|| s.indexOf("b") != -1 || s.indexOf("e") != -1) {
			coloredText = true;
		}
		if (coloredText) {
			int strLength = s.length();
			int cursorX = x;
			// Code letters switch textColor and are neither drawn nor advanced over. Other
			// characters are drawn one by one at cursorX, which grows by each character's font
			// width.
			for (int k = 0; k < strLength; k++) {
				String s_char = s.substring(k, k + 1);
				boolean colorSwitched = false;
				if (s_char.equals("r")) {
					textColor = 0xFF0000;
					g.setColor(0xFF0000);
					colorSwitched = true;
				} else if (s_char.equals("g")) {
					textColor = 0x00FF00;
					g.setColor(0x00FF00);
					colorSwitched = true;
				} else if (s_char.equals("b")) {
					textColor = 0x33FF;
					colorSwitched = true;
				} else if (s_char.equals("e")) {
					textColor = 0xFBDE90;
					g.setColor(0xFBDE90);
					colorSwitched = true;
				}
				if (!colorSwitched) {
					GameScreen.drawOutlinedText(g, s_char, cursorX, y, textColor, 0x3A2231);
					cursorX += AppContext.font.stringWidth(s_char);
				}
			}
		} else {
			GameScreen.drawOutlinedText(g, s, x, y, 0xFBDE90, 0x3A2231);
		}
		// Leaves the graphics colour at the default, whatever code came last.
		g.setColor(0xFBDE90);
	}
			
	// Returns true if the value is -1, the marker for no value
	public static final boolean isNoValue(int value) {
		if (value == -1) {
			return true;
		} else {
			return false;
		}
	}	
		
	// The function slaps the graphic on the screen.
	public static void drawImageRegion(Graphics g, Image img, int sourceX, int sourceY,
			int width, int height, int transform, int destX, int destY,
			int anchor) {
		g.drawRegion(img, sourceX, sourceY, width, height, transform, destX,
				destY, anchor);
	}
}
