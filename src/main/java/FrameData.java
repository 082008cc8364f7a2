/**
 * 帧数据
 */
public final class FrameData
{
	int chance;
	int monsterId;
	/**
	 * The array reference starts null; no length is set here.
	 */
	int[] skillIds;
}
