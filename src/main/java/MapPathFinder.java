/*
 * Finds tile routes for one actor on the GameScreen map with an A* search. The constructor builds
 * one MapNode per tile once. Each findPath call then clears the open and closed lists and rewrites
 * the g, h, f and parent of the nodes it reaches. A tile is walkable when GameScreen.isMoveBlocked
 * returns 0 for the actor's current frame box placed on it. The result is null when the target is
 * never reached.
 */
import java.util.Vector;

public class MapPathFinder {
    public MapPathFinder(GameScreen game, Actor unit) {
        this.openList = new Vector();
        this.closedList = new Vector();
        this.game = game;
        this.unit = unit;
        // The grid is sized from the map at construction, so start and target coordinates must lie
        // within cols by rows.
        this.nodes = new MapNode[game.map.cols][game.map.rows];

        for (byte col = 0; col < game.map.cols; ++col) {
            for (byte row = 0; row < game.map.rows; ++row) {
                nodes[col][row] = new MapNode(this, col, row);
            }
        }
    }

    // A* search over the tile grid; the returned steps run from the target back toward the start.
    public final int[][] findPath(int startX, int startY, int targetX, int targetY) {
        MapNode startNode;
        MapNode currentNode;

        this.openList.removeAllElements();
        this.closedList.removeAllElements();

        MapNode firstNode;
        (firstNode = this.nodes[startX][startY]).g = 0;
        firstNode.h = (byte) (Math.abs(firstNode.x - targetX) + Math.abs(firstNode.y - targetY));
        firstNode.f = firstNode.g + firstNode.h;
        // The start node is its own parent, and the backtrack loop stops on this self-link.
        firstNode.parent = firstNode;

        this.openList.addElement(firstNode);

        int[][] result = null;
        // Only four orthogonal moves exist, each costing 16. h counts 1 per tile, so g dominates f
        // and the search expands much like a uniform-cost search.
        int[][] directions = new int[][]{
            {0, -1},
            {-1, 0},
            {1, 0},
            {0, 1}
        };

        try {
            do {
                MapNode lowestF = null;
                int minF = Integer.MAX_VALUE;

                int i;
                // A linear scan; the strict comparison keeps the earliest node on ties. The list
                // is never empty here, because the loop only repeats while it has entries.
                for (i = 0; i < this.openList.size(); ++i) {
                    int f = ((MapNode) this.openList.elementAt(i)).f;
                    if (minF > f) {
                        minF = f;
                        lowestF = (MapNode) this.openList.elementAt(i);
                    }
                }

                currentNode = lowestF;
                this.openList.removeElement(currentNode);
                this.closedList.addElement(currentNode);

                for (i = 0; i < directions.length; ++i) {
                    // Neighbours must stay off the outer ring, e.g. with 20 columns x may only be
                    // 1 to 18.
                    if (currentNode.y + directions[i][1] > 0
                            && currentNode.y + directions[i][1] <= this.game.map.rows - 2
                            && currentNode.x + directions[i][0] > 0
                            && currentNode.x + directions[i][0] <= this.game.map.cols - 2) {
                        MapNode neighbor = nodes[currentNode.x + directions[i][0]][currentNode.y + directions[i][1]];

                        if (!this.closedList.contains(neighbor)) {
                            // Collision uses the unit's current action and frame. The frame's x
                            // and y offsets shift the tile's pixel origin and its width and height
                            // give the box; a unit that is not an Actor2 throws, which the catch
                            // below handles.
                            Animation imageHandle = this.game.getAnimation(this.unit);
                            FrameInfo frameInfo = Animation.getFrame(imageHandle, this.unit.action, this.unit.frameIndex);
                            int pixelX = neighbor.x * TileMap.tileWidth + frameInfo.x;
                            int pixelY = neighbor.y * TileMap.tileHeight + frameInfo.y;

                            if (this.game.isMoveBlocked(pixelX, pixelY, frameInfo.width, frameInfo.height, (Actor2) this.unit) == 0) {
                                int newG = currentNode.g;
                                if (directions[i][0] != 0 && directions[i][1] != 0) {
                                    newG += 32;
                                } else {
                                    newG += 16;
                                }

                                // A new node takes this parent and cost. A node already open is
                                // re-parented only when this route is cheaper.
                                if (!this.openList.contains(neighbor)) {
                                    this.openList.addElement(neighbor);
                                    neighbor.parent = currentNode;
                                    neighbor.g = newG;
                                    neighbor.h = (byte) (Math.abs(neighbor.x - targetX) + Math.abs(neighbor.y - targetY));
                                    neighbor.f = neighbor.g + neighbor.h;
                                } else if (newG < neighbor.g) {
                                    neighbor.parent = currentNode;
                                    neighbor.g = newG;
                                    neighbor.h = (byte) (Math.abs(neighbor.x - targetX) + Math.abs(neighbor.y - targetY));
                                    neighbor.f = neighbor.g + neighbor.h;
                                }
                            }
                        }
                    }
                }

                // The target is tested only once it is popped as the lowest-f node, after its
                // neighbours are expanded.
                if (currentNode.x == targetX && currentNode.y == targetY) {
                    Vector xs = new Vector();
                    Vector ys = new Vector();
                    startNode = currentNode;

                    // Walks the parent links from the target and leaves out the start. E.g. route
                    // (1,1)->(2,1)->(3,1) gives {{3,1},{2,1}}.
                    while (startNode.x != startX || startNode.y != startY) {
                        if (startNode.parent == startNode) {
                            break;
                        }

                        xs.addElement(new Integer(startNode.x));
                        ys.addElement(new Integer(startNode.y));
                        startNode = startNode.parent;
                    }

                    result = new int[xs.size()][2];

                    for (i = 0; i < xs.size(); ++i) {
                        result[i][0] = (Integer) xs.elementAt(i);
                        result[i][1] = (Integer) ys.elementAt(i);
                    }

                    return result;
                }
            } while (!this.openList.isEmpty());

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return result;
        }
    }

    /**
     * All fields stay null, so findPath needs the two-argument constructor.
     */
    public MapPathFinder() {
    }

    private GameScreen game;
    private Actor unit;
    private MapNode[][] nodes;
    private Vector openList;
    private Vector closedList;
}
