/*
 * Holds one battle sprite's combat statistics, skills, status slots and animation playback. The
 * constructor fills stats from the Army tables for kinds 10 to 13 and from GameData.detailsOf for
 * every other kind. setAnimations must run before any other animation call because it resolves
 * animId and then calls syncState, which places the actor at its home point and picks the first
 * animation. Each tick, update advances the frame and, at the end of a cycle, moves state along
 * per kind. It also sets the state of linked parts, effects and targets and raises BattleScene
 * flags.
 */
import javax.microedition.lcdui.Graphics;

public class Actor
{
	
	public int counter = 0;
	
	public int delay = 0;
	
	LoadedAnimations animations;

	private int animId;

	private int actionIndex;

	public int[] bounds;

	/**
	 * Starts as a copy of the constructor's kind; setKind changes kind but leaves id as it was.
	 */
	public short id = -1;

	public byte typeId = -1;

	public byte scale = 1;

	public byte facing = 0;

	public byte hFlip = 0;

	public short kind = 0;

	public int animation = 0;

	public byte tileCount;

	public byte group;

	public byte flag = 0;

	public byte layer = 0;

	public short attack;

	public short baseDefense;

	public boolean hasTarget;

	public byte slotTotal;

	public boolean ready;

	public int homeX = -1;

	public int homeY = -1;

	public int baseOffsetY = 0;

	public int x = -1;

	public int y = -1;

	public int offsetY = 0;

	public int prevX = -1;

	public int prevY = -1;

	public byte zOrder = 0;

	public boolean looping = false;

	public short timer = 0;

	public short hp = 0;

	public short mp = 0;

	public byte actionType = 0;

	public short slotIndex = 0;

	public boolean visible;

	public boolean redraw = false;

	public int animIndex = -1;

	public byte startDirection = 2;

	/**
	 * paint draws only while this is nonzero, and update reads it as the current action code of
	 * the per-kind state machine.
	 */
	public byte state = 0;

	public byte startAction = 0;

	/**
	 * One entry per skill slot: a global skill index, or -1 when the hero's Army.skills slot is
	 * empty.
	 */
	public byte[] skills = null;

	/**
	 * All three entries point at the actor itself until reassigned, so targets[0] is never null
	 * when update sets its state.
	 */
	public Actor[] targets = null;

	/**
	 * statusTicks, statusTimes and statusIds are parallel arrays of eight status slots, where an
	 * id of -1 marks a free slot.
	 */
	public short[] statusTicks = null;

	public short[] statusTimes = null;

	public byte[] statusIds = null;

	/**
	 * Fifteen linked actors whose state update sets to 2 at the end of some attacks; the
	 * constructor only allocates the array, so the slots must be filled before those states run.
	 */
	public Actor[] parts = null;

	public Actor[] effects = null;
	
	public short spriteWidth;
	public short spriteHeight;
	
	public short defense;

	public byte maxTime = 15;

	public byte direction = 0;

	public short frameCounter = 0;

	public int frameCount = 0;

	public short frameIndex = 0;

	public short level = 0;

	public short maxHp = 0;

	public short maxMp = 0;

	public short baseAttack = 0;

	public short magicAttack;

	public short magicDefense;

	public short speed;

	public short waitGauge;

	public short waitBase;
	

	public short bonusSpeed;

	public byte ammo;

	public byte phase;

	public short lockedId;

	public short baseMagicAttack = 0;

	public short baseMagicDefense = 0;

	public short baseSpeed = 0;

	public byte hitFlag = 0;

	public byte shakeX = 0;

	public byte shakeY = 0;
	public byte lineIndex;
	
	public String name = null;
	
	/**
	 * Three queued action codes, each -1 when empty.
	 */
	public short pendingActions[];
	
	public short damage[];

	public boolean hits[];

	public byte seq;

	public int exp;

	public byte skillId;

	public Card item;

