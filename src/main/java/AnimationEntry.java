/**
 * 动画缓存
 */
public final class AnimationEntry
{
	/**
	 * Resource path paired with its loaded animation; both start null.
	 */
	String path;
	Animation animation;
}
