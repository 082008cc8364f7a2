/**
 * Collision box of an animation frame, relative to the frame's anchor.
 */
public final class FrameInfo
{
	int x;
	int y;
	int width;
	int height;
}
