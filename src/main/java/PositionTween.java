/**
 * Camera that keeps a 176 by 208 view centred on one actor of a LevelView, clamped to the map.
 * setFrame computes the clamp bounds from the map size in pixels and snaps to the actor. reset
 * points the camera at the player and forces that recomputation. follow switches actor and snaps
 * without recomputing bounds. update recentres each step, sets direction bits in flags from the
 * actor's move since lastX and lastY while not at an edge, and reports through animating whether
 * the origin moved.
 */
public class PositionTween {
    private LevelView level;
    public int index;
    public int targetX;
    public int targetY;
    public int frame;
    public int flags;
    public int x;
    public int y;
    public boolean animating;
    /**
     * View origin in pos[0] and pos[1], fixed width and height in pos[2] and pos[3]; only the
     * first two are ever written after construction.
     */
    public int[] pos;
    /**
     * Clamp bounds for the view origin, set by setFrame; when the map is smaller than the view,
     * min and max hold the same negative offset that centres the map.
     */
    public int maxX;
    public int maxY;
    public int minX;
    public int minY;

    public PositionTween(LevelView level) {
        this.level = level;
        this.targetX = -1;
        this.targetY = -1;
        // -1 matches no frame passed by reset, so the first setFrame call recomputes the bounds.
        this.frame = -1;
        this.pos = new int[]{0, 0, 176, 208};
        this.index = -1;
    }

    public void reset() {
        this.frame = -1;
        // Setting frame to -1 first defeats setFrame's early return, so the bounds are always
        // rebuilt for the current map.
        this.index = level.playerIndex;
        this.setFrame(5);
    }

    public void follow(int actorIndex) {
        this.index = actorIndex;
        // Subtracting half the view (88, 104) centres the actor; e.g. actor x 300 with maxX 200
        // gives min(max(212, 0), 200) = 200.
        this.targetX = Math.min(Math.max(level.actors[this.index].x - 88, minX), this.maxX);
        this.targetY = Math.min(Math.max(level.actors[this.index].y - 104, minY), this.maxY);
        this.flags = 0;
        this.x = this.targetX;
        this.y = this.targetY;
        this.pos[0] = this.x;
        this.pos[1] = this.y;
    }

    public void update() {
        this.animating = true;
        this.x = Math.min(Math.max(this.level.actors[this.index].x - 88, minX), this.maxX);
        this.y = Math.min(Math.max(this.level.actors[this.index].y - 104, minY), this.maxY);
        // Horizontal direction bits change only while the view is not pinned at a horizontal edge;
        // at an edge the previous bits stay.
        if (this.x != this.minX && this.x != this.maxX) {
            if (this.level.actors[this.index].x > this.level.actors[this.index].lastX) {
                this.flags = this.flags & ~3 | 1;
            } else if (this.level.actors[this.index].x < this.level.actors[this.index].lastX) {
                this.flags = this.flags & ~1 | 3;
            } else {
                this.flags = this.flags & ~1 & ~3;
            }
        }
        if (this.y != this.minY && this.y != this.maxY) {
            if (this.level.actors[this.index].y > this.level.actors[this.index].lastY) {
                this.flags = this.flags & ~0 | 2;
            } else if (this.level.actors[this.index].y < this.level.actors[this.index].lastY) {
                this.flags = this.flags & ~2 | 0;
            } else {
                this.flags = this.flags & ~0 & ~2;
            }
        }
        // An unchanged origin means no scroll this step: animating is cleared and pos is left as
        // it is.
        if (this.pos[0] == this.x && this.pos[1] == this.y) {
            this.animating = false;
            return;
        }
        this.pos[0] = this.x;
        this.pos[1] = this.y;
    }

    public void setFrame(int frame) {
        if (frame == this.frame) {
            return;
        }
        this.frame = frame;
        // Map width in pixels is mapW shifted by tileShiftX; e.g. 20 tiles with shift 4 is 320 px,
        // so maxX = 320 - 176 = 144.
        if (this.level.mapW << this.level.tileShiftX >= 176) {
            this.minX = 0;
            this.maxX = (this.level.mapW << this.level.tileShiftX) - 176;
        } else {
            // A narrower map gives a negative origin that centres it: 10 tiles of 16 px is 160 px,
            // so minX = maxX = (160 - 176) >> 1 = -8.
            this.minX = (this.level.mapW << this.level.tileShiftX) - 176 >> 1;
            this.maxX = this.minX;
        }
        if (this.level.mapH << this.level.tileShiftY >= 208) {
            this.minY = 0;
            this.maxY = (this.level.mapH << this.level.tileShiftY) - 208;
        } else {
            this.minY = (level.mapH << level.tileShiftY) - 208 >> 1;
            this.maxY = this.minY;
        }
        this.targetX = Math.min(Math.max(level.actors[this.index].x - 88, this.minX), this.maxX);
        this.targetY = Math.min(Math.max(level.actors[this.index].y - 104, this.minY), this.maxY);
        this.flags = 0;
        this.x = this.targetX;
        this.y = this.targetY;
        this.pos[0] = this.x;
        this.pos[1] = this.y;
    }
}
