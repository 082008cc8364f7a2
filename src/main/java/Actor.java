/*
 * Holds a map actor's position, hit points, visibility, animation state and an optional table of
 * script rows keyed by id. findScript scans that table by id, and changeAction picks the animation
 * action, checking it against an Animation's action count. Fields are package-visible;
 * MapPathFinder, for example, reads action and frameIndex directly.
 */
import java.util.Vector;

public class Actor {
    public Actor(GameScreen game, int posCol, int posRow, int width, int objectId, Vector data, int startStep) {
        this.game = null;
        this.hitPoints = 0;
        this.pendingEvent = null;
        this.column = 0;
        this.visible = true;
        this.posX = 0;
        this.posY = 0;
        this.action = 0;
        this.frameIndex = 0;
        this.game = game;
        this.posX = posCol;
        this.posY = posRow;
        // scripts is not set here, so findScript returns null until something assigns a table.
        this.currentScript = null;
        this.width = width;
        this.objectId = objectId;
        this.facing = startStep;
    }

    final Vector findScript(int id) {
        if (this.scripts == null) {
            return null;
        } else {
            int rowCount = this.scripts.size();

            for (int i = 0; i < rowCount; ++i) {
                Vector row = (Vector) this.scripts.elementAt(i);
                // Null or empty rows are skipped, and element 0 must be a numeric String or
                // parseInt throws; the first matching row wins over later duplicates.
                if (row != null && row.size() != 0 && Integer.parseInt((String) row.elementAt(0)) == id) {
                    return row;
                }
            }

            return null;
        }
    }

    final void changeAction(int newFrame, Animation handle) {
        // An action at or past the count falls back to action 0, frame 0; e.g. with 4 actions, 5
        // resets to 0.
        if (newFrame >= Animation.actionCount(handle)) {
            this.action = 0;
            this.frameIndex = 0;
        } else {
            // Re-selecting the current action keeps frameIndex, so its animation continues.
            if (newFrame != this.action) {
                this.frameIndex = 0;
            }

            this.action = newFrame;
        }
    }

    GameScreen game;
    int hitPoints;
    int maxHitPoints;
    Battle pendingEvent;
    int savedFacing;
    int column;
    boolean visible;
    int posX;
    int posY;
    Vector currentScript;
    Vector scripts;
    int width;
    int objectId;
    int facing;
    int action;
    int frameIndex;
    int pauseTimer = 0;
}
