/**
 * 帧数据
 */
public final class FrameData
{
	int width;
	int height;
	int[] pixels;
}
