import javax.microedition.lcdui.Graphics;

/**
 * A screen shown by the AppContext canvas: it receives the key events, one
 * logic tick per frame and the paint calls while it is current.
 */
public interface Screen {
	public void onEnter();

	public void onKeyPressed(int keyCode);

	public void onKeyReleased(int keyCode);

	/**
	 * Paints the screen's current state on each canvas paint call.
	 */
	public void render(Graphics g);

	public void update();

	public void onExit();
}
