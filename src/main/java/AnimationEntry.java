/**
 * 动画缓存
 */
public final class AnimationEntry
{
	String name;
	Animation animation;
}
