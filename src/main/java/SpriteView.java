/*
 * Tracks one sprite on the battlefield: its position, state and the animation and action it shows.
 * place looks up the animation, action and frame count in the battlefield's sprite layer, resets
 * the frame counters and sets the position. draw then paints the current frame shifted by the
 * camera.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteView {
    public static byte STATE_IDLE = 0;
    public static byte STATE_MOVING = 1;
    public static byte STATE_ATTACKING = 2;
    public static byte STATE_DYING = 3;
    public static byte STATE_DEAD = 4;
    public static byte STATE_HIDDEN = 5;
    public static byte STATE_SPAWN = 6;
    public static byte STATE_SELECTED = 7;
    public int unitId;
    public int posX;
    public int posY;
    public byte state;
    public int action;
    private LevelView battlefield;
    private LoadedAnimations animations;
    private int animationIndex;
    private int actionIndex;
    private int frameCount;
    private short frameCounter;
    private short frameIndex;
    private short facing;

    public SpriteView(LevelView battlefield) {
        this.battlefield = battlefield;
        state = STATE_IDLE;
        // The sprite shares the battlefield's sprite layer instead of loading its own animation
        // data.
        animations = this.battlefield.spriteLayer;
        action = -1;
    }

    /**
     * Starts movement with the given facing and id and resets posY to 0.
     */
    public void setFacingAndId(int facing, int extra, int unitId) {
        state = STATE_MOVING;
        this.facing = (short) facing;
        this.unitId = unitId;
        posY = 0;
    }

    // Set unit facing and animation ID, begin movement
    public void setFacing(int facing, int animId) {
        this.facing = (short) facing;
        state = STATE_MOVING;
        unitId = animId;
    }

    // Load sprite frame data for a unit type and position it on the field
    public void place(short animationId, int actionId, int screenX, int screenY) {
        state = STATE_ATTACKING;
        unitId = animationId;
        facing = -1;
        // Order matters: the action index is looked up inside the animation index, and the frame
        // count needs both.
        animationIndex = animations.indexOfId(animationId);
        actionIndex = animations.indexOfAction(animationIndex, actionId);
        frameCount = animations.getFrameCount(animationIndex, actionIndex);
        frameCounter = 0;
        frameIndex = 0;
        posX = screenX;
        posY = screenY;
        action = actionId;
    }

    public void update() {
        if (state == STATE_MOVING || state == STATE_ATTACKING) {
        }
    }

    // Draw the sprite onto the graphics context
    public void draw(Graphics g, int camX, int camY) {
        // Paints only while the state is STATE_ATTACKING, which place sets, with the position made
        // relative to the camera.
        if (state != STATE_MOVING && state == STATE_ATTACKING) {
            animations.paintFrame(g, posX - camX, posY - camY,
                animationIndex, actionIndex, frameIndex);
        }
    }
}
