/**
 * Named node in a tree of animation layers, starting as "middle", unshifted and hidden, with no
 * children or animation.
 */
public final class MapLayer {
    public MapLayer(GameScreen game) {
        this.layerName = "middle";
        this.offsetX = 0;
        this.offsetY = 0;
        this.visible = false;
        this.game = game;
    }

    GameScreen game;
    Animation animation;
    MapLayer[] children;
    String layerName;
    int offsetX;
    int offsetY;
    boolean visible;
}