	/**
	 * Number of occupied slots
	 */
	public byte filled;

	public Card headCard, bodyCard, tailCard, spareCard;

	public boolean isBoss;

	public byte targetIndex;

	public byte targetMode;

	public byte hitCount;

	public byte hitChance;

	public byte effectChance;

	public byte effectType = -1;

	public short mpCost;

	public short power;

	public short waitTicks;

	public short chargeTicks;

	public short waitSpeed;

	public boolean noReward;

	public short slotIdx;

	public short turnDelay;

	/**
	 * Temporarily holds the GameData.detailsOf result in the non-hero branch, read as level,
	 * maxHp, maxMp, attack, defense, magicAttack, magicDefense and speed at indices 0 to 7. The
	 * end of the constructor replaces it with a new zeroed array of eight.
	 */
	private short[] stats;
	

	public Actor(short kind)
	{
		this.kind = kind;
		this.id = kind;
		stepsLimit = 8;
		loopStart = 0;
		tileCount = 1;
		seq = 0;
		damage = new short[3];
		{

			for (int i = 0; i < damage.length; i++)
			{
				damage[i] = 0;
			}
		}

		hits = new boolean[3];
		for (int i = 0; i < hits.length; i++)
		{
			hits[i] = false;
		}
		isBoss = false;

		ready = false;
		parts = new Actor[15];
		effects = new Actor[1];
		// Exactly these four kinds are marked as bosses.
		if (kind == 20 || kind == 21 || kind == 88 || kind == 89)
			isBoss = true;

		pendingActions = new short[3];
		{
			for (int i = 0; i < pendingActions.length; i++)
			{
				pendingActions[i] = -1;
			}
		}
		// Hero kinds 10 to 13 read their current values from the Army tables at index kind - 10
		// (for example kind 12 reads index 2), so hp and mp carry over instead of starting full.
		if (kind <= 13 && kind >= 10)
		{
			level = Army.heroLevels[kind-10];
			maxHp = Army.maxHp[kind - 10];
			maxMp = Army.maxMp[kind - 10];
			hp = Army.hp[kind - 10];
			mp = Army.mp[kind - 10];
			attack = Army.attack[kind - 10];
			defense = Army.defense[kind - 10];
			magicAttack = Army.magicAttack[kind - 10];
			magicDefense = Army.magicDefense[kind - 10];
			speed = Army.speed[kind - 10];
			baseAttack = attack;
			baseDefense = defense;
			baseMagicAttack = magicAttack;
			baseMagicDefense = magicDefense;
			baseSpeed = speed;
			exp = Army.exp[kind - 10];
			bonusSpeed = Army.bonusSpeed[kind - 10];
		}
		else
		{
			stats = GameData.detailsOf(this.kind);
			level = stats[0];
			maxHp = stats[1];
			maxMp = stats[2];
			// Non-hero kinds start at full hp and mp.
			this.hp = maxHp;
			this.mp = maxMp;
			this.attack = stats[3];
			this.defense = stats[4];
			this.magicAttack = stats[5];
			this.magicDefense = stats[6];
			this.speed = stats[7];
			this.baseAttack = attack;
			this.baseDefense = defense;
			this.baseMagicAttack = magicAttack;
			this.baseMagicDefense = magicDefense;
			this.baseSpeed = speed;
			this.bonusSpeed = 0;
			
		}
		// The wait gauge starts from Util.randomBelow(34), and waitBase keeps that starting value.
		waitGauge = (short) Util.randomBelow(34);
		waitBase = waitGauge;
		hasTarget = false;
		actionType = 0;
		ammo = 0;
		phase = 0;
		targets = new Actor[3];
		for (int i = 0; i < this.targets.length; i++)
		{
			this.targets[i] = this;
		}
		statusTicks = new short[8];
		statusTimes = new short[8];
		statusIds = new byte[8];

		group = 1;

		for (int i = 0; i < this.statusIds.length; i++)
		{
			statusTicks[i] = 0;
			statusTimes[i] = 0;
			statusIds[i] = -1;
		}
		// Each hero kind gets three skill slots. Slot i holds offset + i, where the offset is 0,
		// 8, 16 or 24 per hero. For example, kind 11 with Army.skills[1] = {a, -1, b} gets skills
		// {8, -1, 10} and filled 2. Any kind not caught by the first three tests, enemies
		// included, takes the fourth name and row.
		if (kind == 10)
		{
			this.name = GameText.CHARACTER_NAMES[0];
			slotTotal = 3;
			filled = 0;
			skills = new byte[slotTotal];
			int offset = 0;
			for (byte i = 0; i < slotTotal; i++)
			{
				if (Army.skills[0][i] != -1)
				{
					skills[i] = (byte) (offset + i);
					filled++;
				}
				else
				{
					skills[i] = -1;
				}
			}
		}
		else if (kind == 11)
		{
			this.name = GameText.CHARACTER_NAMES[1];
			slotTotal = 3;
			filled = 0;
			skills = new byte[slotTotal];
			int offset = 8;
			for (byte i = 0; i < slotTotal; i++)
			{
				if (Army.skills[1][i] != -1)
				{
					skills[i] = (byte) (offset + i);
					filled++;
				}
				else
				{
					skills[i] = -1;
				}
			}
		}
		else if (kind == 12)
		{
			this.name = GameText.CHARACTER_NAMES[2];
			slotTotal = 3;
			filled = 0;
			skills = new byte[slotTotal];
			int offset = 16;
			for (byte i = 0; i < slotTotal; i++)
			{
				if (Army.skills[2][i] != -1)
				{
					skills[i] = (byte) (offset + i);
					filled++;
				}
				else
				{
					skills[i] = -1;
				}
			}
		}
		else
		{
			this.name = GameText.CHARACTER_NAMES[3];
			slotTotal = 3;
			filled = 0;
			skills = new byte[slotTotal];
			int offset = 24;
			for (byte i = 0; i < slotTotal; i++)
			{
				if (Army.skills[3][i] != -1)
				{
					skills[i] = (byte) (offset + i);
					filled++;
				}
				else
				{
					skills[i] = -1;
				}
			}
		}
		stats = new short[8];
		bounds = new int[4];
	}


