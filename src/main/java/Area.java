/**
 * 区域: a rectangular trigger zone on the map; its object id is Actor.objectId.
 */
public final class Area extends Actor {
    int zoneWidth;
    int zoneHeight;
    String triggerDirection;

    public Area(GameScreen game, int x, int y, int widthPx, int heightPx, int objId, int roleId, int kind, String dir) {
        super(game, x, y, 0, objId, null, 0);
        this.zoneWidth = widthPx;
        this.zoneHeight = heightPx;
        // A null direction is stored as an empty string, so the field is never null.
        this.triggerDirection = dir == null ? "" : dir;
    }
}
