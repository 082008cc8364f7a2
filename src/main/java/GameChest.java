/**
 * 宝箱: a treasure box on the map, opened with a key.
 */
public final class GameChest {
    int posX;
    int posY;
    int state;
    ItemCache reward;
    int flagId;

    public GameChest(GameScreen game, int x, int y, int boxType, ItemCache reward, int unused, int boxId) {
        this.posX = x;
        this.posY = y;
        this.state = boxType;
        this.reward = reward;
        this.flagId = boxId;
    }
}