	public void release()
	{
		animations = null;
		bounds = null;
	}

	/**
	 * Get if the Actor is Alive Or not
	 * 
	 * @return
	 */
	public boolean isAlive()
	{
		if (hp <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Set the animations
	 * 
	 * @param animations
	 */
	public void setAnimations(LoadedAnimations animations)
	{
		this.animations = animations;
		// Kind -1 keeps the animations reference but resolves no animation id, frame data or
		// position.
		if (this.kind == -1)
		{
			return;
		}
		else
		{
			this.animId = animations.indexOfId(kind);
			// nothing of these animations is loaded yet: the state's animation loads even if it is 0
			this.animation = -1;
			syncState();
		}
	}

	/**
	 * Asking for the index already playing returns at once, so the current frame position is kept.
	 * Any other index restarts at frame 0 and looks up its action index and frame count, which
	 * needs animations to be set first.
	 */
	public void setAnimation(int index)
	{
		//the animation is already playing
		if (this.animation == index)
		{
			return;
		}
		else
		{
			//set the Frame to new state
			this.animation = index;
			this.frameCounter = 0;
			this.frameIndex = 0;
			this.actionIndex = animations.indexOfAction(this.animId, this.animation);
			this.frameCount = animations.getFrameCount(this.animId, this.actionIndex);
		}
	}

	/**
	 * Get the bounds of the speciffied part of the spirte
	 * 
	 * @param partID
	 * @return
	 */
	public int[] getBounds(int partID)
	{
		// Part 51 skips the animation data and returns a fixed 16 by 16 box centred on x, y; for
		// example x 100 and y 50 give {92, 42, 16, 16}.
		if(partID == 51){
			bounds[0] = this.x - 8;
			bounds[1] = this.y - 8;
			bounds[2] = 16;
			bounds[3] = 16;
			return bounds;
		}
		// The result is the shared bounds array, overwritten by the next call, or null when the
		// current frame has no box with this part id.
		int partIdx = animations.findBoxIndex(this.animId, this.actionIndex, this.frameIndex, partID);
		if (partIdx == -1)
		{
			// not found
			return null;
		}
		bounds[0] = this.x + animations.getBoxX(this.animId, this.actionIndex, this.frameIndex, partIdx);
		bounds[1] = this.y + animations.getBoxY(this.animId, this.actionIndex, this.frameIndex, partIdx);
		bounds[2] = animations.getBoxWidth(this.animId, this.actionIndex, this.frameIndex, partIdx);
		bounds[3] = animations.getBoxHeight(this.animId, this.actionIndex, this.frameIndex, partIdx);

		// With a zero width or height, the box is moved left by half its width and up by its
		// height; for example width 0 and height 10 moves y up by 10.
		if (bounds[2] == 0 || bounds[3] == 0)
		{
			bounds[0] -= (bounds[2] >> 1);
			bounds[1] -= bounds[3];
		}

		return bounds;
	}

	/**
	 * Paint the Sprite on The Graphics Context
	 * 
	 * @param g
	 *            Graphics Context to Write on
	 * @param camX
	 *            X offset subtracted from the position
	 * @param camY
	 *            Y offset subtracted from the position
	 */
	public void paint(Graphics g, int camX, int camY)
	{
		if (this.state != 0)	//if the drawflag is not off
		{
			// The frame is drawn raised by offsetY, with the camera offset subtracted from both
			// axes.
			this.animations.paintFrame(g, this.x - camX, this.y - this.offsetY - camY, this.animId, this.actionIndex, this.frameIndex);
		}
	}

	/**
	 * Sets the Kind of the Actor to New Kind rebinds all the Data
	 * 
	 * @param newKind
	 */
	public void setKind(short newKind)
	{
		// The animation index is reset to 0 and rebound only when animations are loaded.
		// frameCounter and frameIndex are left as they were.
		this.kind = newKind;

		this.animation = 0;
		if (this.animations != null)
		{
			this.animId = this.animations.indexOfId(this.kind);
			this.actionIndex = this.animations.indexOfAction(this.animId, this.animation);
			this.frameCount = this.animations.getFrameCount(this.animId, this.actionIndex);
		}
		this.offsetY = 0;
	}

	/**
	 * Puts the actor back at homeX and homeY with zero movement (prev equals current), then sets
	 * direction and state from the start values and selects the matching animation.
	 */
	public void syncState()
	{

		this.x = homeX;
		this.y = homeY;
		this.offsetY = baseOffsetY;
		this.prevX = this.x;
		this.prevY = this.y;
		this.direction = startDirection;
		this.state = startAction;

		{
			animIndex = resolveState(startAction);

			setAnimation(animIndex);

		}
	}

	/**
	 * Start action 0 maps to animation 0, and 1 maps to 1. Action 2 maps to 1 + startDirection, so
	 * the default direction 2 gives animation 3. Any other value maps to 0.
	 */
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
			return 1 + startDirection;
		}
		return 0;
	}
	public short loopStart;
	public short stepsLimit;
	/**
	 * Advances the animation and handles state changes at the end of a cycle
	 */
	public void update()
	{
		this.frameCounter++;
		// The frame shown is looked up from the tick count, so a frame can stay on screen for
		// several ticks.
		this.frameIndex = this.animations.findFrameAt(this.animId, this.actionIndex, this.frameCounter);
		BattleScene.syncSpriteFrame(this);
		// Reaching the last frame counts as the end of a cycle: counters wrap to 0 and the
		// per-kind transitions below run. With frameCount 1, every tick ends a cycle.
		if (this.frameIndex >= this.frameCount - 1)
		{
			this.frameCounter = 0;
			this.frameIndex = 0;
			if (this.kind == 10)
			{

				// For every kind with a state 5 branch here, finishing state 5 returns the actor
				// to state 4 and starts effects[0] in state 2.
				if (this.state == 5)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					effects[0].state = 2;
				}
				else if (this.state == 8)
				{
					if (this.skillId == 0)
					{
						state = 23;
					}

					BattleScene.syncSpriteFrame(this);

				}
				else if (this.state == 23)
				{
					if (this.skillId == 0)
					{
						state = 4;

						BattleScene.syncSpriteFrame(this);

						this.parts[0].state = 2;
					}
				}
				else
				{
					if (this.state == 7)
					{

					}
					else if (this.state == 9)
					{
						this.state = 24;
						BattleScene.syncSpriteFrame(this);

					}
					else if (this.state == 22)
					{
						this.state = 4;
						BattleScene.syncSpriteFrame(this);

					}
					else if (this.state == 21)
					{
						BattleScene.effectActive = true;

					}
					else if (this.state == 10)
					{
						this.state = 4;
						BattleScene.syncSpriteFrame(this);
						if (this.item.subTier == 0 || this.item.subTier == 2)
							this.parts[0].state = 2;
					}
					else if (this.state == 25)
					{
						this.state = 4;
						BattleScene.syncSpriteFrame(this);

					}
				}

			}

			if (this.kind == 11 || this.kind == 12)
			{

				if (this.state == 5)
				{
					state = 4;

					BattleScene.syncSpriteFrame(this);

					effects[0].state = 2;
				}
				else if (this.state == 7 || this.state == 8 || this.state == 9 || this.state == 10)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					if (this.skillId == 8 || this.skillId == 10)
					{

						parts[0].state = 2;
					}

					else if (this.skillId == 9)
					{
						// parts is indexed up to BattleScene.roleCount, so roleCount must not
						// exceed its 15 slots.
						for (int i = 0; i < BattleScene.roleCount; i++)
						{
							parts[i].state = 2;
						}
					}

				}
				else if (this.state == 10)
				{
					this.state = 4;
					BattleScene.syncSpriteFrame(this);

					if (this.item.subTier == 0)
						this.parts[0].state = 2;
				}
			}
			if (this.kind == 13)
			{
				if (this.state == 5)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					effects[0].state = 2;
				}
				else if (this.state == 8 || this.state == 17)
				{
				}
				else if (this.state == 7)
				{

					if (this.x < -25)
					{
						state = 4;
						BattleScene.syncSpriteFrame(this);
						BattleScene.effectActive = true;

					}

				}
				else if (this.state == 21)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					for (int i = 0; i < BattleScene.roleCount; i++)
					{
						parts[i].state = 2;
					}

				}
				else if (this.state == 18)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					parts[0].state = 2;
				}
				else if (this.state == 19)
				{
					if (this.skillId == 25)
					{
						state = 20;
						BattleScene.syncSpriteFrame(this);
					}
					else if (this.skillId == 26)
					{
						this.state = 22;
					}
				}
				else if (this.state == 9)
				{
					// The actor moves 20 pixels left per cycle until x drops below -70. After
					// that, x no longer changes and parts[0] is set to state 2 on each later
					// cycle.
					if (this.x < -70)
					{
						parts[0].state = 2;
					}
					else
					{
						this.x = this.x - 20;
					}
				}
				else if (this.state == 20)
				{
					state = 24;
					BattleScene.syncSpriteFrame(this);
				}
				else if (this.state == 24)
				{

				}
				else if (this.state == 22)
				{

				}
				else if (this.state == 23)
				{
					// Each pass moves x left 70 per cycle until x <= -70, then sets y from the
					// phase, increments phase and restarts at x 256. From 256 that takes five
					// cycles (186, 116, 46, -24, -94). The cycle after phase reaches 6 resets
					// phase and moves to state 17 at 88, 104 with drawBg raised.
					if (phase == 0 && x <= -70)
						this.y = 100;
					else if (phase == 1 && x <= -70)
						this.y = 123;
					else if (phase == 2 && x <= -70)
						this.y = 200;
					else if (phase == 3 && x <= -70)
						this.y = 80;
					else if (phase == 4 && x <= -70)
						this.y = 187;
					else if (phase == 5 && x <= -70)
						this.y = 220;

					if (phase == 6)
					{
						phase = 0;
						state = 17;
						this.x = 88;
						this.y = 104;
						BattleScene.drawBg = true;
					}
					else if (x <= -70)
					{
						phase++;
						this.x = 256;
					}
					else
					{
						this.x = this.x - 70;
					}
				}
				else if (this.state == 10)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					if (this.actionType == 6 && item.subTier == 0)
					{
						parts[0].state = 2;
					}
				}
			}
			if (this.kind == 20)
			{
				if (this.state == 5)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					effects[0].state = 2;
				}
			}
			if (this.kind == 21)
			{
				if (this.state == 5)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					effects[0].state = 2;
				}
			}
			if (this.kind >= 26 && this.kind <= 99)
			{
				if (this.state == 5)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
					effects[0].state = 2;
					// Ending an attack here also puts the first target into state 11.
					targets[0].state = 11;
				}
				else if (this.state == 7)
				{
					state = 4;
					BattleScene.syncSpriteFrame(this);
				}
			}
			// Kind 270 slides left 20 pixels per cycle whatever its state, and turns invisible
			// (state 0) once x is negative.
			if (this.kind == 270)
			{
				if (this.x >= 0)
				{
					this.x = this.x - 20;
				}
				else
					this.state = 0;
			}
			else if (this.kind == 277)
			{
				if (this.state == 2)
				{
					this.state = 0;
					BattleScene.effectActive = true;
				}
			}
			else if (this.kind == 279)
			{
				if (this.state == 2)
				{
					this.state = 0;
					BattleScene.effectActive = true;
				}
			}
			else if (this.kind == 280)
			{
				if (this.state == 2)
				{
					this.state = 0;
					BattleScene.actionDone = true;
				}
			}
			else if (this.kind == 291)
			{
				if (this.state == 2)
				{

					this.state = 0;
				}
			}
			else if (this.kind == 292)
			{
				if (this.state == 2)
				{
					// Slides left 60 pixels per cycle and stops drawing once x is at or below -10.
					if (this.x <= -10)
					{
						this.state = 0;
						BattleScene.syncSpriteFrame(this);

					}
					else
					{
						this.x -= 60;
					}

				}
			}
			else if (this.kind == 293)
			{
				if (this.state == 2)
				{

					// Phases 0 to 3 each drop the sprite 20 pixels, 80 in total, before state 12
					// runs one more cycle and resets phase and state to 0.
					if (this.phase <= 3)
					{
						this.y += 20;
						this.phase++;
					}

					else
					{
						this.state = 12;
						BattleScene.syncSpriteFrame(this);
					}
				}
				else if (this.state == 12)
				{
					this.phase = 0;
					this.state = 0;
					BattleScene.syncSpriteFrame(this);

				}
			}
			else if (this.kind == 295)
			{
				if (this.state == 2)
				{

				}
			}
			else if (this.kind == 296)
			{
				if (this.state == 2)
				{
					this.state = 0;
					BattleScene.syncSpriteFrame(this);
				}
			}
			if (this.kind == 350)
			{
				if (this.state == 2 || this.state == 8)
				{
					this.state = 0;
					BattleScene.effectActive = true;
				}
				else if (this.state == 7)
				{
					this.state = 0;
					BattleScene.syncSpriteFrame(this);
				}
			}
		}
	}
}
