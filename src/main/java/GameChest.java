/**
 * 宝箱: a treasure box on the map, opened with a key.
 */
public final class GameChest {
    int posX;
    int posY;
    int boxType;
    ItemCache reward;
    int boxId;

    /**
     * The game and unused arguments are not stored.
     */
    public GameChest(GameScreen game, int x, int y, int boxType, ItemCache reward, int unused, int boxId) {
        this.posX = x;
        this.posY = y;
        this.boxType = boxType;
        this.reward = reward;
        this.boxId = boxId;
    }
}
