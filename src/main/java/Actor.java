import java.util.Vector;

public class Actor {
    public Actor(GameScreen game, int posCol, int posRow, int width, int objectId, Vector data, int startStep) {
        this.game = null;
        this.hitPoints = 0;
        this.pendingEvent = null;
        this.column = 0;
        this.visible = true;
        this.gridX = 0;
        this.gridY = 0;
        this.frame = 0;
        this.frameCount = 0;
        this.game = game;
        this.gridX = posCol;
        this.gridY = posRow;
        this.paths = null;
        this.width = width;
        this.objectId = objectId;
        this.facing = startStep;
    }

    final Vector findRow(int id) {
        if (this.dataRows == null) {
            return null;
        } else {
            int rowCount = this.dataRows.size();

            for (int i = 0; i < rowCount; ++i) {
                Vector row = (Vector) this.dataRows.elementAt(i);
                if (row != null && row.size() != 0 && Integer.parseInt((String) row.elementAt(0)) == id) {
                    return row;
                }
            }

            return null;
        }
    }

    final void advanceFrame(int newFrame, Animation handle) {
        if (newFrame >= Animation.actionCount(handle)) {
            this.frame = 0;
            this.frameCount = 0;
        } else {
            if (newFrame != this.frame) {
                this.frameCount = 0;
            }

            this.frame = newFrame;
        }
    }

    GameScreen game;
    int hitPoints;
    int maxHitPoints;
    Battle pendingEvent;
    int row;
    int column;
    boolean visible;
    int gridX;
    int gridY;
    Vector paths;
    Vector dataRows;
    int width;
    int objectId;
    int facing;
    int frame;
    int frameCount;
    int pauseTimer = 0;
}
