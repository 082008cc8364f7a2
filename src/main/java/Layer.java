import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Screen particle: rain drop (type 0), snow flake (type 1) or banner streak (type 2).
 * Types 0 and 1 are moved by GameScreen in map coordinates taken at (originX, originY);
 * type 2 sits at (startX + x, startY + y), sparkles for life ticks, then flies left by speed.
 */
public final class Layer
{
	int type;
	AppContext owner;
	int x;
	int y;
	int size;
	int speed;
	int originX;
	int originY;
	int sway;
	int swayDir;
	int swayRange;
	int startX;
	int startY;
	int life;

	public Layer(AppContext owner, int type)
	{
		this.owner = owner;
		this.type = type;
		this.swayDir = 1;
		this.size = type == 2 ? 10 : 3;
		this.speed = type == 1 ? 2 : 5;
	}

	final void draw(Graphics g, int baseX, int baseY)
	{
		int px = this.x - (baseX - this.originX);
		int py = this.y - (baseY - this.originY);
		int color = g.getColor();
		switch (this.type) {
		case 0:
			g.setColor(0xB0C8E8);
			g.drawLine(px + this.size, py - this.size, px, py);
			break;
		case 1:
			g.setColor(0xFFFFFF);
			g.fillArc(px, py, this.size, this.size, 0, 360);
			break;
		case 2:
			px += this.startX;
			py += this.startY;
			if (this.life > 0) {
				g.setColor(0xFFFFA0);
				int r = (this.life & 1) + 1;
				g.drawLine(px - r, py, px + r, py);
				g.drawLine(px, py - r, px, py + r);
			} else {
				g.setColor(0xFFFFFF);
				g.drawLine(px, py, px + this.size, py);
			}
			break;
		}
		g.setColor(color);
	}

	final boolean isFinished()
	{
		switch (this.type) {
		case 0:
			return this.x < 0 && this.y > ((Displayable) this.owner).getHeight();
		case 1:
			return this.y > ((Displayable) this.owner).getHeight();
		default:
			if (this.life > 0) {
				this.life--;
				return false;
			}
			this.x -= this.speed;
			return this.startX + this.x + this.size < 0;
		}
	}
}
