import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite drawn from loaded animations
 */
public class Effect
{
	public Entity state = new Entity();
	LoadedAnimations animations;

	private int animId;

	private int actionIndex;

	public int[] bounds;

	public short id = -1;

	/**
	 * the type of effect
	 */
	public short kind = 0;

	public int currentAnim = 0;

	public byte typeId = -1;

	public byte scale = 1;

	public byte facing = 0;

	/**
	 * The effect is drawn only when nonzero
	 */
	public byte action = 0;

	public byte hFlip = 0;

	public int x = -1;

	public int y = -1;
	
	
	public int homeX = -1;

	public int homeY = -1;

	public int offsetY = 0;

	public byte moveFlags = 0;

	public byte layer = 0;

	public int pad = 0;

	public int lastX = -1;

	public int lastY = -1;

	public int flashTicks = 0;


	public byte startDirection = 2;

	public byte startAction = 0;

	public short startIndex = -1;

	public int newOffsetY = 0;

	public byte questMark = -1;

	public short lastIndex = -1;

	public int animSlot = -1;

	public boolean returningHome = false;

	/**
	 * True when the position did not change since the last update
	 */
	public boolean reachedHome = false;

	public byte cycleType = 0;

	public byte maxTime = 15;

	public byte direction = 0;

	public short frameCounter = 0;

	public int frameCount = 0;

	public short frameIndex = 0;

	public short height = 0;

	public byte loopCount = 0;

	public byte speed = 0;

	public byte pathIndex = 0;

	public byte pushMask = 0;

	public int wanderRange = 0;

	public int row = 0;

	public int waitFrames = 0;

	public int group = 0;

	/**
	 * Construct the effect with the specified type
	 * 
	 * @param kind
	 *            type of effect
	 */
	public Effect(short kind)
	{
		this.kind = kind;
		this.bounds = new int[4];
	}

	/**
	 * Release all System Resoources , make Effect candidate for GC
	 */
	public void release()
	{
		animations = null;
		bounds = null;
	}

	/**
	 * set the animations
	 * 
	 * @param animations
	 */
	public void attach(LoadedAnimations animations)
	{
		this.animations = animations;
		if (this.kind == -1)
		{
			return;
		}
		else
		{
			this.animId = animations.indexOfId(kind);
			// nothing of these animations is loaded yet: the state's animation loads even if it is 0
			this.currentAnim = -1;
			syncState();
		}
	}

	/**
	 * Passing the index already playing keeps the frame position. A new index needs animations
	 * already set.
	 */
	public void setAnim(int index)
	{
		if (this.currentAnim == index)
		{
			return;
		}
		else
		{
			this.currentAnim = index;
			this.frameCounter = 0;
			this.frameIndex = 0;
			this.actionIndex = animations.indexOfAction(this.animId, currentAnim);
			this.frameCount = animations.getFrameCount(this.animId, this.actionIndex);
		}
	}

	/**
	 * Get the coll boudns of the specified parts
	 * 
	 * @param partID
	 *            part to look up
	 * @return Get the Bounds with {x,y,width,height}
	 */
	public int[] getBox(int partID)
	{
		// typeId 10 is never animated or painted. Its box is centred on x, y using the width and
		// height already in bounds: width 20 and height 10 at 50, 40 give 40, 35.
		if (this.typeId == 10)
		{
			bounds[0] = x - (bounds[2] / 2);
			bounds[1] = y - (bounds[3] / 2);
			return bounds;
		}
		if(partID==51){
			bounds[0] = this.x - 8;
			bounds[1] = this.y - 8;
			bounds[2] = 16;
			bounds[3] = 16;
			return bounds;
		}
		int partIdx = animations.findBoxIndex(this.animId, this.actionIndex, frameIndex, partID);
		if (partIdx == -1)
		{
			// not found
			return null;
		}
		bounds[0] = this.x + animations.getBoxX(this.animId, this.actionIndex, frameIndex, partIdx);
		bounds[1] = this.y + animations.getBoxY(this.animId, this.actionIndex, frameIndex, partIdx);
		bounds[2] = animations.getBoxWidth(this.animId, this.actionIndex, frameIndex, partIdx);
		bounds[3] = animations.getBoxHeight(this.animId, this.actionIndex, frameIndex, partIdx);

		if (bounds[2] == 0 || bounds[3] == 0)
		{
			bounds[0] -= (bounds[2] >> 1);
			bounds[1] -= bounds[3];
		}

		return bounds;
	}

	/**
	 * Paint the Effect on the Graphics Context
	 * 
	 * @param g
	 *            Graphics Contect to Write on
	 * @param camX
	 *            X offset subtracted from the position
	 * @param camY
	 *            Y offset subtracted from the position
	 */
	public void paint(Graphics g, int camX, int camY)
	{
		if (typeId == 10)
		{
			return;
		}
		if( this.action!=0){
			this.animations.paintFrame(g, this.x - camX, this.y - this.offsetY - camY, this.animId, this.actionIndex, this.frameIndex);

		}
		
	}

	/**
	 * Sets the Kind of the Effect
	 * 
	 * @param newkind
	 */
	public void spawn(short newkind)
	{
		// Unlike Actor.setKind, this also restarts the frame counters.
		this.kind = newkind;

		this.currentAnim = 0;
		this.frameCounter = 0;
		this.frameIndex = 0;
		if (this.animations != null)
		{
			this.animId = this.animations.indexOfId(this.kind);
			this.actionIndex = this.animations.indexOfAction(this.animId, this.currentAnim);
			this.frameCount = this.animations.getFrameCount(this.animId, this.actionIndex);
		}
		this.offsetY = 0;
	}

	public void syncState()
	{

		this.x = homeX;
		this.y = homeY;
		this.offsetY = newOffsetY;
		this.lastX = this.x;
		this.lastY = this.y;
		this.lastIndex = startIndex;
		this.direction = startDirection;
		this.action = startAction;

		// typeId 10 loads no animation, so animSlot and the frame fields keep their old values.
		if (this.typeId != 10)
		{

			animSlot = resolveState(startAction);

			setAnim(animSlot);

		}
	}

	private int resolveState(int state)
	{
		if (state == 0)
		{
			return 0;
		}
		else if (state == 1)
		{
			return 1;
		}
		else if (state == 2)
		{
			// State 2 uses animation 16 + startDirection, not Actor's 1 + startDirection.
			return 16 + startDirection;
		}
		return 0;
	}

	public void animate()
	{
		if (typeId == 10)
		{
			return;
		}

		// reachedHome describes only the latest call: any move between two calls clears it.
		if (this.x == lastX && this.y == lastY)
		{
			this.reachedHome = true;
		}
		else
		{
			this.lastX = this.x;
			this.lastY = this.y;
			this.reachedHome = false;
		}
		{
			this.lastX = this.x;
			this.lastY = this.y;
		}
		this.frameCounter++;
		this.frameIndex = animations.findFrameAt(this.animId, this.actionIndex, this.frameCounter);
		// Same end-of-cycle rule as Actor.update, without any state change.
		if (this.frameIndex >= frameCount - 1)
		{
			this.frameCounter = 0;
			this.frameIndex = 0;

		}
	}

}
