/*
 * Walks a map character, whether the hero, an NPC or a follower, on top of Actor. It keeps a
 * movement target, a path, a trail, and a saved state/facing pair that dialogue and effects
 * restore. The static helpers turn the facing into an action number (0-3 standing, 4-7 walking)
 * and pass it to the animation the game returns for the actor; if there is no animation, they only
 * store the number. moveTo sets a target and starts the walk cycle, while clear drops the target
 * and path and pins the target to the current position. setDialogState, finishEffect and activate
 * each end by calling stand.
 */
import java.util.Vector;

/**
 * 地图角色: the hero, an NPC or a follower walking on the map.
 * Walker actions: 0-3 stand up/right/down/left, 4-7 walk in the same order.
 */
public final class Actor2 extends Actor {
    /**
     * Walk actions come right after the four stand actions, so the walk action is 4 plus the
     * direction index.
     */
    private static final int WALK_OFFSET = 4;

    int typeId;
    int group;
    int speed;
    int state;
    /**
     * Holds the state saved by setDialogState or activate, which setDialogState(-1) and
     * finishEffect put back into state.
     */
    int previousState;
    int waitTicks;
    int targetX;
    int targetY;
    Vector path;
    Object target;
    Vector trail;
    boolean moving;
    boolean scripted;
    boolean keepFrame;
    int emotionId;
    int emotionTick;
    int effectTick;
    int wanderTick;
    int wanderPeriod;
    boolean inactive;
    int walking;
    int walkFrames;
    /**
     * Facing saved before a talk and restored by setDialogState(-1); it starts as the
     * constructor's direction.
     */
    private int dialogFacing;

    public Actor2(GameScreen game, int x, int y, int direction, int speed, int objId, int roleId, int kind) {
        super(game, x, y, 0, objId, null, direction);
        this.typeId = roleId;
        this.group = kind;
        this.speed = speed;
        this.state = 0;
        this.previousState = 0;
        // The target starts at the spawn point, so an actor that is never sent anywhere has a
        // target equal to its position.
        this.targetX = x;
        this.targetY = y;
        this.path = new Vector();
        this.trail = new Vector();
        this.emotionId = -1;
        // Starts at 1, and activate also keeps it at 1 or more.
        this.wanderPeriod = 1;
        this.dialogFacing = direction;
    }

    /**
     * Facings 0, 1 and 2 map to the action offset unchanged; every other value, including the -1
     * that step treats as left, maps to 3.
     */
    private static int directionIndex(int facing) {
        switch (facing) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * Without an animation only the action number is recorded; with one, changeAction applies it.
     */
    private static void setAction(Actor2 a, int action) {
        Animation anim = a.game.getAnimation(a);
        if (anim == null) {
            a.action = action;
            return;
        }
        a.changeAction(action, anim);
    }

    static void stand(Actor2 a) {
        setAction(a, directionIndex(a.facing));
        a.frameIndex = 0;
    }

    static void startWalking(Actor2 a) {
        setAction(a, WALK_OFFSET + directionIndex(a.facing));
    }

    static void updateAnimation(Actor2 a) {
        Animation anim = a.game.getAnimation(a);
        if (anim == null) {
            return;
        }
        int count = Animation.frameCount(anim, a.action);
        if (count <= 0) {
            a.frameIndex = 0;
            return;
        }
        // Advances one frame and wraps, so frame 3 of a 4-frame action goes back to 0.
        a.frameIndex = (a.frameIndex + 1) % count;
    }

    /**
     * Facings are 0 up, 1 right, 2 down and -1 left; any other facing leaves the position
     * unchanged. Coordinates are clamped at 0 on the top and left only.
     */
    static void step(Actor2 a, int pixels) {
        switch (a.facing) {
            case 0:
                a.posY -= pixels;
                break;
            case 1:
                a.posX += pixels;
                break;
            case 2:
                a.posY += pixels;
                break;
            case -1:
                a.posX -= pixels;
                break;
            default:
                break;
        }
        if (a.posX < 0) {
            a.posX = 0;
        }
        if (a.posY < 0) {
            a.posY = 0;
        }
    }

    static void moveTo(Actor2 a, int px, int py) {
        a.targetX = px;
        a.targetY = py;
        a.moving = true;
        startWalking(a);
    }

    // 3: face the hero while talking; -1: restore the state and facing from before the talk.
    static void setDialogState(Actor2 a, int mode) {
        // The hero never saves or changes its own state for a dialog.
        if (a == GameScreen.hero) {
            return;
        }
        if (mode == -1) {
            a.state = a.previousState;
            a.facing = a.dialogFacing;
            stand(a);
            return;
        }
        // Any mode other than -1 saves state and facing, then turns to face the hero; for example,
        // a hero facing up (0) makes this actor face down (2).
        a.previousState = a.state;
        a.dialogFacing = a.facing;
        a.state = 0;
        if (GameScreen.hero != null) {
            switch (GameScreen.hero.facing) {
                case 0:
                    a.facing = 2;
                    break;
                case 2:
                    a.facing = 0;
                    break;
                case 1:
                    a.facing = -1;
                    break;
                case -1:
                    a.facing = 1;
                    break;
                default:
                    break;
            }
        }
        stand(a);
    }

    static void finishEffect(Actor2 a) {
        a.effectTick = 0;
        a.state = a.previousState;
        stand(a);
    }

    static void activate(Actor2 a) {
        // walking == 1 makes the actor wander in state 1, with wanderPeriod set to walkFrames, or
        // to 1 when walkFrames is 0 or less; any other value gives state 0.
        if (a.walking == 1) {
            a.wanderPeriod = a.walkFrames > 0 ? a.walkFrames : 1;
            a.wanderTick = 0;
            a.state = 1;
        } else {
            a.state = 0;
        }
        // The snapshot lets a later dialog restore return to this activated state and facing.
        a.previousState = a.state;
        a.dialogFacing = a.facing;
        stand(a);
    }

    static void clear(Actor2 a) {
        a.moving = false;
        a.scripted = false;
        a.target = null;
        if (a.path != null) {
            a.path.removeAllElements();
        }
        // Pinning the target to the current position means no pending destination is left after
        // the path is cleared.
        a.targetX = a.posX;
        a.targetY = a.posY;
        stand(a);
    }
}
