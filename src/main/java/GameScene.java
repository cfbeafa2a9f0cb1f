/*
 * Runs the field part of the game as a state machine keyed by integer codes from 40 upward.
 * Handlers write a requested code into state; updateState calls the matching enter method once per
 * change and then copies the code into prevState. update, paint, onKey and onKeyReleased dispatch
 * on prevState, so a request made mid-frame takes effect only after the next updateState, and
 * codes below 40 are passed on to GameCanvas.nextState. Map walking, contacts and scripted effects
 * work on level.actors through visibleUnitIds, which refreshVisible rebuilds and sorts each frame,
 * and scripts reach this class through runAffair. Dialogs, the sms shop, the inn and save/load
 * share the static Army and UnitSlots tables.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene {

	/**
	 * The code whose handlers currently run. updateState sets it from state only after the enter
	 * method has returned, so enter methods still see the code being left here.
	 */
	public int prevState;

	/**
	 * The requested code. update and onKey forward any value below 40 to GameCanvas.nextState and
	 * then set state back to prevState, so field handlers can ask for global screens without
	 * leaving this machine on an unhandled code.
	 */
	public int state;

	/**
	 * The code that was active before prevState. Exits such as leaveTalk, onAsideKey and
	 * onMessageKey return to it, which lets one overlay serve the map (41), a cutscene (47) and
	 * battle (42) alike.
	 */
	public static int lastState;

	/**
	 * Destination held while a fade or load finishes. updateLoading applies it when
	 * GameCanvas.timer reaches -1, updateMain and updateMap apply it when the timer counts down to
	 * 1, and openService copies it straight into state.
	 */
	public int nextState;

	GameCanvas canvas = null;

	public GameMenuScreen menuPanel = null;

	public static LevelView level = null;

	TaskScheduler scheduler = null;

	BattleScene battleView = null;

	public static int entryPoint;

	public static byte levelId;

	public static byte stageId;

	/**
	 * Indices into level.actors of the actors near the camera, sorted by refreshVisible. stepLoad
	 * allocates it with room for actorCount plus the ten extra slots, so the map handlers must not
	 * run before loading reaches that step.
	 */
	private int[] visibleUnitIds;

	private int visibleCount;

	/**
	 * Held direction keys as direction codes 0 to 3, with the most recent at index 0 and -1 for an
	 * empty slot. movePlayer reads only index 0, so releasing the newest key falls back to the one
	 * held before it.
	 */
	public byte[] keyHistory;

	public int loadStep;

	/**
	 * Centering margin used when the map is narrower than the 176-pixel screen; offsetY does the
	 * same against 208. Both are zero when the map fills the screen.
	 */
	public int offsetX;

	public int offsetY;

	public int panelX;

	public int panelY;

	public int panelWidth;

	public int panelHeight;

	public int talkId;

	/**
	 * Scheduler cursor to resume after a talk. -1 means none, and leaveTalk calls
	 * TaskScheduler.advanceTo only for values 0 to 59.
	 */
	public int pendingIndex;

	public int boxX;

	public int boxY;

	public int boxWidth;

	public int boxHeight;

	/**
	 * Whether the typed-out text page is fully shown. The first confirm key only sets it; the
	 * second turns the page.
	 */
	public boolean pageComplete;

	public int stepIndex;

	/**
	 * Option list from GameData.optionsFor. Element 0 is the row count that enterTaskSelect uses
	 * for the list height and loop bound, and a value of 1 there means the NPC only offers talk.
	 */
	public int[] talkOptions;

	public int optionIndex;

	public int unusedAe;

	public int talkTarget;

	public short npcId;

	public int selectedOption;

	public int scrollAmount;

	/**
	 * Set to 1 when the talk target's kind is 101. In that mode the list has no leading talk row,
	 * so option ids are read one element further on.
	 */
	public byte talkMode;

	public int mapKind;

	/**
	 * Frames of screen shake left. While it is positive the handlers set shakeOffset to +2 or -2
	 * by tick parity, and drawScene adds that offset to the camera.
	 */
	public int shakeTimer;

	public int shakeOffset;

	/**
	 * Five toast slots, paired by index with toastTimers; a slot is free when its timer is zero.
	 * The arrays are static so showToast works without an instance, but they exist only after
	 * initLevel.
	 */
	private static String[] toastMessages;

	private static byte[] toastTimers;

	/**
	 * Lines shown one per confirm in state 55. messageCount is the number queued and messageStep
	 * the one on screen.
	 */
	private static String[] messageLines;

	private byte messageCount;

	private byte messageStep;

	public String messageText;

	/**
	 * Set by the action key and cleared at the end of each updateMain, after the actors have read
	 * it, so it acts for a single frame. isTriggerReady and handleContact use it for key-gated
	 * scripts.
	 */
	public static boolean actionPressed;

	public int overlayTimer;

	public int targetId;

	/**
	 * 1 for the normal map view and 2 for a solid backgroundColor screen, which drawTalk and
	 * drawMap paint instead of the map. Opcodes -40 and -19 toggle it.
	 */
	public byte screenMode;

	public int backgroundColor;

	/**
	 * Fade counter that update moves one step toward zero each frame. While it is non-zero,
	 * drawMap fades the scene toward backgroundColor.
	 */
	public int cueTimer;

	public static int dialogId;

	/**
	 * Scratch state for moveToward: the box fetched with getBox(51) and, in moveX and moveY, the
	 * step chosen on each axis, which the method reads back to decide its return value.
	 */
	private int[] moveBox;

	private int moveX;

	private int moveY;

	private int[] columnWidths;

	public static byte reservedFlag;

	public byte sceneKind;

	public Actor[] actors = null;

	public SceneObject sceneObject = null;

	/**
	 * When set, enterBattle does nothing, talks load their own frame image, and the sms shop
	 * paints over the battle view with most items disabled.
	 */
	public static boolean stageDone;

	private int[] imageIdList = null;

	boolean sleepDone = false;

	public byte enemyCount;

	public short[] enemyKinds;

	public short enemyKind;

	private int textX;

	private int textY;

	private int textWidth;

	private int textHeight;

	/**
	 * Countdown for the stage-name banner. updateBanner grows bannerHeight while the countdown is
	 * above 20 and shrinks it from 10 down.
	 */
	private short bannerTimer;

	private short bannerHeight;

	/**
	 * True while the inn prompt asks for confirmation. It is cleared when the player accepts or
	 * when money is short, which moves the inn to its result phase.
	 */
	private boolean waiting;

	/**
	 * Marks an active inn flow, so the sms shop and task select return to state 49 afterwards.
	 */
	private boolean sleepOpen;

	private int asideX;

	private int asideY;

	private int asideWidth;

	private int asideHeight;

	private String asideText;

	public byte dialogChoice;

	/**
	 * Choice rows for a state-48 question when dialogChoice is 2. Its length bounds choiceIndex
	 * and sets optionsY.
	 */
	private byte[] options;

	private byte questionId;

	private byte choiceIndex;

	private int optionsY;

	/**
	 * Player position read by loadGame. It is kept in static fields because no level is loaded yet
	 * when the save is read.
	 */
	public static int savedX;

	public static int savedY;

	/**
	 * Grace counter after spawning. While it is positive the player flickers in drawScene and
	 * handleOverlap skips encounters unless noEncounter is set; a new game starts it at 32.
	 */
	public static int blinkTimer;

	/**
	 * ImageCache index of the current speaker's portrait, or -1. It is released before a new
	 * speaker's portrait is acquired, so at most one is held.
	 */
	private int portraitImage = -1;

	/**
	 * Camera scroll target, clamped to the camera bounds by opcode -43. updateScroll walks the
	 * camera toward it at cameraSpeed, cameraDir gives the direction per axis (-1 for none), and
	 * focusIndex is the actor the camera follows afterwards.
	 */
	private int cameraTargetX;

	private int cameraTargetY;

	private byte[] cameraDir;

	private int cameraSpeed;

	private int focusIndex;

	/**
	 * Set when a quest option started a talk, so leaveTalk opens the quest page afterwards instead
	 * of only returning to lastState.
	 */
	public static boolean taskPending;

	public static int controlMode;

	public static boolean hardMode;

	public static boolean hideFrameDecor;

	public int loadIndex;

	private int loadTarget;

	public byte unusedAf;

	public Actor[] extraActors = null;

	public short[] altSlots = null;

	public int selectedSmsItem;

	public byte smsSelect;

	private byte smsPanelSel;

	public byte popupMode;

	/**
	 * Toggled by key 0 when settingsData[3] is 1. While it is set, encounters pay gold instead of
	 * starting a battle, and drawStatusLine shows the other hint string.
	 */
	private boolean noEncounter;

	public String[] popupLines = null;

	public byte popupCount;

	public byte popupIndex;

	/**
	 * Size of the sms shop frame; screenOffX and screenOffY center that frame on the 176 by 208
	 * display.
	 */
	public int screenWidth;

	public int screenHeight;

	public int screenOffX;

	public int screenOffY;

	private int visibleEnd;

	private int smsX;

	public int smsWidth;

	public int smsHeight;

	public GameScene(GameCanvas canvas) {
		Army.init();
		this.canvas = canvas;
		scheduler = new TaskScheduler(this);
		menuPanel = new GameMenuScreen(this);
		level = new LevelView();
		battleView = new BattleScene(this);
		enemyCount = 0;
		enemyKinds = new short[3];
		cameraDir = new byte[2];
		screenWidth = 176;
		screenHeight = 208;
		// Subtraction binds tighter than shift, so (176 - 176) >> 1 gives 0 and the frame fills
		// the display with both offsets zero.
		screenOffX = 176 - screenWidth >> 1;
		screenOffY = 208 - screenHeight >> 1;
	}

	public void initLevel() {
		// Resets everything for a fresh or loaded game. prevState -1 guarantees that the next
		// updateState sees a change, and state ends at 40 further down, so loading is entered
		// first.
		lastState = -1;
		prevState = -1;
		state = 41;
		keyHistory = new byte[4];
		for (int i = 3; i >= 0; i--) {
			keyHistory[i] = -1;
		}
		shakeTimer = 0;
		shakeOffset = 0;
		panelWidth = 144;
		panelHeight = 104;
		panelX = 176 - panelWidth >> 1;
		panelY = 208 - panelHeight >> 1;
		// The dialog box sits at the bottom of the screen: with lineHeight 16, boxHeight is 40 and
		// boxY is 168, so the box ends exactly at 208.
		boxX = 10;
		boxWidth = 156;
		boxY = 208 - ((GameCanvas.lineHeight << 1) + 8);
		boxHeight = (GameCanvas.lineHeight << 1) + 8;
		talkId = 0;
		pendingIndex = 0;
		stepIndex = 0;
		dialogChoice = 0;
		offsetX = 0;
		offsetY = 0;
		visibleUnitIds = null;
		visibleCount = 0;
		overlayTimer = 0;
		targetId = -1;
		loadStep = 0;
		toastMessages = new String[5];
		toastTimers = new byte[5];
		messageLines = new String[5];
		messageCount = 0;
		messageStep = 0;
		mapKind = 8;
		messageText = null;
		actionPressed = false;
		talkOptions = null;
		optionIndex = 0;
		unusedAe = 0;
		talkTarget = 0;
		npcId = 0;
		selectedOption = 0;
		scrollAmount = 0;
		// The panel size is assigned a second time, and these values are the ones that remain.
		// With lineHeight 16, panelHeight is 72 and panelY is (208 - 72) >> 1 = 68.
		panelWidth = 144;
		panelHeight = 104 - (GameCanvas.lineHeight << 1);
		panelX = 176 - panelWidth >> 1;
		panelY = 208 - panelHeight >> 1;
		dialogChoice = 0;
		waiting = true;
		sleepOpen = false;
		asideWidth = 144;
		asideHeight = 104;
		asideX = 176 - asideWidth >> 1;
		asideY = 208 - asideHeight >> 1;
		// level.init and UnitSlots.initUnitSlots reset the map and quest tables. levelId 16 is the
		// level stepLoad loads first, and entryPoint -1 marks a new game.
		level.init();
		UnitSlots.initUnitSlots();
		stageId = -1;
		levelId = 16;
		entryPoint = 0;
		if (GameCanvas.newGame) {
			entryPoint = -1;
		}
		stageDone = false;
		// This replaces the 41 set at the top. Loading has to run first because stepLoad allocates
		// visibleUnitIds, which every map handler reads.
		state = 40;
		sceneKind = 0;
		imageIdList = new int[3];
		// acquire returns a cache index and loadQueuedEntry loads that image. The drawing code
		// indexes ImageCache.images through these ids, so their order (two frames, then the quest
		// label) must stay as it is.
		imageIdList[0] = ImageCache.acquire("duihuakuang1");
		imageIdList[1] = ImageCache.acquire("duihuakuang2");
		imageIdList[2] = ImageCache.acquire("questlabel");
		for (int i = 0; i < imageIdList.length; i++) {
			GameCanvas.imageBank.loadQueuedEntry(imageIdList[i]);
		}
		bannerTimer = 40;
		bannerHeight = 0;
		blinkTimer = 0;
		// New games get a 32-frame grace blink; loaded games call Army.startGame instead.
		if (GameCanvas.newGame) {
			blinkTimer = 32;
		} else {
			Army.startGame();
		}
		menuPanel.reset();
		smsSelect = 0;
		smsPanelSel = 0;
		popupMode = 0;
		popupCount = 0;
		popupIndex = 0;
		popupLines = new String[8];
	}

	/**
	 * Returns straight to the map state, reacquires the three field images in the same order as
	 * initLevel, reloads the level data and restarts the default music.
	 */
	public void reloadLevel() {
		state = 41;
		imageIdList = new int[3];
		imageIdList[0] = ImageCache.acquire("duihuakuang1");
		imageIdList[1] = ImageCache.acquire("duihuakuang2");
		imageIdList[2] = ImageCache.acquire("questlabel");
		for (int i = 0; i < imageIdList.length; i++) {
			GameCanvas.imageBank.loadQueuedEntry(imageIdList[i]);
		}
		level.reload();
		playDefaultMusic();
	}

	/**
	 * Tears down the shared level and scheduler and nulls them, so any later field call that
	 * reaches them fails until a new scene builds them again.
	 */
	public void release() {
		Army.release();
		if (level != null) {
			level.dispose();
			level = null;
		}
		if (scheduler != null) {
			TaskScheduler.clear();
			scheduler = null;
		}
		if (menuPanel != null) {
			menuPanel.reset();
		}
	}

	public void updateState() {
		// During battle, battleView.enterNextState runs on every call, before the change check, so
		// battle sub-state transitions advance even without a field state change.
		if (state == 42) {
			battleView.enterNextState();
		}
		if (state == prevState) {
			return;
		}
		// Clearing held keys on every transition stops a direction held when a dialog opened from
		// moving the player once it closes.
		for (int i = 3; i >= 0; i--) {
			keyHistory[i] = -1;
		}
		// Codes without a case, such as 45 or 54, enter nothing, but prevState and lastState still
		// move on below.
		switch (state) {
		case 40:
			enterLoading();
			break;
		case 41:
			initMain();
			break;
		case 42:
			enterBattle();
			break;
		case 43:
			enterBlank();
			break;
		case 44:
			enterEnd();
			break;
		case 46:
			enterTalk();
			break;
		case 47:
			enterMap();
			break;
		case 48:
			enterNotice();
			break;
		case 49:
			enterTaskSelect();
			break;
		case 50:
			enterMenu();
			break;
		case 51:
			enterSleep();
			break;
		case 52:
			enterAside();
			break;
		case 53:
			enterScroll();
			break;
		case 55:
			enterMessage();
			break;
		case 56:
			enterLoadBattle();
			break;
		case 58:
			enterSmsShop();
			break;
		case 60:
			enterContinue();
			break;
		default:
			break;
		}
		// lastState must be read from prevState before prevState is overwritten; in the other
		// order lastState would equal the new code.
		lastState = prevState;
		prevState = state;
	}

	public void update() {
		// cueTimer approaches zero from either side by one per frame, so -7 reaches 0 after seven
		// updates.
		if (cueTimer > 0) {
			cueTimer--;
		} else if (cueTimer < 0) {
			cueTimer++;
		}
		// Dispatch uses prevState, so a handler that writes state keeps running this frame with
		// the old code. State 52 has a painter and key handler but no update.
		switch (prevState) {
		case 40:
			updateLoading();
			break;
		case 41:
			updateMain();
			break;
		case 42:
			updateBattle();
			break;
		case 43:
			updateBlank();
			break;
		case 44:
			updateEnd();
			break;
		case 46:
			updateTalk();
			break;
		case 47:
			updateMap();
			break;
		case 48:
			updateNotice();
			break;
		case 49:
			updateTaskSelect();
			break;
		case 50:
			updateMenu();
			break;
		case 51:
			updateSleep();
			break;
		case 53:
			updateScroll();
			break;
		case 55:
			updateMessage();
			break;
		case 56:
			updateLoadBattle();
			break;
		case 58:
			updateSmsShop();
			break;
		case 60:
			updateContinue();
			break;
		default:
			break;
		}
		// Codes below 40 belong to GameCanvas: they are forwarded and the field state is restored
		// so the next updateState sees no change.
		if (state < 40) {
			GameCanvas.nextState = state;
			state = prevState;
		}
	}

	public void paint(Graphics g) {
		switch (prevState) {
		case 40:
			drawLoading(g);
			break;
		case 41:
			drawMain(g);
			break;
		case 42:
			drawBattle(g);
			break;
		case 43:
			drawBlank(g);
			break;
		case 44:
			drawEnd(g);
			break;
		case 46:
			drawTalk(g);
			break;
		case 47:
			drawMap(g);
			break;
		case 48:
			drawNotice(g);
			break;
		case 49:
			drawTaskSelect(g);
			break;
		case 50:
			drawMenu(g);
			break;
		case 51:
			drawSleep(g);
			break;
		case 52:
			drawAside(g);
			break;
		case 53:
			drawScroll(g);
			break;
		case 55:
			drawMessage(g);
			break;
		case 56:
			drawLoadBattle(g);
			break;
		case 58:
			drawSmsShop(g);
			break;
		case 60:
			drawContinue(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the listed codes take key presses; states 40, 53 and 56 ignore input.
	 */
	public void onKey(int keyCode) {
		switch (prevState) {
		case 41:
			onMainKey(keyCode);
			break;
		case 42:
			onBattleKey(keyCode);
			break;
		case 43:
			onBlankKey(keyCode);
			break;
		case 44:
			onEndKey(keyCode);
			break;
		case 46:
			onTalkKey(keyCode);
			break;
		case 47:
			onMapKey(keyCode);
			break;
		case 48:
			onNoticeKey(keyCode);
			break;
		case 49:
			onTaskKey(keyCode);
			break;
		case 50:
			onMenuKey(keyCode);
			break;
		case 51:
			onSleepKey(keyCode);
			break;
		case 52:
			onAsideKey(keyCode);
			break;
		case 55:
			onMessageKey(keyCode);
			break;
		case 58:
			onSmsShopKey(keyCode);
			break;
		case 60:
			onContinueKey(keyCode);
			break;
		default:
			break;
		}
		// Same forwarding as in update, for requests made by key handlers.
		if (state < 40) {
			GameCanvas.nextState = state;
			state = prevState;
		}
	}

	/**
	 * Release events matter only where keys are held: the map, battle and the menu.
	 */
	public void onKeyReleased(int keyCode) {
		switch (prevState) {
		case 41:
			onMainRelease(keyCode);
			break;
		case 42:
			onBattleReleased(keyCode);
			break;
		case 50:
			onMenuReleased(keyCode);
			break;
		default:
			break;
		}
	}

	private void enterLoading() {
		// Timer 0 makes updateLoading call stepLoad from the first frame, and the banner is reset
		// so the stage name shows again after the load.
		GameCanvas.timer = 0;
		loadStep = 0;
		bannerTimer = 40;
		bannerHeight = 0;
	}

	/**
	 * Runs in three phases on GameCanvas.timer. A positive value counts down and waits, zero runs
	 * one loading step per frame, and a negative value counts up through the fade-in and switches
	 * to nextState at -1. From -7 that takes six updates.
	 */
	private void updateLoading() {
		canvas.setSoundMode((byte) 1);
		if (GameCanvas.timer > 0) {
			GameCanvas.timer--;
		} else if (GameCanvas.timer == 0) {
			// Every loading frame resets shake and the screen mode so the loading screen draws
			// plainly.
			shakeTimer = 0;
			shakeOffset = 0;
			screenMode = 1;
			backgroundColor = 0;
			cueTimer = 0;
			stepLoad();
		} else if (GameCanvas.timer < 0) {
			GameCanvas.timer++;
			if (GameCanvas.timer == -1) {
				state = nextState;
			}
		}
	}

	/**
	 * Spreads loading over frames so drawLoading can show progress. With stepTotal 4: step 0 loads
	 * the level file, steps 1 to 5 call buildStep 0 to 4, 6 allocates visibleUnitIds, 7 centers
	 * the camera, 8 refreshes quests and 9 picks the next state. The last step does not advance
	 * loadStep; it either changes state at once or sets the timer to -7, so stepLoad is not called
	 * again.
	 */
	private void stepLoad() {
		if (loadStep == 0) {
			// Pending scheduled tasks are dropped before the new level is built.
			TaskScheduler.remove();
			loadLevel();
			loadStep = 1;
		} else {
			if (loadStep <= level.stepTotal + 1) {
				level.buildStep(loadStep - 1);
				loadStep++;
				return;
			}
			if (loadStep == level.stepTotal + 2) {
				// The extra 10 entries match the extra actor slots after actorCount that
				// refreshVisible scans.
				visibleUnitIds = new int[level.actorCount + 10];
				loadStep++;
			} else if (loadStep == level.stepTotal + 3) {
				level.camera.reset();
				// The map's pixel width is mapW << tileShiftX. For example, 10 tiles with shift 4
				// give 160, so offsetX = (176 - 160) >> 1 = 8.
				if (level.mapW << level.tileShiftX < 176) {
					offsetX = 176 - (level.mapW << level.tileShiftX) >> 1;
				} else {
					offsetX = 0;
				}
				if (level.mapH << level.tileShiftY < 208) {
					offsetY = 208 - (level.mapH << level.tileShiftY) >> 1;
				} else {
					offsetY = 0;
				}
				loadStep++;
			} else if (loadStep == level.stepTotal + 4) {
				refreshQuests();
				loadStep++;
			} else if (loadStep == level.stepTotal + 5) {
				GameCanvas.newGame = false;
				// A pending scheduled script starts the level in cutscene state 47; otherwise the
				// level starts in map state 41.
				if (TaskScheduler.checkPending()) {
					nextState = 47;
				} else {
					nextState = 41;
				}
				// With screenMode 2 the switch happens at once with no fade; otherwise timer -7
				// runs the fade-in through updateLoading.
				if (screenMode == 2) {
					cueTimer = 0;
					state = nextState;
				} else {
					GameCanvas.timer = -7;
				}
				// stageId records the level now loaded; canEnterLevel and the inn price look it
				// up.
				stageId = levelId;
				refreshVisible();
				if (targetId == -1) {}
			}
		}
	}

	private void drawLoading(Graphics g) {
		if (GameCanvas.timer == 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			// Progress is drawn as loadStep out of stepTotal + 5, the index of the final load
			// step.
			Util.drawLoadingProgress(g, loadStep, level.stepTotal + 5);
		} else if (GameCanvas.timer < 0) {
			drawScene(g);
		}
	}

	public void initMain() {
		// The banner is as wide as the larger of the stage name and four thirds of the frame
		// image, plus four paddings. A 60-px name, a 48-px image and padding 2 give max(60, 64) +
		// 8 = 72, so textX = (176 - 72) / 2 = 52.
		textWidth = Math.max(GameCanvas.smallFont.stringWidth(GameData.stageName(levelId)),
				ImageCache.images[imageIdList[0]].getWidth() / 3 * 4) + (GameCanvas.padding << 2);
		textHeight = GameCanvas.lineHeight;
		textX = (176 - textWidth) / 2;
		textY = 41;
		GameCanvas.textPanel.setSize(textWidth, textHeight);
		GameCanvas.textPanel.setTextColor(16777215);
		GameCanvas.textPanel.setText(GameData.stageName(levelId));
	}

	private void updateMain() {
		canvas.setSoundMode((byte) 1);
		// A positive timer is a fade-out: the logic freezes and nextState is applied when the
		// timer reaches 1. A negative timer is a fade-in, which also freezes the logic.
		if (GameCanvas.timer > 0) {
			GameCanvas.timer--;
			if (GameCanvas.timer == 1) {
				state = nextState;
			}
			return;
		}
		if (GameCanvas.timer < 0) {
			GameCanvas.timer++;
			return;
		}
		if (shakeTimer > 0) {
			shakeTimer--;
			if (shakeTimer > 0) {
				// An even tick gives +2 and an odd tick gives 2 - 4 = -2, so the view jumps four
				// pixels every frame until the shake ends.
				shakeOffset = 2 - ((GameCanvas.tick & 1) << 2);
			} else {
				shakeOffset = 0;
			}
		}
		// The grace blink is frozen while no-encounter mode is on.
		if (blinkTimer > 0 && !noEncounter) {
			blinkTimer--;
		}
		// The order matters. Scripts tick before visibility is rebuilt, the player moves before
		// the NPCs so contacts see this frame's positions, and actionPressed is cleared only after
		// the contacts have read it.
		updateEvents();
		TaskScheduler.tick();
		refreshVisible();
		animateVisible();
		updatePlayer();
		updateActors();
		level.camera.update();
		actionPressed = false;
		updateHints();
		updateBanner();
	}

	public void drawMain(Graphics g) {
		// Skips painting once another state is requested this frame, unless
		// GameCanvas.previousState is -10.
		if (state != 41 && GameCanvas.previousState != -10) {
			return;
		}
		drawScene(g);
		g.setColor(4969718);
		if (overlayTimer > 0) {
			drawOverlay(g);
		}
		if (state == 41) {
			drawToasts(g);
		}
		if (GameCanvas.timer != 0) {
			Util.drawFade(g, 0, 0, 176, 208, 0, GameCanvas.timer);
		}
		if (bannerTimer > 0) {
			Util.drawBanner(g, imageIdList[0], textX, textY, textWidth, textHeight, bannerHeight);
			g.setClip(textX, textY, textWidth, bannerHeight);
			GameCanvas.textPanel.drawText(g, textX, textY + GameCanvas.textBaseline + 1, 17, -1, true);
		}
		if (state == 41) {
			// The soft key hints bob: (tick >> 1) % 3 - 1 cycles through -1, 0 and 1, changing
			// every two ticks, so their y is 207, 206 or 205.
			GameCanvas.paintSoftKey(g, 2, 174, 206 - ((GameCanvas.tick >> 1) % 3 - 1), (byte) 3);
			GameCanvas.paintSoftKey(g, 141, 2, 206 - ((GameCanvas.tick >> 1) % 3 - 1), (byte) 5);
		}
		drawStatusLine(g);
	}

	private void onMainKey(int key) {
		// Input is ignored once a transition has been requested in this frame.
		if (state != prevState) {
			return;
		}
		switch (key) {
		case 0:
			// Key 0 toggles no-encounter mode only when settingsData[3] is 1; otherwise it opens a
			// plain notice (state 48) carrying a message.
			if (GameCanvas.settingsData[3] == 1) {
				if (noEncounter) {
					blinkTimer = 0;
					noEncounter = false;
					break;
				}
				blinkTimer = 1;
				noEncounter = true;
				break;
			}
			messageText = "\u672a\u5f00\u542f\u4e0d\u9047\u654c\uff0c\u8bf7\u8fdb\u5165\u5546\u5e97\u5f00\u542f\u3002";
			dialogChoice = 0;
			state = 48;
			break;
		case 2:
			// Direction keys push onto keyHistory: entries shift one slot right, index 3 is
			// dropped and the new code goes to index 0. Keys 2, 4, 6 and 8 store codes 0, 3, 1 and
			// 2, which movePlayer turns into smaller y, smaller x, larger x and larger y.
			for (int j = 3; j > 0; j--) {
				keyHistory[j] = keyHistory[j - 1];
			}
			keyHistory[0] = 0;
			break;
		case 4:
			for (int j = 3; j > 0; j--) {
				keyHistory[j] = keyHistory[j - 1];
			}
			keyHistory[0] = 3;
			break;
		case 5:
			actionPressed = true;
			break;
		case 6:
			for (int j = 3; j > 0; j--) {
				keyHistory[j] = keyHistory[j - 1];
			}
			keyHistory[0] = 1;
			break;
		case 8:
			for (int j = 3; j > 0; j--) {
				keyHistory[j] = keyHistory[j - 1];
			}
			keyHistory[0] = 2;
			break;
		// Key 10 opens the main menu on its first page; key 11 opens the sms shop.
		case 10:
			menuPanel.selection = 0;
			menuPanel.page = 0;
			state = 50;
			menuPanel.open();
			break;
		case 11:
			state = 58;
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the released direction wherever it sits and closes the gap. With history [1, 0, -1,
	 * -1], releasing key 2 (code 0) finds slot 1 and leaves [1, -1, -1, -1], so the player keeps
	 * moving right. If the code is absent, slot stops at 4 and only index 3 is cleared.
	 */
	private void onMainRelease(int key) {
		int dir = -1;
		switch (key) {
		case 2:
			dir = 0;
			break;
		case 4:
			dir = 3;
			break;
		case 6:
			dir = 1;
			break;
		case 8:
			dir = 2;
			break;
		default:
			break;
		}
		if (dir != -1) {
			int slot;
			for (slot = 0; slot < 4 && keyHistory[slot] != dir; slot++) {}
			for (; slot < 3; slot++) {
				keyHistory[slot] = keyHistory[slot + 1];
			}
			keyHistory[3] = -1;
		}
	}

	private void enterBattle() {
		// Does nothing when stageDone is set. Otherwise it releases the field images and map data;
		// imageIdList becomes null, which drawTalk checks before painting.
		if (stageDone) {
			return;
		}
		if (imageIdList != null) {
			for (int i = 0; i < imageIdList.length; i++) {
				ImageCache.releaseIndex(imageIdList[i]);
				imageIdList[i] = -1;
			}
			ImageCache.unloadQueued();
			imageIdList = null;
		}
		level.releaseMap();
		battleView.enter();
		battleView.enterNextState();
	}

	private void updateBattle() {
		canvas.setSoundMode((byte) 1);
		battleView.stepBattle();
	}

	private void onBattleKey(int key) {
		battleView.onKey(key);
	}

	private void drawBattle(Graphics g) {
		battleView.paint(g);
	}

	private void onBattleReleased(int key) {
		battleView.onSubKey(key);
	}

	private void finishBattle() {
		battleView.closeState();
	}

	private void enterTalk() {
		// With stageDone, imageIdList holds only the second dialog frame, at index 0, because
		// enterBattle freed the field images. leaveTalk releases it again.
		if (stageDone) {
			imageIdList = new int[1];
			imageIdList[0] = ImageCache.acquire("duihuakuang2");
			for (int i = 0; i < imageIdList.length; i++) {
				GameCanvas.imageBank.loadQueuedEntry(imageIdList[i]);
			}
		}
		GameCanvas.textPanel.setFont(GameCanvas.smallFont);
		GameCanvas.textPanel.setSize(boxWidth - 8, boxHeight - 8);
		GameCanvas.textPanel.setTextColor(16777215);
		canvas.textPage = 0;
		stepIndex = 0;
		pageComplete = false;
		// Each talkScripts[talkId][step] entry holds the speaker id at index 0 and the text index
		// at index 1.
		GameCanvas.textPanel.setText(GameText.CACHED_TEXT[GameData.talkScripts[talkId][stepIndex][1]]);
		short speaker = GameData.talkScripts[talkId][stepIndex][0];
		// A portrait is loaded only for speakers that have one, and only when none is held
		// already.
		if (GameData.portraitIndex(speaker) != -1 && portraitImage == -1) {
			byte portrait = GameData.portraitIndex(speaker);
			portraitImage = ImageCache.acquire(GameTables.portraitNames[portrait]);
			GameCanvas.imageBank.loadQueuedEntry(portraitImage);
		}
		// Uses the same banner sizing as initMain but writes to infoPanel, because textPanel now
		// holds the dialog text.
		textWidth = Math.max(GameCanvas.smallFont.stringWidth(GameData.stageName(levelId)),
				ImageCache.images[imageIdList[0]].getWidth() / 3 * 4) + (GameCanvas.padding << 2);
		textHeight = GameCanvas.lineHeight;
		textX = (176 - textWidth) / 2;
		textY = 41;
		GameCanvas.infoPanel.setSize(textWidth, textHeight);
		GameCanvas.infoPanel.setTextColor(16777215);
		GameCanvas.infoPanel.setText(GameData.stageName(levelId));
		// Clears the player's flash and grace blink, so the player is drawn steadily behind the
		// talk.
		level.actors[level.playerIndex].flashTicks = 0;
		blinkTimer = 0;
	}

	private void updateTalk() {
		canvas.setSoundMode((byte) 1);
		if (shakeTimer > 0) {
			shakeTimer--;
			if (shakeTimer > 0) {
				shakeOffset = 2 - ((GameCanvas.tick & 1) << 2);
			} else {
				shakeOffset = 0;
			}
		}
		// Once the page index passes the last page, the next script line is loaded; after the
		// final line, leaveTalk runs. The old portrait is released before the new speaker's
		// portrait is acquired.
		if (canvas.textPage >= GameCanvas.textPanel.pageCount()) {
			if (stepIndex < GameData.talkScripts[talkId].length - 1) {
				stepIndex++;
				canvas.textPage = 0;
				GameCanvas.textPanel.setText(GameText.CACHED_TEXT[GameData.talkScripts[talkId][stepIndex][1]]);
				if (portraitImage > -1) {
					ImageCache.releaseIndex(portraitImage);
					ImageCache.unloadQueued();
					portraitImage = -1;
				}
				short speaker = GameData.talkScripts[talkId][stepIndex][0];
				if (GameData.portraitIndex(speaker) != -1 && portraitImage == -1) {
					byte portrait = GameData.portraitIndex(speaker);
					portraitImage = ImageCache.acquire(GameTables.portraitNames[portrait]);
					GameCanvas.imageBank.loadQueuedEntry(portraitImage);
				}
			} else {
				leaveTalk();
			}
		}
		// Hints keep running over the map but are skipped when the talk was opened from battle;
		// the banner keeps shrinking either way.
		if (lastState != 42) {
			updateHints();
		}
		if (battleView.lastTarget != -1) {
			battleView.lastTarget++;
		}
		updateBanner();
	}

	private void drawTalk(Graphics g) {
		if (imageIdList == null) {
			return;
		}
		// On a solid-color screen the text is drawn alone and centered, and pageComplete is forced
		// so a single confirm turns the page.
		if (cueTimer == 0 && screenMode == 2) {
			pageComplete = true;
			g.setClip(0, 0, 176, 208);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);
			GameCanvas.textPanel.setTextColor(16777215);
			if (canvas.textPage < GameCanvas.textPanel.pageCount()) {
				GameCanvas.textPanel.drawText(g, 176 - (boxWidth - 8) >> 1, 208 - boxHeight >> 1, 17,
						canvas.textPage, true);
			}
			return;
		}
		if (lastState == 42) {
			battleView.paint(g);
		} else {
			drawScene(g);
		}
		drawToasts(g);
		// The name tab is the name's width plus 8 px, at least 54 px. At exactly 54 the plain
		// frame image is drawn; wider names use a tiled frame. A 30-px name gives 54 and a 60-px
		// name gives 68.
		short nameWidth = (short) (GameCanvas.smallFont
				.stringWidth(GameText.CHARACTER_NAMES[GameData.talkScripts[talkId][stepIndex][0]]) + 8 > 54
						? GameCanvas.smallFont
								.stringWidth(GameText.CHARACTER_NAMES[GameData.talkScripts[talkId][stepIndex][0]]) + 8
						: 54);
		// Frame images come from the battle sprites when the talk was opened from battle, and from
		// the field dialog images otherwise.
		if (lastState == 42) {
			if (nameWidth != 54) {
				Util.drawTiledFrame(g, imageIdList[0], boxX, boxY - GameCanvas.lineHeight, nameWidth,
						GameCanvas.lineHeight);
			} else {
				g.drawImage(ImageCache.images[imageIdList[0]], boxX, boxY - GameCanvas.lineHeight, 20);
			}
		} else if (nameWidth != 54) {
			Util.drawTiledFrame(g, imageIdList[1], boxX, boxY - GameCanvas.lineHeight, nameWidth, GameCanvas.lineHeight);
		} else {
			g.drawImage(ImageCache.images[imageIdList[1]], boxX, boxY - GameCanvas.lineHeight, 20);
		}
		if (lastState == 42) {
			Util.drawTiledFrame(g, battleView.spriteIds[11], boxX, boxY - GameCanvas.lineHeight - 1 + 22, boxWidth,
					boxHeight);
		} else {
			Util.drawTiledFrame(g, imageIdList[0], boxX, boxY - GameCanvas.lineHeight - 1 + 22, boxWidth,
					boxHeight);
		}
		g.setClip(0, 0, 176, 208);
		if (portraitImage > -1 && ImageCache.images[portraitImage] != null) {
			// Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, so the portrait's bottom-right corner
			// sits at the box's right edge, level with the top of the name tab.
			g.drawImage(ImageCache.images[portraitImage], boxX + boxWidth, boxY - GameCanvas.lineHeight, 40);
		}
		if (canvas.textPage < GameCanvas.textPanel.pageCount()) {
			// drawTyping returns whether the page has finished typing, which feeds pageComplete
			// for onTalkKey.
			pageComplete = GameCanvas.textPanel.drawTyping(g, boxX + 4, boxY + 4, canvas.textPage, pageComplete);
		}
		g.setColor(16777215);
		g.setFont(GameCanvas.smallFont);
		// The name is centered in its tab at boxX + ((tabWidth - nameWidth) >> 1); a 30-px name in
		// a 54-px tab starts 12 px in. Anchor 20 is TOP | LEFT.
		if (nameWidth != 54) {
			g.drawString(GameText.CHARACTER_NAMES[GameData.talkScripts[talkId][stepIndex][0]],
					boxX + (nameWidth - GameCanvas.smallFont
							.stringWidth(GameText.CHARACTER_NAMES[GameData.talkScripts[talkId][stepIndex][0]]) >> 1),
					boxY - GameCanvas.lineHeight + (22 - GameCanvas.smallFont.getHeight() >> 1)
							+ GameCanvas.textBaseline,
					20);
		} else {
			g.drawString(GameText.CHARACTER_NAMES[GameData.talkScripts[talkId][stepIndex][0]],
					boxX + (54 - GameCanvas.smallFont
							.stringWidth(GameText.CHARACTER_NAMES[GameData.talkScripts[talkId][stepIndex][0]]) >> 1),
					boxY - GameCanvas.lineHeight + (22 - GameCanvas.smallFont.getHeight() >> 1)
							+ GameCanvas.textBaseline,
					20);
		}
		if (bannerTimer > 0 && !stageDone) {
			Util.drawBanner(g, imageIdList[0], textX, textY, textWidth, textHeight, bannerHeight);
			g.setClip(textX, textY, textWidth, bannerHeight);
			GameCanvas.infoPanel.drawText(g, textX, textY + GameCanvas.textBaseline, 17, -1, true);
		}
	}

	private void onTalkKey(int key) {
		// Both keys first finish the typing. After that, key 5 turns the page, and updateTalk
		// moves to the next line once past the last page, while key 10 ends the whole talk.
		switch (key) {
		case 5:
			if (!pageComplete) {
				pageComplete = true;
				break;
			}
			pageComplete = false;
			canvas.textPage++;
			break;
		case 10:
			if (!pageComplete) {
				pageComplete = true;
				break;
			}
			leaveTalk();
			break;
		default:
			break;
		}
	}

	private void leaveTalk() {
		if (portraitImage > -1) {
			ImageCache.releaseIndex(portraitImage);
			portraitImage = -1;
		}
		if (stageDone && imageIdList != null) {
			for (int i = 0; i < imageIdList.length; i++) {
				ImageCache.releaseIndex(imageIdList[i]);
				imageIdList[i] = -1;
			}
			imageIdList = null;
		}
		ImageCache.unloadQueued();
		// For a talk started from a quest option, the scheduler resumes, the options are reread,
		// and if the NPC has more than a talk row and the selected id is a quest below 19, menu
		// page 12 opens on that quest.
		if (taskPending) {
			if (pendingIndex > -1 && pendingIndex < 60) {
				TaskScheduler.advanceTo(pendingIndex);
			}
			talkOptions = GameData.optionsFor(stageId, npcId);
			if (talkOptions[0] != 1 && talkOptions[optionIndex] >= 0 && talkOptions[optionIndex] < 19) {
				selectedOption = talkOptions[optionIndex];
				taskPending = false;
				menuPanel.scrollStart = 0;
				menuPanel.questId = (short) selectedOption;
				state = 50;
				menuPanel.page = 12;
				menuPanel.open();
			} else {
				state = 41;
			}
		} else if (lastState != 47 && lastState != 41 && lastState != 42) {
			if (lastState == 49) {
				if (optionIndex == 0) {
					state = 41;
				} else if (UnitSlots.quests[selectedOption].state == UnitSlots.STATE_OPEN) {
					state = 41;
					state = 50;
				} else if (UnitSlots.quests[selectedOption].state == UnitSlots.STATE_DONE) {
					if (UnitSlots.quests[selectedOption].slotTimer == 0) {
						state = 41;
						finishQuest(selectedOption, -1);
					} else {
						state = 41;
						state = 50;
					}
				}
			}
		} else {
			// Talks opened from the map, a cutscene or battle resume the scheduler and return to
			// where they came from.
			if (pendingIndex > -1 && pendingIndex < 60) {
				TaskScheduler.advanceTo(pendingIndex);
			}
			state = lastState;
		}
	}

	private void enterMap() {
		textWidth = Math.max(GameCanvas.smallFont.stringWidth(GameData.stageName(levelId)),
				ImageCache.images[imageIdList[0]].getWidth() / 3 * 4) + (GameCanvas.padding << 2);
		textHeight = GameCanvas.lineHeight;
		textX = (176 - textWidth) / 2;
		textY = 41;
		GameCanvas.textPanel.setSize(textWidth, textHeight);
		GameCanvas.textPanel.setTextColor(16777215);
		GameCanvas.textPanel.setText(GameData.stageName(levelId));
		// The ten extra slots after actorCount are set to action 0 as the cutscene starts.
		for (int i = level.actorCount; i < level.actorCount + 10; i++) {
			setAction(i, (byte) 0);
		}
	}

	private void updateMap() {
		canvas.setSoundMode((byte) 1);
		if (GameCanvas.timer > 0) {
			GameCanvas.timer--;
			if (GameCanvas.timer == 1) {
				state = nextState;
			}
			return;
		}
		if (GameCanvas.timer < 0) {
			GameCanvas.timer++;
			return;
		}
		if (shakeTimer > 0) {
			shakeTimer--;
			if (shakeTimer > 0) {
				shakeOffset = 2 - ((GameCanvas.tick & 1) << 2);
			} else {
				shakeOffset = 0;
			}
		}
		TaskScheduler.tick();
		refreshVisible();
		animateVisible();
		// Drives scripted walking. Each visible actor with action 3 and a path point walks toward
		// it; when moveToward reports arrival or a block, the point's trigger fires if it is ready
		// for contact kind 1, and the actor moves on to the point's nextGroup. A nextGroup of -1
		// ends the path and idles the actor.
		for (int i = visibleCount - 1; i >= 0; i--) {
			int idx = visibleUnitIds[i];
			if (level.actors[idx].action == 3 && level.actors[idx].lastIndex > -1
					&& !moveToward(idx, level.pathPoints[level.actors[idx].lastIndex].x,
							level.pathPoints[level.actors[idx].lastIndex].y, level.actors[idx].speed)) {
				if (isTriggerReady(level.pathPoints[level.actors[idx].lastIndex].trigger, 1)) {
					runAffair(level.pathPoints[level.actors[idx].lastIndex],
							resolveTarget(level.pathPoints[level.actors[idx].lastIndex], idx, -1), -1);
				}
				level.actors[idx].lastIndex = level.pathPoints[level.actors[idx].lastIndex].nextGroup;
				if (level.actors[idx].lastIndex == -1 && level.actors[idx].action == 3) {
					setAction(idx, (byte) 2);
				}
			}
		}
		level.camera.update();
		updateHints();
		updateBanner();
	}

	private void drawMap(Graphics g) {
		// On a solid screen only actors of kind 190 are drawn over the fill.
		if (cueTimer == 0 && screenMode == 2) {
			g.setClip(0, 0, 176, 208);
			g.setColor(backgroundColor);
			g.fillRect(0, 0, 176, 208);
			for (int i = visibleCount - 1; i >= 0; i--) {
				int idx = visibleUnitIds[i];
				if (level.actors[idx].kind == 190) {
					level.actors[idx].paint(g, level.camera.x + shakeOffset,
							level.camera.y + (shakeOffset >> 1));
				}
			}
			return;
		}
		drawScene(g);
		g.setClip(0, 0, 176, 208);
		drawToasts(g);
		// cueTimer fades toward backgroundColor and the global timer fades toward black, and both
		// can be active at once.
		if (cueTimer != 0) {
			Util.drawFade(g, 0, 0, 176, 208, backgroundColor, cueTimer);
		}
		if (GameCanvas.timer != 0) {
			Util.drawFade(g, 0, 0, 176, 208, 0, GameCanvas.timer);
		}
		if (bannerTimer > 0) {
			Util.drawBanner(g, imageIdList[0], textX, textY, textWidth, textHeight, bannerHeight);
			g.setClip(textX, textY, textWidth, bannerHeight);
			GameCanvas.textPanel.drawText(g, textX, textY + GameCanvas.textBaseline, 17, -1, true);
		}
	}

	/**
	 * Keys are ignored in state 47; the cutscene advances only through the scheduler.
	 */
	private void onMapKey(int key) {}

	private void enterNotice() {
		canvas.textPage = 0;
		// Text wraps inside the panel with 8-px margins on each side.
		GameCanvas.textPanel.setSize(panelWidth - 16, panelHeight - 16);
		GameCanvas.textPanel.setFont(GameCanvas.smallFont);
		GameCanvas.textPanel.setText(messageText);
		GameCanvas.textPanel.setTextColor(16777215);
		choiceIndex = 0;
		// Choice rows sit at the bottom of the panel: with 2 options and lineHeight 16 they start
		// 32 px above panelY + panelHeight.
		if (options != null) {
			optionsY = panelY + panelHeight - GameCanvas.lineHeight * options.length;
		}
		// countdown 0 means no popup is showing.
		GameCanvas.countdown = 0;
	}

	private void updateNotice() {
		canvas.setSoundMode((byte) 1);
		animateVisible();
	}

	private void drawNotice(Graphics g) {
		if (canvas.textPage >= GameCanvas.textPanel.pageCount()) {
			return;
		}
		if (lastState == 42) {
			battleView.paint(g);
		} else {
			drawScene(g);
		}
		if (lastState == 42) {
			Util.drawTiledFrame(g, battleView.spriteIds[11], panelX, panelY - GameCanvas.lineHeight, panelWidth,
					panelHeight + (GameCanvas.lineHeight << 1));
		} else {
			Util.drawTiledFrame(g, imageIdList[0], panelX, panelY - GameCanvas.lineHeight, panelWidth,
					panelHeight + (GameCanvas.lineHeight << 1));
		}
		g.setFont(GameCanvas.smallFont);
		// The header of a multi-page notice: the right arrow sits 12 px inside the panel's right
		// edge, the page counter is right-aligned 4 px to its left (anchor 24 is TOP | RIGHT), and
		// the left arrow sits another counter width plus 8 px further left.
		if (GameCanvas.textPanel.pageCount() > 1) {
			int rightArrowX = panelX + panelWidth - 8 - 4;
			int pageRight = rightArrowX - 4;
			int leftArrowX = pageRight - GameCanvas.smallFont.stringWidth(new StringBuffer()
					.append(canvas.textPage + 1).append(" / ").append(GameCanvas.textPanel.pageCount()).toString())
					- 4 - 4;
			int arrowY = panelY - GameCanvas.lineHeight + (GameCanvas.lineHeight - 8 >> 1);
			Util.drawArrowButton(g, leftArrowX, arrowY, 4, 8, 3, 15981980, 15981980);
			Util.drawArrowButton(g, rightArrowX, arrowY, 4, 8, 1, 15981980, 15981980);
			g.setColor(16777215);
			g.drawString(new StringBuffer().append(canvas.textPage + 1).append(" / ")
					.append(GameCanvas.textPanel.pageCount()).toString(), pageRight,
					panelY - GameCanvas.lineHeight + GameCanvas.textBaseline, 24);
		}
		// Mode 2 draws the whole text with a highlight bar over choiceIndex's row; the other modes
		// draw one page.
		if (dialogChoice == 2) {
			GameCanvas.textPanel.drawText(g, panelX + 8, panelY + 8, 17, -1, true);
			if (options != null) {
				g.setColor(14443264);
				g.fillRect(panelX + 4, optionsY + GameCanvas.lineHeight * choiceIndex, panelWidth - 8,
						GameCanvas.lineHeight);
				g.setColor(16777215);
			}
		} else {
			GameCanvas.textPanel.drawPage(g, panelX + 8, panelY + 8, canvas.textPage);
		}
		// Mode 1 shows two answer labels at the panel bottom on the last page; modes 0 and 2 show
		// the soft key instead.
		if (dialogChoice == 1) {
			if (canvas.textPage == GameCanvas.textPanel.pageCount() - 1) {
				g.setColor(16777215);
				g.drawString("\u662f", panelX + 8, panelY + panelHeight + GameCanvas.textBaseline - 4, 20);
				g.drawString("\u5426", panelX + panelWidth - 8, panelY + panelHeight + GameCanvas.textBaseline - 4,
						24);
			}
		} else if ((dialogChoice == 0 || dialogChoice == 2)
				&& canvas.textPage == GameCanvas.textPanel.pageCount() - 1) {
			GameCanvas.paintSoftKey(g, panelX + 4, panelX + panelWidth - 4,
					panelY + panelHeight + GameCanvas.lineHeight - 4, (byte) 1);
		}
		// countdown 1 paints the popup that a refused purchase opens.
		if (GameCanvas.countdown == 1) {
			g.setClip(0, 0, 176, 208);
			menuPanel.paintPopup(g, true, false);
		}
		drawToasts(g);
	}

	private void onNoticeKey(int key) {
		switch (key) {
		case 2:
			// Up and down move the choice only in mode 2, left and right page through the text,
			// and all of them are blocked while a popup shows.
			if (GameCanvas.countdown == 0 && dialogChoice == 2 && choiceIndex > 0) {
				choiceIndex--;
			}
			break;
		case 4:
			if (GameCanvas.countdown == 0 && canvas.textPage > 0) {
				canvas.textPage--;
			}
			break;
		case 5:
		case 10:
			// Confirm in mode 2 lets questionId and choiceIndex pick an action, then runs
			// refreshQuests and closes the notice. In the other modes it closes the notice only
			// from the last page.
			if (GameCanvas.countdown == 0) {
				if (dialogChoice == 2) {
					switch (questionId) {
					case 0:
						switch (choiceIndex) {
						case 0:
							// Question 0 at stage 25 costs 1000 money. With less, a popup opens
							// and the notice stays open, and the next confirm closes it through
							// the popup path below.
							if (stageId == 25) {
								if (Army.money < 1000) {
									GameCanvas.countdown = 1;
									menuPanel.openPopup(130, GameCanvas.lineHeight << 1, (byte) 0);
									menuPanel.setPopupText("\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1");
									return;
								}
								Army.money -= 1000;
								if (UnitSlots.canTake(menuPanel.questId)) {
									acceptQuest(menuPanel.questId);
								}
								TaskScheduler.runScript(101);
							}
							break;
						case 1:
							if (stageId == 25) {
								UnitSlots.quests[24].state = UnitSlots.STATE_FINISHED;
							}
							break;
						default:
							break;
						}
						break;
					case 1:
						switch (choiceIndex) {
						case 0:
							// Question 1 at stage 31 offers the next quest of a chain: after quest
							// 42 is finished it tries 49, 48 and 47 in that order, after quest 34
							// it tries 41, 40 and 39, and otherwise it uses menuPanel.questId.
							if (stageId == 31) {
								if (UnitSlots.quests[42].state == UnitSlots.STATE_FINISHED) {
									if (UnitSlots.canTake(49)) {
										acceptQuest(49);
									} else if (UnitSlots.canTake(48)) {
										acceptQuest(48);
									} else if (UnitSlots.canTake(47)) {
										acceptQuest(47);
									}
								} else if (UnitSlots.quests[34].state == UnitSlots.STATE_FINISHED) {
									if (UnitSlots.canTake(41)) {
										acceptQuest(41);
									} else if (UnitSlots.canTake(40)) {
										acceptQuest(40);
									} else if (UnitSlots.canTake(39)) {
										acceptQuest(39);
									}
								} else if (UnitSlots.canTake(menuPanel.questId)) {
									acceptQuest(menuPanel.questId);
									TaskScheduler.runScript(101);
								}
							}
							break;
						case 1:
							// Declining at stage 31 marks one quest of the same chain finished,
							// chosen by which earlier link is already done.
							if (stageId == 31) {
								if (UnitSlots.quests[42].state == UnitSlots.STATE_FINISHED) {
									if (UnitSlots.quests[47].state == UnitSlots.STATE_DONE) {
										UnitSlots.quests[48].state = UnitSlots.STATE_FINISHED;
									} else if (UnitSlots.quests[48].state == UnitSlots.STATE_DONE) {
										UnitSlots.quests[49].state = UnitSlots.STATE_FINISHED;
									} else {
										UnitSlots.quests[47].state = UnitSlots.STATE_FINISHED;
									}
								} else if (UnitSlots.quests[34].state == UnitSlots.STATE_FINISHED) {
									if (UnitSlots.quests[40].state == UnitSlots.STATE_DONE) {
										UnitSlots.quests[41].state = UnitSlots.STATE_FINISHED;
									} else if (UnitSlots.quests[39].state == UnitSlots.STATE_DONE) {
										UnitSlots.quests[40].state = UnitSlots.STATE_FINISHED;
									} else {
										UnitSlots.quests[39].state = UnitSlots.STATE_FINISHED;
									}
								} else {
									UnitSlots.quests[25].state = UnitSlots.STATE_FINISHED;
								}
							}
							break;
						default:
							break;
						}
						break;
					case 2:
						switch (choiceIndex) {
						case 0:
							if (UnitSlots.canTake(menuPanel.questId)) {
								finishQuest(menuPanel.questId, -1);
								TaskScheduler.runScript(113);
							}
							break;
						case 1:
							UnitSlots.quests[26].state = UnitSlots.STATE_FINISHED;
							UnitSlots.quests[27].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 3:
						switch (choiceIndex) {
						case 0:
							if (UnitSlots.canTake(menuPanel.questId)) {
								acceptQuest(menuPanel.questId);
								TaskScheduler.runScript(115);
							}
							break;
						case 1:
							UnitSlots.quests[27].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 4:
						switch (choiceIndex) {
						case 0:
							TaskScheduler.runScript(110);
							break;
						case 1:
							UnitSlots.quests[27].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 5:
						switch (choiceIndex) {
						case 0:
							if (UnitSlots.canTake(42)) {
								TaskScheduler.runScript(181);
								acceptQuest(42);
								break;
							}
							TaskScheduler.runScript(161);
							acceptQuest(34);
							break;
						case 1:
							if (UnitSlots.quests[41].state == UnitSlots.STATE_FINISHED) {
								UnitSlots.quests[42].state = UnitSlots.STATE_FINISHED;
								break;
							}
							UnitSlots.quests[34].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 6:
						switch (choiceIndex) {
						case 1:
							TaskScheduler.runScript(163);
							UnitSlots.quests[35].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 7:
						switch (choiceIndex) {
						case 0:
							TaskScheduler.runScript(101);
							UnitSlots.quests[36].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 8:
						switch (choiceIndex) {
						case 0:
							TaskScheduler.runScript(104);
							UnitSlots.quests[37].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 9:
						switch (choiceIndex) {
						case 2:
							TaskScheduler.runScript(107);
							UnitSlots.quests[38].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 10:
						switch (choiceIndex) {
						case 1:
							TaskScheduler.runScript(183);
							UnitSlots.quests[43].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 11:
						switch (choiceIndex) {
						case 0:
							TaskScheduler.runScript(101);
							UnitSlots.quests[44].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 12:
						switch (choiceIndex) {
						case 1:
							TaskScheduler.runScript(104);
							UnitSlots.quests[45].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					case 13:
						switch (choiceIndex) {
						case 1:
							TaskScheduler.runScript(107);
							UnitSlots.quests[46].state = UnitSlots.STATE_FINISHED;
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					refreshQuests();
					// After a question the notice returns to battle if it was opened there, to the
					// cutscene if it came from 47, and to the map otherwise.
					if (lastState == 42) {
						state = lastState;
						break;
					}
					if (lastState == 47) {
						state = 47;
						break;
					}
					state = 41;
					break;
				}
				if (canvas.textPage == GameCanvas.textPanel.pageCount() - 1) {
					if (lastState == 42) {
						state = lastState;
						break;
					}
					if (lastState == 47) {
						state = 47;
						break;
					}
					state = 41;
				}
				break;
			}
			// Reached when confirm is pressed while a popup shows. The notice closes altogether,
			// and enterNotice clears countdown the next time a notice opens.
			if (lastState == 42) {
				state = lastState;
				break;
			}
			if (lastState == 47) {
				state = 47;
				break;
			}
			state = 41;
			break;
		case 6:
			if (GameCanvas.countdown == 0 && canvas.textPage + 1 < GameCanvas.textPanel.pageCount()) {
				canvas.textPage++;
			}
			break;
		case 8:
			if (GameCanvas.countdown == 0 && dialogChoice == 2 && options != null
					&& choiceIndex < options.length - 1) {
				choiceIndex++;
			}
			break;
		case 11:
			// Key 11 closes a plain notice and sends a mode-1 notice back to its first page.
			if (GameCanvas.countdown == 0) {
				if (dialogChoice == 0) {
					if (lastState == 47) {
						state = 47;
					} else {
						state = 41;
					}
				} else if (dialogChoice == 1) {
					canvas.textPage = 0;
				}
			}
			if (canvas.textPage == GameCanvas.textPanel.pageCount() - 1) {}
			break;
		default:
			break;
		}
	}

	private void enterTaskSelect() {
		System.out.println("-----------InitTaskSelect------------");
		// prevState still holds the code being left here. Returning from the menu (50) rereads the
		// options but keeps the highlighted row; any other entry starts the highlight at 0.
		if (prevState == 50) {
			talkOptions = GameData.optionsFor(stageId, npcId);
		} else {
			optionIndex = 0;
		}
		String[] labels = new String[1];
		columnWidths = new int[1];
		columnWidths[0] = 120 - (GameCanvas.padding << 1);
		GameCanvas.itemList.setup(120, talkOptions[0] * GameCanvas.lineHeight, GameCanvas.smallFont, columnWidths[0],
				GameCanvas.lineHeight, 0, columnWidths);
		// For kind 101 no talk row is added, and selectedOption comes from the following element.
		if (level.actors[talkTarget].kind == 101) {
			talkMode = 1;
			selectedOption = talkOptions[optionIndex + 1];
		} else {
			talkMode = 0;
			selectedOption = -1;
			labels[0] = "\u5bf9\u8bdd";
			GameCanvas.itemList.addItem(0, labels);
		}
		if (talkMode == 0) {
			selectedOption = talkOptions[optionIndex];
		}
		// Rows 1 to talkOptions[0] - 1 take their labels from SHOP_MENU_OPTIONS at index id - 19.
		// A suffix marks quests that are taken and completable, or already done.
		for (int i = 1; i < talkOptions[0]; i++) {
			labels[0] = GameText.SHOP_MENU_OPTIONS[talkOptions[i] - 19];
			if (UnitSlots.quests[talkOptions[i]].state == UnitSlots.STATE_TAKEN && UnitSlots.canComplete(talkOptions[i])
					|| UnitSlots.quests[talkOptions[i]].state == UnitSlots.STATE_DONE) {
				labels[0] = new StringBuffer().append(labels[0]).append("(\u5b8c\u6210)").toString();
			}
			GameCanvas.itemList.addItem(i, labels);
		}
	}

	private void updateTaskSelect() {
		canvas.setSoundMode((byte) 1);
		if (GameCanvas.timer < 0) {
			GameCanvas.timer++;
		}
		animateVisible();
	}

	private void drawTaskSelect(Graphics g) {
		int top = 48;
		int height = 20 + GameCanvas.lineHeight * GameCanvas.itemList.itemCount;
		int width = 120;
		drawScene(g);
		// When previousState is -8, it is changed to -7 and only the scene is drawn this frame;
		// onTaskKey ignores keys while it is -8.
		if (GameCanvas.previousState == -8) {
			GameCanvas.previousState = -7;
			return;
		}
		int left;
		// 144 > 20 + viewWidth holds for any view narrower than 124, which gives a left edge of
		// 16; wider views are centered within 156.
		if (144 > 20 + GameCanvas.itemList.viewWidth) {
			left = 16;
		} else {
			left = 156 - GameCanvas.itemList.viewWidth >> 1;
		}
		g.setClip(0, 0, 176, 208);
		g.setFont(GameCanvas.smallFont);
		Util.drawPanel(g, left, top, width, height, 1, 2);
		// Rows start 10 px below the panel top. The highlight bar sits 2 px inside its row and is
		// 4 px shorter than the line height.
		int rowTop = top + 10;
		Util.drawTwoToneBox(g, left + 2, rowTop + 2 + GameCanvas.lineHeight * optionIndex, width - 4,
				GameCanvas.lineHeight - 4, 14443264, 14443264, 1, 2);
		g.setColor(16777215);
		for (int row = 0; row < GameCanvas.itemList.itemCount; row++) {
			boolean selected;
			if (row == optionIndex) {
				selected = true;
			} else {
				selected = false;
			}
			TextList.drawText(g, GameCanvas.itemList.items[row].textSlots[0], left + GameCanvas.padding,
					rowTop + GameCanvas.lineHeight * row + GameCanvas.textBaseline, columnWidths[0],
					GameCanvas.lineHeight, 17, selected);
		}
		GameCanvas.paintSoftKey(g, 2, 174, 206, (byte) 2);
		drawToasts(g);
	}

	private void onTaskKey(int key) {
		if (GameCanvas.previousState == -8) {
			return;
		}
		if (GameCanvas.timer != 0) {
			return;
		}
		switch (key) {
		case 2:
			// Up wraps around: adding count - 1 modulo count steps back one row, so with 3 rows
			// index 0 becomes 2. In mode 0, row 0 is the talk row and carries no option id.
			optionIndex = (optionIndex + (GameCanvas.itemList.itemCount - 1)) % GameCanvas.itemList.itemCount;
			if (talkMode == 0) {
				if (optionIndex > 0) {
					selectedOption = talkOptions[optionIndex];
					break;
				}
				selectedOption = -1;
				break;
			}
			if (talkMode == 1) {
				selectedOption = talkOptions[optionIndex + 1];
			}
			break;
		case 5:
			// Confirm on the talk row starts the NPC's talk. Ids of 19 and above are services and
			// go to openService.
			if (talkMode == 0 && optionIndex == 0) {
				talkId = GameData.buildingCode(stageId, npcId);
				if (talkId > -1) {
					pendingIndex = -1;
					state = 46;
					taskPending = false;
				}
				break;
			}
			if (selectedOption >= 19) {
				openService(selectedOption);
				break;
			}
			if (selectedOption == 20 && UnitSlots.quests[UnitSlots.quests[selectedOption].prerequisite].state != UnitSlots.STATE_NONE) {
				finishQuest(UnitSlots.quests[selectedOption].prerequisite, -1);
			}
			// Quests that are taken and completable, or already done, are finished here, except
			// 25, 41 and 49, which the notice questions also set. taskPending then tells leaveTalk
			// to open the quest page after the NPC's talk.
			if (UnitSlots.quests[selectedOption].state != UnitSlots.STATE_NONE
					&& (UnitSlots.quests[selectedOption].state == UnitSlots.STATE_TAKEN && UnitSlots.canComplete(selectedOption)
							|| UnitSlots.quests[selectedOption].state == UnitSlots.STATE_DONE)
					&& selectedOption != 25 && selectedOption != 41 && selectedOption != 49) {
				finishQuest(selectedOption, -1);
			}
			taskPending = true;
			talkId = GameData.buildingCode(stageId, npcId);
			if (talkId > -1) {
				pendingIndex = -1;
				state = 46;
				break;
			}
			state = 41;
			break;
		case 8:
			optionIndex = (optionIndex + 1) % GameCanvas.itemList.itemCount;
			if (talkMode == 0) {
				if (optionIndex > 0) {
					selectedOption = talkOptions[optionIndex];
					break;
				}
				selectedOption = -1;
				break;
			}
			if (talkMode == 1) {
				selectedOption = talkOptions[optionIndex + 1];
			}
			break;
		case 11:
			// Cancel closes the inn flow if it is open and returns to the map.
			if (sleepOpen) {
				sleepOpen = false;
			}
			state = 41;
			break;
		default:
			break;
		}
	}

	private void enterMenu() {
		menuPanel.prepare();
	}

	private void updateMenu() {
		canvas.setSoundMode((byte) 1);
		// Menu exits fade out: a negative timer counts up and returns to lastState at -1. The menu
		// updates only while the timer is 0.
		if (GameCanvas.timer > 0) {
			GameCanvas.timer--;
		} else if (GameCanvas.timer < 0) {
			GameCanvas.timer++;
			if (GameCanvas.timer == -1) {
				state = lastState;
			}
		} else {
			menuPanel.update();
		}
	}

	public void drawMenu(Graphics g) {
		// The menu draws only at timer 0; during a fade the scene shows under the fade instead.
		if (GameCanvas.timer == 0) {
			menuPanel.paint(g);
		} else {
			drawScene(g);
			if (GameCanvas.timer != 0) {
				Util.drawFade(g, 0, 0, 176, 208, 0, GameCanvas.timer);
			}
		}
	}

	private void onMenuKey(int key) {
		menuPanel.onKey(key);
	}

	private void onMenuReleased(int key) {
		menuPanel.onKeyReleased(key);
	}

	private void enterScroll() {
		// Directions use the movement codes: 3 when the camera must go toward smaller x, 1 for
		// larger x, 0 for smaller y, 2 for larger y, and -1 when the axis is already aligned.
		for (int i = 0; i < cameraDir.length; i++) {
			cameraDir[i] = -1;
		}
		int x = level.camera.x;
		int y = level.camera.y;
		if (x > cameraTargetX) {
			cameraDir[0] = 3;
		} else if (x < cameraTargetX) {
			cameraDir[0] = 1;
		}
		if (y > cameraTargetY) {
			cameraDir[1] = 0;
		} else if (y < cameraTargetY) {
			cameraDir[1] = 2;
		}
		cameraSpeed = 4;
	}

	private void drawScroll(Graphics g) {
		drawScene(g);
	}

	private void updateScroll() {
		// doneX and doneY are locals reset every frame, so x is tested each frame and y moves only
		// on frames where x is already at its target. Camera x going from 100 to 110 at speed 4
		// passes 104 and 108, then clamps to 110, and y starts moving in that same frame.
		boolean doneX = false;
		boolean doneY = false;
		if (!doneX) {
			if (cameraDir[0] == 1) {
				level.camera.x += cameraSpeed;
				if (level.camera.x >= cameraTargetX) {
					level.camera.x = cameraTargetX;
					doneX = true;
				}
			} else if (cameraDir[0] == 3) {
				level.camera.x -= cameraSpeed;
				if (level.camera.x <= cameraTargetX) {
					level.camera.x = cameraTargetX;
					doneX = true;
				}
			} else {
				doneX = true;
			}
		}
		if (doneX && !doneY) {
			if (cameraDir[1] == 0) {
				level.camera.y -= cameraSpeed;
				if (level.camera.y <= cameraTargetY) {
					level.camera.y = cameraTargetY;
					doneY = true;
				}
			} else if (cameraDir[1] == 2) {
				level.camera.y += cameraSpeed;
				if (level.camera.y >= cameraTargetY) {
					level.camera.y = cameraTargetY;
					doneY = true;
				}
			} else {
				doneY = true;
			}
		}
		// Once both axes arrive, the cutscene resumes with the camera following focusIndex.
		if (doneX && doneY) {
			state = 47;
			level.camera.follow(focusIndex);
			level.camera.update();
		}
		refreshVisible();
		animateVisible();
	}

	private void enterSleep() {
		GameCanvas.textPanel.setSize(156, 168);
		GameCanvas.textPanel.setTextColor(16777215);
		// With too little money the result shows at once (waiting false, sleepResult 0). Otherwise
		// the prompt waits, and confirming starts a 7-frame fade before the result for sleepResult
		// 1.
		if (Army.money < GameData.lodgingPriceOf(stageId)) {
			GameCanvas.timer = 0;
			GameCanvas.sleepResult = 0;
			GameCanvas.textPanel.setText("\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1");
			waiting = false;
		} else {
			GameCanvas.timer = 7;
			GameCanvas.sleepResult = 1;
			GameCanvas.textPanel.setText("\u7761\u7684\u5f88\u597d\u3002");
		}
		sleepOpen = true;
	}

	private void updateSleep() {
		canvas.setSoundMode((byte) 1);
		// After the prompt, the timer counts down to 0, which sets sleepDone and enables the
		// closing key.
		if (!waiting) {
			if (GameCanvas.timer > 0 && !sleepDone) {
				GameCanvas.timer--;
			} else if (GameCanvas.timer == 0) {
				sleepDone = true;
			} else if (GameCanvas.timer < 0 && !sleepDone) {
				GameCanvas.timer++;
			}
		}
	}

	private void drawSleep(Graphics g) {
		drawMain(g);
		int messageWidth = 150;
		int messageHeight = 30;
		int messageLeft = 3;
		int messageTop = 8;
		int centerX = 88;
		int top = 104;
		int boxWidth = 140;
		int boxHeight = 80;
		int keyInset = 4;
		// The phases are the prompt box while waiting, a fade while the timer is positive, the
		// result at 0 (a black screen on success, a small box on failure), and a fade-in while the
		// timer is negative.
		if (waiting) {
			Util.drawBorderBox(g, centerX - boxWidth / 2, top, boxWidth, boxHeight);
			g.setColor(16777215);
			g.setFont(GameCanvas.smallFont);
			g.drawString(new StringBuffer().append(GameData.lodgingPriceOf(stageId))
					.append("\u91d1,\u4f4f\u5bbf\u5417\uff1f").toString(), centerX, top + boxHeight / 3, 17);
			GameCanvas.paintSoftKey(g, centerX - boxWidth / 2 + 3, centerX - boxWidth / 2 + boxWidth - 3,
					top + boxHeight - keyInset, (byte) 1);
			GameCanvas.paintSoftKey(g, centerX - boxWidth / 2 + 3, centerX - boxWidth / 2 + boxWidth - 3,
					top + boxHeight - keyInset, (byte) 2);
		} else if (GameCanvas.timer > 0) {
			Util.drawFade(g, 0, 0, 176, 208, 0, GameCanvas.timer);
		} else if (GameCanvas.timer == 0) {
			if (GameCanvas.sleepResult == 1) {
				g.setColor(0);
				g.setClip(0, 0, 176, 208);
				g.fillRect(0, 0, 176, 208);
				GameCanvas.textPanel.drawText(g, 10, 104, 17, -1, true);
			} else {
				g.setClip(0, 0, 176, 208);
				Util.drawBorderBox(g, 88 - GameCanvas.textPanel.width / 3 - messageLeft, 104 - messageTop, messageWidth,
						messageHeight);
				GameCanvas.textPanel.drawText(g, 10, 104, 17, -1, true);
			}
			GameCanvas.paintSoftKey(g, 2, 174, 206, (byte) 1);
		} else if (GameCanvas.timer < 0) {
			Util.drawFade(g, 0, 0, 176, 208, 0, GameCanvas.timer);
		}
	}

	private void onSleepKey(int key) {
		switch (key) {
		case 5:
		case 10:
			// After the result, success refills the HP and MP of all four heroes, charges
			// lodgingPriceOf(stageId) and fades back to the map with timer -7. Failure returns to
			// lastState and opens the send dialog for sms item 2.
			if (!waiting) {
				if (sleepDone) {
					if (GameCanvas.sleepResult == 1) {
						for (int i = 0; i < 4; i++) {
							Army.hp[i] = Army.maxHp[i];
							Army.mp[i] = Army.maxMp[i];
						}
						Army.money -= GameData.lodgingPriceOf(stageId);
						sleepDone = false;
						waiting = true;
						GameCanvas.timer = -7;
						state = 41;
						sleepOpen = false;
						break;
					}
					sleepDone = false;
					waiting = true;
					state = lastState;
					smsSelect = 2;
					canvas.deviceInfo.openSendDialog(smsSelect, canvas);
				}
				break;
			}
			// Confirm at the prompt starts the fade and the result phase.
			waiting = false;
			break;
		case 11:
			// Cancel works only at the prompt and returns without charging.
			if (waiting) {
				waiting = true;
				GameCanvas.timer = 0;
				state = lastState;
				sleepOpen = false;
			}
			break;
		default:
			break;
		}
	}

	private void enterLoadBattle() {
		// prevState still holds the state being left. From the map (41) or a notice (48) the
		// enemies are drawn at random for levelId; from anywhere else, such as opcode -34, a
		// single enemy of enemyKind fills every kind slot.
		loadIndex = 0;
		loadTarget = ImageCache.loadCount + 5;
		if (prevState != 41 && prevState != 48) {
			enemyCount = 1;
			for (int i = 0; i < enemyKinds.length; i++) {
				enemyKinds[i] = enemyKind;
			}
		} else {
			enemyCount = GameData.randomEnemyCount(levelId);
			enemyKinds = GameData.enemyKindsFor(levelId);
		}
		System.out.println("-------------init loadingbattle-----------------");
	}

	private void updateLoadBattle() {
		// Waits loadCount + 5 frames. With loadCount 3 the target is 8, so loadIndex counts to 8
		// and the ninth update switches to battle.
		if (loadTarget == loadIndex) {
			state = 42;
		} else {
			loadIndex++;
		}
	}

	private void drawLoadBattle(Graphics g) {
		// The label is right-aligned 10 px from the right edge of the screen.
		int startX = 176 - GameCanvas.smallFont.stringWidth("\u6218\u6597\u8bfb\u53d6\u4e2d\u2026\u2026") - 10;
		int startY = 168;
		g.setColor(0);
		g.setClip(0, 0, 176, 208);
		g.fillRect(0, 0, 176, 208);
		g.setFont(GameCanvas.smallFont);
		g.setColor(16777215);
		g.setClip(0, 0, 176, 208);
		g.drawString("\u6218\u6597\u8bfb\u53d6\u4e2d\u2026\u2026", startX, startY, 20);
	}

	private void enterMessage() {
		System.out.println("---------------------InitSure--------------------------");
	}

	private void updateMessage() {
		canvas.setSoundMode((byte) 1);
		animateVisible();
		updateBanner();
	}

	private void drawMessage(Graphics g) {
		int centerX = 88;
		int top = 52;
		int boxWidth = 96;
		int boxHeight = GameCanvas.lineHeight * 3;
		drawScene(g);
		g.setClip(centerX - boxWidth / 2, top, boxWidth, boxHeight);
		Util.drawBorderBox(g, centerX - boxWidth / 2, top, boxWidth, boxHeight);
		g.setFont(GameCanvas.smallFont);
		g.setColor(16777215);
		if (messageLines[messageStep] != null) {
			// Lines longer than five characters are split after the fourth. A 9-character line
			// draws 4 characters 15 px above the middle row and 5 characters 15 px below it.
			if (messageLines[messageStep].length() > 5) {
				g.drawString(messageLines[messageStep].substring(0, 4), centerX, top + GameCanvas.lineHeight - 15,
						17);
				g.drawString(messageLines[messageStep].substring(4, messageLines[messageStep].length()), centerX,
						top + GameCanvas.lineHeight + 15, 17);
			} else {
				g.drawString(messageLines[messageStep], centerX, top + GameCanvas.lineHeight, 17);
			}
		}
		if (bannerTimer > 0) {
			Util.drawBanner(g, imageIdList[0], textX, textY, textWidth, textHeight, bannerHeight);
			g.setClip(textX, textY, textWidth, bannerHeight);
			GameCanvas.textPanel.drawText(g, textX, textY + GameCanvas.textBaseline, 17, -1, true);
		}
	}

	private void onMessageKey(int key) {
		switch (key) {
		case 5:
		case 10:
			// Each confirm discards the shown line and moves to the next; after the last line
			// messageCount is reset and the previous state resumes.
			if (messageStep >= messageCount - 1) {
				messageCount = 0;
				state = lastState;
				break;
			}
			messageLines[messageStep] = null;
			messageStep++;
			break;
		default:
			break;
		}
	}

	private void enterAside() {
		System.out.println("------------InitAside------------");
		canvas.textPage = 0;
		// The aside text uses the full aside width and the notice panel's height per page.
		GameCanvas.textPanel.setSize(asideWidth, panelHeight);
		GameCanvas.textPanel.setFont(GameCanvas.smallFont);
		GameCanvas.textPanel.setText(asideText);
		GameCanvas.textPanel.setTextColor(16777215);
	}

	private void drawAside(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0);
		g.fillRect(0, 0, 176, 208);
		GameCanvas.textPanel.drawText(g, asideX, asideY, 17, canvas.textPage, true);
	}

	private void onAsideKey(int key) {
		switch (key) {
		case 5:
		case 10:
			// Confirm pages through the aside and returns to lastState after the last page.
			if (canvas.textPage < GameCanvas.textPanel.pageCount() - 1) {
				canvas.textPage++;
				break;
			}
			state = lastState;
			break;
		default:
			break;
		}
	}

	private void enterBlank() {}

	private void updateBlank() {}

	private void drawBlank(Graphics g) {}

	private void onBlankKey(int key) {}

	private void enterEnd() {
		System.out.println("---------------------STATE_GAMEFINISHED-------------------");
	}

	private void updateEnd() {}

	private void drawEnd(Graphics g) {
		g.setColor(0);
		g.setClip(0, 0, 176, 208);
		g.fillRect(0, 0, 176, 208);
		g.setColor(16777215);
		g.setClip(0, 0, 176, 208);
		g.drawString("\u5b8c", 88, 104, 20);
	}

	private void onEndKey(int key) {
		switch (key) {
		case 5:
		case 10:
			// Confirm hands code -6 to GameCanvas and leaves the field machine.
			GameCanvas.nextState = -6;
			break;
		default:
			break;
		}
	}

	public void loadLevel() {
		System.out.println(new StringBuffer().append("newLevel = ").append(levelId).toString());
		// Level data is named by the decimal levelId, so level 16 loads "16". The default music
		// then starts, and layer 0 has its cached flag set false.
		level.load(new StringBuffer().append(levelId).append("").toString());
		playDefaultMusic();
		level.setLayerCached(0, false);
	}

	/**
	 * Actors with typeId 10 only record the action. For the others the action picks an animation:
	 * 0, 1, 7 and 8 use the same number, 2 is the idle animation at direction + 16, 3 is the walk
	 * at 2 + direction, and 12 uses 9. Any other action keeps the current animation.
	 */
	public void setAction(int idx, byte action) {
		if (level.actors[idx].typeId == 10) {
			level.actors[idx].action = action;
			return;
		}
		if (action == 0) {
			level.actors[idx].setAnim(0);
		} else if (action == 1) {
			level.actors[idx].setAnim(1);
		} else if (action == 2) {
			level.actors[idx].setAnim(level.actors[idx].direction + 16);
		} else if (action == 3) {
			setWalkAnim(idx);
		} else if (action == 7) {
			level.actors[idx].setAnim(7);
		} else if (action == 8) {
			level.actors[idx].setAnim(8);
		} else if (action == 12) {
			level.actors[idx].setAnim(9);
		}
		level.actors[idx].action = action;
	}

	public void setWalkAnim(int idx) {
		// The animation is switched only when it differs, so calling this every frame does not
		// restart the walk cycle.
		if (level.actors[idx].currentAnim != 2 + level.actors[idx].direction) {
			level.actors[idx].setAnim(2 + level.actors[idx].direction);
		}
	}

	public void updatePlayer() {
		movePlayer();
	}

	public void movePlayer() {
		// With no key held, a walking player goes back to idle.
		if (keyHistory[0] == -1) {
			if (level.actors[level.playerIndex].action == 3) {
				setAction(level.playerIndex, (byte) 2);
			}
			return;
		}
		byte speed = level.actors[level.playerIndex].speed;
		boolean idle;
		// Only an idle player (action 2) turns to the key's direction and starts walking; a player
		// who is already walking turns through moveToward.
		if (level.actors[level.playerIndex].action == 2) {
			idle = true;
		} else {
			idle = false;
		}
		byte oldDirection = level.actors[level.playerIndex].direction;
		// The animation frame and counter are saved so that a corner slide can keep the walk cycle
		// going.
		short savedFrame = level.actors[level.playerIndex].frameIndex;
		short savedTick = level.actors[level.playerIndex].frameCounter;
		if (keyHistory[0] == 0) {
			if (idle) {
				if (level.actors[level.playerIndex].direction != 0) {
					level.actors[level.playerIndex].direction = 0;
				}
				setAction(level.playerIndex, (byte) 3);
			}
			if (level.actors[level.playerIndex].action == 3) {
				moveToward(level.playerIndex, level.actors[level.playerIndex].x,
						level.actors[level.playerIndex].y - speed, speed);
				// If the player was blocked moving toward smaller y (y still equals lastY), the
				// tiles just beyond the box's top are probed at its left and right edges, with
				// tile value 1 counting as solid. If exactly one side is open, the player slides
				// sideways toward it, so catching a corner does not stop movement.
				if (level.actors[level.playerIndex].y == level.actors[level.playerIndex].lastY) {
					int edge = level.actors[level.playerIndex].bounds[1] - level.tileH;
					boolean leftFree;
					if (level.tileAt(level.actors[level.playerIndex].bounds[0] - 1, edge) != 1) {
						leftFree = true;
					} else {
						leftFree = false;
					}
					boolean rightFree;
					if (level.tileAt(level.actors[level.playerIndex].bounds[0]
							+ level.actors[level.playerIndex].bounds[2], edge) != 1) {
						rightFree = true;
					} else {
						rightFree = false;
					}
					if (leftFree != rightFree) {
						if (leftFree) {
							// The slide moves left by tileW minus the right edge's offset within
							// its tile, which assumes tileW is a power of two. With tileW 16 and
							// an offset of 4, the target is 12 px left, reached speed px per
							// frame.
							moveToward(level.playerIndex,
									level.actors[level.playerIndex].x - level.tileW
											+ (level.actors[level.playerIndex].bounds[0]
													+ level.actors[level.playerIndex].bounds[2]
													& level.tileW - 1),
									level.actors[level.playerIndex].y, speed);
							// When the slide faces the same way the player faced before this
							// frame, the saved frame is restored so the animation runs on
							// smoothly.
							if (oldDirection == 3) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						} else {
							moveToward(level.playerIndex,
									level.actors[level.playerIndex].x + level.tileW
											- (level.actors[level.playerIndex].bounds[0] & level.tileW - 1),
									level.actors[level.playerIndex].y, speed);
							if (oldDirection == 1) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						}
					}
				}
			}
		} else if (keyHistory[0] == 2) {
			if (idle) {
				if (level.actors[level.playerIndex].direction != 2) {
					level.actors[level.playerIndex].direction = 2;
				}
				setAction(level.playerIndex, (byte) 3);
			}
			if (level.actors[level.playerIndex].action == 3) {
				moveToward(level.playerIndex, level.actors[level.playerIndex].x,
						level.actors[level.playerIndex].y + speed, speed);
				if (level.actors[level.playerIndex].y == level.actors[level.playerIndex].lastY) {
					int edge = level.actors[level.playerIndex].bounds[1]
							+ level.actors[level.playerIndex].bounds[3] + level.tileH - 1;
					boolean leftFree;
					if (level.tileAt(level.actors[level.playerIndex].bounds[0] - 1, edge) != 1) {
						leftFree = true;
					} else {
						leftFree = false;
					}
					boolean rightFree;
					if (level.tileAt(level.actors[level.playerIndex].bounds[0]
							+ level.actors[level.playerIndex].bounds[2], edge) != 1) {
						rightFree = true;
					} else {
						rightFree = false;
					}
					if (leftFree != rightFree) {
						if (leftFree) {
							moveToward(level.playerIndex,
									level.actors[level.playerIndex].x - level.tileW
											+ (level.actors[level.playerIndex].bounds[0]
													+ level.actors[level.playerIndex].bounds[2]
													& level.tileW - 1),
									level.actors[level.playerIndex].y, speed);
							if (oldDirection == 3) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						} else {
							moveToward(level.playerIndex,
									level.actors[level.playerIndex].x + level.tileW
											- (level.actors[level.playerIndex].bounds[0] & level.tileW - 1),
									level.actors[level.playerIndex].y, speed);
							if (oldDirection == 1) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						}
					}
				}
			}
		} else if (keyHistory[0] == 1) {
			if (idle) {
				if (level.actors[level.playerIndex].direction != 1) {
					level.actors[level.playerIndex].direction = 1;
				}
				setAction(level.playerIndex, (byte) 3);
			}
			if (level.actors[level.playerIndex].action == 3) {
				moveToward(level.playerIndex, level.actors[level.playerIndex].x + speed,
						level.actors[level.playerIndex].y, speed);
				if (level.actors[level.playerIndex].x == level.actors[level.playerIndex].lastX) {
					int edge = level.actors[level.playerIndex].bounds[0]
							+ level.actors[level.playerIndex].bounds[2] + level.tileW - 1;
					boolean topFree;
					if (level.tileAt(edge, level.actors[level.playerIndex].bounds[1] - 1) != 1) {
						topFree = true;
					} else {
						topFree = false;
					}
					boolean bottomFree;
					if (level.tileAt(edge, level.actors[level.playerIndex].bounds[1]
							+ level.actors[level.playerIndex].bounds[3]) != 1) {
						bottomFree = true;
					} else {
						bottomFree = false;
					}
					if (topFree != bottomFree) {
						if (topFree) {
							moveToward(level.playerIndex, level.actors[level.playerIndex].x,
									level.actors[level.playerIndex].y - level.tileH
											+ (level.actors[level.playerIndex].bounds[1]
													+ level.actors[level.playerIndex].bounds[3]
													& level.tileH - 1),
									speed);
							if (oldDirection == 0) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						} else {
							moveToward(level.playerIndex, level.actors[level.playerIndex].x,
									level.actors[level.playerIndex].y + level.tileH
											- (level.actors[level.playerIndex].bounds[1] & level.tileH - 1),
									speed);
							if (oldDirection == 2) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						}
					}
				}
			}
		} else if (keyHistory[0] == 3) {
			if (idle) {
				if (level.actors[level.playerIndex].direction != 3) {
					level.actors[level.playerIndex].direction = 3;
				}
				setAction(level.playerIndex, (byte) 3);
			}
			if (level.actors[level.playerIndex].action == 3) {
				moveToward(level.playerIndex, level.actors[level.playerIndex].x - speed,
						level.actors[level.playerIndex].y, speed);
				if (level.actors[level.playerIndex].x == level.actors[level.playerIndex].lastX) {
					int edge = level.actors[level.playerIndex].bounds[0] - level.tileW;
					boolean topFree;
					if (level.tileAt(edge, level.actors[level.playerIndex].bounds[1] - 1) != 1) {
						topFree = true;
					} else {
						topFree = false;
					}
					boolean bottomFree;
					if (level.tileAt(edge, level.actors[level.playerIndex].bounds[1]
							+ level.actors[level.playerIndex].bounds[3]) != 1) {
						bottomFree = true;
					} else {
						bottomFree = false;
					}
					if (topFree != bottomFree) {
						if (topFree) {
							moveToward(level.playerIndex, level.actors[level.playerIndex].x,
									level.actors[level.playerIndex].y - level.tileH
											+ (level.actors[level.playerIndex].bounds[1]
													+ level.actors[level.playerIndex].bounds[3]
													& level.tileH - 1),
									speed);
							if (oldDirection == 0) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						} else {
							moveToward(level.playerIndex, level.actors[level.playerIndex].x,
									level.actors[level.playerIndex].y + level.tileH
											- (level.actors[level.playerIndex].bounds[1] & level.tileH - 1),
									speed);
							if (oldDirection == 2) {
								level.actors[level.playerIndex].frameIndex = savedFrame;
								level.actors[level.playerIndex].frameCounter = savedTick;
							}
						}
					}
				}
			}
		}
	}

	public void updateActors() {
		updateNpcs();
		checkCollisions();
	}

	public void updateNpcs() {
		for (int i = visibleCount - 1; i >= 0; i--) {
			int idx = visibleUnitIds[i];
			// Wandering is skipped for types 0, 3 and 5, for kinds 1, 2, 3, 147, 148, 150 and 151,
			// and for inactive actors (action 0).
			if (level.actors[idx].typeId != 0 && level.actors[idx].typeId != 3 && level.actors[idx].typeId != 5
					&& level.actors[idx].kind != 150 && level.actors[idx].kind != 151
					&& level.actors[idx].kind != 148 && level.actors[idx].kind != 147
					&& level.actors[idx].kind != 1 && level.actors[idx].kind != 2
					&& level.actors[idx].kind != 3 && level.actors[idx].action != 0) {
				wander(idx);
			}
		}
	}

	public void checkCollisions() {
		// Each pair of active visible actors is tested once, and compareKinds decides which one
		// acts on the other. After each test, the outer actor's script state moves on: 4
		// (touching) goes back to 2, and 5 (contact just ended) fires a trigger-7 script and
		// re-arms to 1. With handleOverlap and handleContact, this makes a contact script fire
		// once until the actors part.
		for (int i = visibleCount - 1; i >= 0; i--) {
			int first = visibleUnitIds[i];
			if (level.actors[first].action != 0) {
				for (int j = i - 1; j >= 0; j--) {
					int second = visibleUnitIds[j];
					if (level.actors[second].action != 0) {
						byte order = compareKinds(level.actors[first].typeId,
								level.actors[second].typeId);
						if (order > 0) {
							handleContact(first, second);
						}
						if (order < 0) {
							handleContact(second, first);
						}
					}
					if (level.actors[first].state.runState == 4) {
						level.actors[first].state.runState = 2;
					} else if (level.actors[first].state.runState == 5) {
						if (level.actors[first].state.trigger == 7) {
							runAffair(level.actors[first].state,
									resolveTarget(level.actors[first].state, -1, first), first);
						}
						level.actors[first].state.runState = 1;
					}
				}
			}
		}
	}

	public void handleContact(int first, int second) {
		int range = -1;
		// Overlapping boxes go to handleOverlap. Otherwise only the player (type 0) can interact
		// at a distance, with a type 0 or 3 actor whose script is ready (runState 1) and that lies
		// within 8 px on the side the player faces.
		if (Util.rectsOverlap(level.actors[first].getBox(51), level.actors[second].getBox(51)) > 0) {
			handleOverlap(first, second);
		} else {
			if (level.actors[first].typeId == 0) {
				if ((level.actors[second].typeId == 3 || level.actors[second].typeId == 0)
						&& level.actors[second].state.opcode != -1
						&& level.actors[second].state.runState == 1) {
					range = 8;
				}
				if (range > 0) {
					boolean facing = false;
					// Each case needs overlap on the perpendicular axis, the other actor on the
					// facing side by position, and a gap below the range. For direction 0 the
					// other actor is above the player, and the player's top must be less than 8 px
					// below the other actor's bottom.
					switch (level.actors[first].direction) {
					case 0:
						if (level.actors[first].bounds[0] + level.actors[first].bounds[2] > level.actors[second].bounds[0]
								&& level.actors[first].bounds[0] < level.actors[second].bounds[0]
										+ level.actors[second].bounds[2]
								&& level.actors[first].y > level.actors[second].y
								&& level.actors[first].bounds[1] < level.actors[second].bounds[1]
										+ level.actors[second].bounds[3] + range) {
							facing = true;
						}
						break;
					case 1:
						if (level.actors[first].bounds[1] + level.actors[first].bounds[3] > level.actors[second].bounds[1]
								&& level.actors[first].bounds[1] < level.actors[second].bounds[1]
										+ level.actors[second].bounds[3]
								&& level.actors[first].x < level.actors[second].x
								&& level.actors[first].bounds[0]
										+ level.actors[first].bounds[2] > level.actors[second].bounds[0] - range) {
							facing = true;
						}
						break;
					case 2:
						if (level.actors[first].bounds[0] + level.actors[first].bounds[2] > level.actors[second].bounds[0]
								&& level.actors[first].bounds[0] < level.actors[second].bounds[0]
										+ level.actors[second].bounds[2]
								&& level.actors[first].y < level.actors[second].y
								&& level.actors[first].bounds[1]
										+ level.actors[first].bounds[3] > level.actors[second].bounds[1] - range) {
							facing = true;
						}
						break;
					case 3:
						if (level.actors[first].bounds[1] + level.actors[first].bounds[3] > level.actors[second].bounds[1]
								&& level.actors[first].bounds[1] < level.actors[second].bounds[1]
										+ level.actors[second].bounds[3]
								&& level.actors[first].x > level.actors[second].x
								&& level.actors[first].bounds[0] < level.actors[second].bounds[0]
										+ level.actors[second].bounds[2] + range) {
							facing = true;
						}
						break;
					default:
						break;
					}
					// triggerScript handles contact kind 1. When the action key was pressed, the
					// player stops and the other actor turns to face it: (direction + 2) & 3 is
					// the opposite code, so a player facing 1 turns the actor to 3.
					if (facing) {
						triggerScript(first, second);
						if (actionPressed) {
							setAction(first, (byte) 2);
							level.actors[second].direction = (byte) (level.actors[first].direction + 2 & 3);
							if (level.actors[second].action == 2 || level.actors[second].action == 3) {
								setAction(second, (byte) 2);
							}
							// On level 10, certain NPC kinds start scripts 100, 110 or 114 when
							// their quest is open and the one before it is finished.
							if (levelId == 10) {
								if (level.actors[second].kind == 159) {
									if (UnitSlots.quests[7].state == UnitSlots.STATE_OPEN && UnitSlots.quests[6].state == UnitSlots.STATE_FINISHED) {
										TaskScheduler.runScript(100);
									}
								} else if (level.actors[second].kind == 160) {
									if (UnitSlots.quests[8].state == UnitSlots.STATE_OPEN && UnitSlots.quests[7].state == UnitSlots.STATE_FINISHED) {
										TaskScheduler.runScript(110);
									}
								} else if (level.actors[second].kind == 158 && UnitSlots.quests[10].state == UnitSlots.STATE_OPEN
										&& UnitSlots.quests[9].state == UnitSlots.STATE_FINISHED) {
									TaskScheduler.runScript(114);
								}
							}
						}
					}
				}
			}
			// A script that has run and is no longer touching moves to 5, which checkCollisions
			// uses to re-arm it.
			if (level.actors[second].state.runState == 2) {
				level.actors[second].state.runState = 5;
			}
		}
	}

	public void handleOverlap(int first, int second) {
		// Only a player and a type-3 actor, both with a non-zero pushMask, are pushed apart.
		if (level.actors[first].pushMask != 0 && level.actors[second].pushMask != 0
				&& level.actors[first].typeId == 0 && level.actors[second].typeId == 3) {
			separate(first, second);
		}
		// A ready script runs on touch. After that, or for a script that has already run, runState
		// 4 marks that the contact is still going on.
		if (level.actors[second].state.opcode != -1) {
			if (level.actors[second].state.runState == 1) {
				triggerScript(first, second);
				if (level.actors[second].state.runState == 2 || level.actors[second].state.trigger == 7) {
					level.actors[second].state.runState = 4;
				}
			} else if (level.actors[second].state.runState == 5 || level.actors[second].state.runState == 2) {
				level.actors[second].state.runState = 4;
			}
		}
		// Touching a kind 145 or 179 actor counts as an encounter once the grace blink is over, or
		// at any time in no-encounter mode. Normally it leads to battle loading (56); in
		// no-encounter mode the actor is deactivated and encounterGold is paid, with a message.
		if ((noEncounter || blinkTimer == 0) && level.actors[first].typeId == 0
				&& (level.actors[second].kind == 145 || level.actors[second].kind == 179)) {
			if (!noEncounter) {
				level.actors[second].action = 0;
				state = 56;
			} else {
				level.actors[second].action = 0;
				int gold = encounterGold();
				Army.money += gold;
				messageLines[0] = new StringBuffer().append(GameText.TASK_MESSAGES[0]).append(" ").append(gold)
						.append("\u91d1").toString();
				messageCount = 1;
				state = 55;
			}
		}
	}

	public void triggerScript(int source, int owner) {
		// Runs the owner's script for contact kind 1 when its trigger allows, aiming it at
		// resolveTarget's choice.
		if (!isTriggerReady(level.actors[owner].state.trigger, 1)) {
			return;
		}
		int target = resolveTarget(level.actors[owner].state, source, owner);
		runAffair(level.actors[owner].state, target, owner);
	}

	public void separate(int first, int second) {
		// Resolves overlap along x and then along y, using how far each actor moved this frame
		// (position minus last position). gap is the x distance that puts the two boxes edge to
		// edge.
		int moveA = level.actors[first].x - level.actors[first].lastX;
		int moveB = level.actors[second].x - level.actors[second].lastX;
		// When both move the same way, the trailing actor is placed gap behind the leader, but
		// only if the leader's pushMask has both low bits set.
		if (moveA > 0) {
			if (moveB > 0) {
				if (level.actors[first].lastX > level.actors[second].lastX) {
					if ((level.actors[first].pushMask & 3) == 3) {
						int gap = level.actors[second].bounds[0] + level.actors[second].bounds[2]
								- level.actors[second].x + level.actors[first].x - level.actors[first].bounds[0];
						level.actors[second].x = level.actors[first].x - gap;
					}
				} else if (level.actors[first].lastX < level.actors[second].lastX
						&& (level.actors[second].pushMask & 3) == 3) {
					int gap = level.actors[first].bounds[0] + level.actors[first].bounds[2]
							- level.actors[first].x + level.actors[second].x - level.actors[second].bounds[0];
					level.actors[first].x = level.actors[second].x - gap;
				}
			} else if (moveB < 0) {
				// When they move toward each other, they meet at the interpolated contact point.
				// lastA 0, lastB 30, moveA 5, moveB -5 and gap 24 give first.x = 0 + 5 * (30 - 0 -
				// 24) / 10 = 3 and second.x = 27.
				int gap = level.actors[first].bounds[0] + level.actors[first].bounds[2] - level.actors[first].x
						+ level.actors[second].x - level.actors[second].bounds[0];
				level.actors[first].x = level.actors[first].lastX
						+ moveA * (level.actors[second].lastX - level.actors[first].lastX - gap) / (moveA - moveB);
				level.actors[second].x = level.actors[first].x + gap;
			} else if ((level.actors[second].pushMask & 3) == 3) {
				int gap = level.actors[first].bounds[0] + level.actors[first].bounds[2] - level.actors[first].x
						+ level.actors[second].x - level.actors[second].bounds[0];
				if (level.actors[first].lastX + gap <= level.actors[second].lastX) {
					level.actors[first].x = level.actors[second].x - gap;
				}
			}
		} else if (moveA < 0) {
			if (moveB > 0) {
				int gap = level.actors[second].bounds[0] + level.actors[second].bounds[2]
						- level.actors[second].x + level.actors[first].x - level.actors[first].bounds[0];
				level.actors[first].x = level.actors[first].lastX
						+ moveA * (level.actors[first].lastX - level.actors[second].lastX - gap) / (moveB - moveA);
				level.actors[second].x = level.actors[first].x - gap;
			} else if (moveB < 0) {
				if (level.actors[first].lastX > level.actors[second].lastX) {
					if ((level.actors[second].pushMask & 1) == 1) {
						int gap = level.actors[second].bounds[0] + level.actors[second].bounds[2]
								- level.actors[second].x + level.actors[first].x - level.actors[first].bounds[0];
						level.actors[first].x = level.actors[second].x + gap;
					}
				} else if (level.actors[first].lastX < level.actors[second].lastX
						&& (level.actors[first].pushMask & 1) == 1) {
					int gap = level.actors[first].bounds[0] + level.actors[first].bounds[2]
							- level.actors[first].x + level.actors[second].x - level.actors[second].bounds[0];
					level.actors[second].x = level.actors[first].x + gap;
				}
			} else if ((level.actors[second].pushMask & 1) == 1) {
				int gap = level.actors[second].bounds[0] + level.actors[second].bounds[2]
						- level.actors[second].x + level.actors[first].x - level.actors[first].bounds[0];
				if (level.actors[first].lastX - gap >= level.actors[second].lastX) {
					level.actors[first].x = level.actors[second].x + gap;
				}
			}
		} else if (moveB > 0) {
			if ((level.actors[first].pushMask & 3) == 3) {
				int gap = level.actors[second].bounds[0] + level.actors[second].bounds[2]
						- level.actors[second].x + level.actors[first].x - level.actors[first].bounds[0];
				if (level.actors[second].lastX + gap <= level.actors[first].lastX) {
					level.actors[second].x = level.actors[first].x - gap;
				}
			}
		} else if (moveB < 0 && (level.actors[first].pushMask & 1) == 1) {
			int gap = level.actors[first].bounds[0] + level.actors[first].bounds[2] - level.actors[first].x
					+ level.actors[second].x - level.actors[second].bounds[0];
			if (level.actors[second].lastX - gap >= level.actors[first].lastX) {
				level.actors[second].x = level.actors[first].x + gap;
			}
		}
		// The vertical pass mirrors the horizontal one; here gap is the y distance that puts the
		// boxes edge to edge, using the box heights.
		int moveYA = level.actors[first].y - level.actors[first].lastY;
		int moveYB = level.actors[second].y - level.actors[second].lastY;
		if (moveYA > 0) {
			if (moveYB > 0) {
				if (level.actors[first].lastY > level.actors[second].lastY) {
					if ((level.actors[first].pushMask & 0) == 0) {
						int gap = level.actors[first].y - level.actors[first].bounds[1]
								+ (level.actors[second].bounds[3]
										- (level.actors[second].y - level.actors[second].bounds[1]));
						level.actors[second].y = level.actors[first].y - gap;
					}
				} else if (level.actors[first].lastY < level.actors[second].lastY
						&& (level.actors[second].pushMask & 0) == 0) {
					int gap = level.actors[second].y - level.actors[second].bounds[1]
							+ (level.actors[first].bounds[3]
									- (level.actors[first].y - level.actors[first].bounds[1]));
					level.actors[first].y = level.actors[second].y - gap;
				}
			} else if (moveYB < 0) {
				int gap = level.actors[second].y - level.actors[second].bounds[1]
						+ (level.actors[first].bounds[3] - (level.actors[first].y - level.actors[first].bounds[1]));
				level.actors[first].y = level.actors[first].lastY
						+ moveYA * (level.actors[second].lastY - level.actors[first].lastY - gap) / (moveYA - moveYB);
				level.actors[second].y = level.actors[first].y + gap;
			} else if ((level.actors[second].pushMask & 0) == 0) {
				int gap = level.actors[second].y - level.actors[second].bounds[1]
						+ (level.actors[first].bounds[3] - (level.actors[first].y - level.actors[first].bounds[1]));
				if (level.actors[first].lastY + gap <= level.actors[second].lastY) {
					level.actors[first].y = level.actors[second].y - gap;
				}
			}
		} else if (moveYA < 0) {
			if (moveYB > 0) {
				int gap = level.actors[first].y - level.actors[first].bounds[1]
						+ (level.actors[second].bounds[3]
								- (level.actors[second].y - level.actors[second].bounds[1]));
				level.actors[first].y = level.actors[first].lastY
						+ moveYA * (level.actors[first].lastY - level.actors[second].lastY - gap) / (moveYB - moveYA);
				level.actors[second].y = level.actors[first].y - gap;
			} else if (moveYB < 0) {
				if (level.actors[first].lastY > level.actors[second].lastY) {
					if ((level.actors[second].pushMask & 2) == 2) {
						int gap = level.actors[first].y - level.actors[first].bounds[1]
								+ (level.actors[second].bounds[3]
										- (level.actors[second].y - level.actors[second].bounds[1]));
						level.actors[first].y = level.actors[second].y + gap;
					}
				} else if (level.actors[first].lastY < level.actors[second].lastY
						&& (level.actors[first].pushMask & 2) == 2) {
					int gap = level.actors[second].y - level.actors[second].bounds[1]
							+ (level.actors[first].bounds[3]
									- (level.actors[first].y - level.actors[first].bounds[1]));
					level.actors[second].y = level.actors[first].y + gap;
				}
			} else if ((level.actors[second].pushMask & 2) == 2) {
				int gap = level.actors[first].y - level.actors[first].bounds[1]
						+ (level.actors[second].bounds[3]
								- (level.actors[second].y - level.actors[second].bounds[1]));
				if (level.actors[first].lastY - gap >= level.actors[second].lastY) {
					level.actors[first].y = level.actors[second].y + gap;
				}
			}
		} else if (moveYB > 0) {
			if ((level.actors[first].pushMask & 0) == 0) {
				int gap = level.actors[first].y - level.actors[first].bounds[1]
						+ (level.actors[second].bounds[3]
								- (level.actors[second].y - level.actors[second].bounds[1]));
				if (level.actors[second].lastY + gap <= level.actors[first].lastY) {
					level.actors[second].y = level.actors[first].y - gap;
				}
			}
		} else if (moveYB < 0 && (level.actors[first].pushMask & 2) == 2) {
			int gap = level.actors[second].y - level.actors[second].bounds[1]
					+ (level.actors[first].bounds[3] - (level.actors[first].y - level.actors[first].bounds[1]));
			if (level.actors[second].lastY - gap >= level.actors[first].lastY) {
				level.actors[second].y = level.actors[first].y + gap;
			}
		}
	}

	/**
	 * Moves an actor at most speed px along one axis per call toward (targetX, targetY), limited
	 * by level.moveDistance, and turns it to face the way it moved. It returns false when the
	 * actor is already at the target, arrives, or the axis it tried did not change from lastX or
	 * lastY, and true while it is still walking. A negative speed instead treats the target as an
	 * x and y displacement applied on both axes.
	 */
	public boolean moveToward(int idx, int targetX, int targetY, int speed) {
		if (speed > -1 && level.actors[idx].x == targetX && level.actors[idx].y == targetY) {
			return false;
		}
		setWalkAnim(idx);
		moveBox = level.actors[idx].getBox(51);
		if (speed > -1) {
			if (level.actors[idx].x == targetX) {
				moveX = 0;
				moveY = speed;
			} else if (level.actors[idx].y == targetY) {
				moveX = speed;
				moveY = 0;
			} else {
				// When both coordinates differ, vertical facings (0 and 2) move on y first and
				// horizontal facings on x first.
				switch (level.actors[idx].direction) {
				case 0:
				case 2:
					if (level.actors[idx].y != targetY) {
						moveX = 0;
						moveY = speed;
						break;
					}
					moveX = speed;
					moveY = 0;
					break;
				case 1:
				case 3:
					if (level.actors[idx].x != targetX) {
						moveX = speed;
						moveY = 0;
						break;
					}
					moveX = 0;
					moveY = speed;
					break;
				default:
					break;
				}
			}
			if (moveY != 0) {
				if (level.actors[idx].y > targetY) {
					// Math.max and Math.min stop the actor exactly on the target instead of
					// stepping past it.
					level.actors[idx].y = Math.max(targetY, level.actors[idx].y
							- level.moveDistance(idx, moveBox, 0, moveY, level.actors[idx].moveFlags));
					if (level.actors[idx].direction != 0) {
						level.actors[idx].direction = 0;
						setAction(idx, level.actors[idx].action);
					}
				} else if (level.actors[idx].y < targetY) {
					level.actors[idx].y = Math.min(targetY, level.actors[idx].y
							+ level.moveDistance(idx, moveBox, 2, moveY, level.actors[idx].moveFlags));
					if (level.actors[idx].direction != 2) {
						level.actors[idx].direction = 2;
						setAction(idx, level.actors[idx].action);
					}
				}
			}
			// If y did not move while x still differs, x is tried in the same call, which lets
			// actors work around an obstacle.
			if (level.actors[idx].x != targetX && level.actors[idx].y == level.actors[idx].lastY) {
				moveX = speed;
				moveY = 0;
			}
			if (moveX != 0) {
				if (level.actors[idx].x > targetX) {
					level.actors[idx].x = Math.max(targetX, level.actors[idx].x
							- level.moveDistance(idx, moveBox, 3, moveX, level.actors[idx].moveFlags));
					if (level.actors[idx].direction != 3) {
						level.actors[idx].direction = 3;
						setAction(idx, level.actors[idx].action);
					}
				} else if (level.actors[idx].x < targetX) {
					level.actors[idx].x = Math.min(targetX, level.actors[idx].x
							+ level.moveDistance(idx, moveBox, 1, moveX, level.actors[idx].moveFlags));
					if (level.actors[idx].direction != 1) {
						level.actors[idx].direction = 1;
						setAction(idx, level.actors[idx].action);
					}
				}
			}
		} else {
			moveX = targetX;
			moveY = targetY;
			if (moveX > 0) {
				level.actors[idx].x += level.moveDistance(idx, moveBox, 1, moveX, level.actors[idx].moveFlags);
			} else if (moveX < 0) {
				level.actors[idx].x -= level.moveDistance(idx, moveBox, 3, -moveX, level.actors[idx].moveFlags);
			}
			if (moveY > 0) {
				level.actors[idx].y += level.moveDistance(idx, moveBox, 2, moveY, level.actors[idx].moveFlags);
			} else if (moveY < 0) {
				level.actors[idx].y -= level.moveDistance(idx, moveBox, 0, -moveY, level.actors[idx].moveFlags);
			}
		}
		if (speed > -1 && level.actors[idx].x == targetX && level.actors[idx].y == targetY) {
			return false;
		}
		// Blocking is judged against lastX and lastY, which this method does not change.
		if (moveX != 0 && level.actors[idx].x == level.actors[idx].lastX) {
			return false;
		}
		if (moveY != 0 && level.actors[idx].y == level.actors[idx].lastY) {
			return false;
		}
		return true;
	}

	public boolean stepForward(int idx) {
		// Aims one pixel beyond a full step so that moveToward cannot report arrival; a false
		// return therefore means the actor is blocked. An unknown direction also returns false.
		switch (level.actors[idx].direction) {
		case 0:
			return moveToward(idx, level.actors[idx].x, level.actors[idx].y - level.actors[idx].speed - 1,
					level.actors[idx].speed);
		case 1:
			return moveToward(idx, level.actors[idx].x + level.actors[idx].speed + 1, level.actors[idx].y,
					level.actors[idx].speed);
		case 2:
			return moveToward(idx, level.actors[idx].x, level.actors[idx].y + level.actors[idx].speed + 1,
					level.actors[idx].speed);
		case 3:
			return moveToward(idx, level.actors[idx].x - level.actors[idx].speed - 1, level.actors[idx].y,
					level.actors[idx].speed);
		default:
			return false;
		}
	}

	public void wander(int idx) {
		// An idle actor starts walking with a 1-in-10 chance per frame. A walking actor that
		// strayed beyond wanderRange walks home until reachedHome is true and then wanders again.
		// Every 18 + (idx & 3) ticks (20 for idx 6) it turns with a 1-in-3 chance, it turns again
		// whenever blocked, always to a direction other than the current one, and it stops with a
		// 1-in-100 chance per frame.
		if (level.actors[idx].action == 2 && Util.randomBelow(10) == 0) {
			setAction(idx, (byte) 3);
		}
		if (level.actors[idx].action == 3) {
			if (level.actors[idx].returningHome) {
				if (!level.actors[idx].reachedHome) {
					moveToward(idx, level.actors[idx].homeX, level.actors[idx].homeY, level.actors[idx].speed);
					return;
				}
				level.actors[idx].reachedHome = false;
				level.actors[idx].returningHome = false;
			}
			if (GameCanvas.tick % (18 + (idx & 3)) == 0 && Util.randomBelow(3) == 0) {
				int dir;
				do {
					dir = Util.randomBelow(4);
				} while (dir == level.actors[idx].direction);
				level.actors[idx].direction = (byte) dir;
				setAction(idx, level.actors[idx].action);
			}
			if (!stepForward(idx)) {
				int dir;
				do {
					dir = Util.randomBelow(4);
				} while (dir == level.actors[idx].direction);
				level.actors[idx].direction = (byte) dir;
				setAction(idx, level.actors[idx].action);
			}
			if (level.actors[idx].x - level.actors[idx].homeX > level.actors[idx].wanderRange
					|| level.actors[idx].homeX - level.actors[idx].x > level.actors[idx].wanderRange
					|| level.actors[idx].y - level.actors[idx].homeY > level.actors[idx].wanderRange
					|| level.actors[idx].homeY - level.actors[idx].y > level.actors[idx].wanderRange) {
				level.actors[idx].returningHome = true;
			}
			if (Util.randomBelow(100) == 0) {
				setAction(idx, (byte) 2);
			}
		}
	}

	/**
	 * Decodes a trigger. Negative values never fire and 7 fires only for kind 7. Otherwise bits 0
	 * and 1 must equal kind, bit 2 also requires the action key, and the quest numbered trigger
	 * >>> 3 must be FINISHED. For example, 41 means kind 1, no key, quest 5.
	 */
	public boolean isTriggerReady(int trigger, int kind) {
		if (trigger < 0) {
			return false;
		}
		if (trigger == 7) {
			if (kind == 7) {
				return true;
			}
			return false;
		}
		if ((trigger & 3) != kind) {
			return false;
		}
		if ((trigger & 4) == 4) {
			// A pressed key on a key-gated trigger stops the player and clears the blink even when
			// the quest check then fails.
			if (actionPressed) {
				blinkTimer = 0;
				setAction(level.playerIndex, (byte) 2);
				if (UnitSlots.quests[trigger >>> 3].state == UnitSlots.STATE_FINISHED) {
					return true;
				}
				return false;
			}
			return false;
		}
		if (UnitSlots.quests[trigger >>> 3].state == UnitSlots.STATE_FINISHED) {
			return true;
		}
		return false;
	}

	public int resolveTarget(Entity item, int source, int owner) {
		// Target -1 means the script's owner. A non-negative target is an actor id searched among
		// the level's actors, falling back to source when no actor matches, as for any other
		// negative value.
		if (item.target == -1) {
			return owner;
		}
		if (item.target >= 0) {
			for (int i = level.actorCount - 1; i >= 0; i--) {
				if (level.actors[i].id == item.target) {
					return i;
				}
			}
			return source;
		}
		return source;
	}

	/**
	 * Executes one script item by opcode; operand and target mean different things for each
	 * opcode. Any state written here takes effect at the next updateState. Except for opcode -1,
	 * an item with runState 1 is marked 2 (run) at the end.
	 */
	public void runAffair(Entity item, int actorIndex, int ownerIndex) {
		System.out.println(new StringBuffer().append("scriptItem.iEffectValue = ").append(item.operand).toString());
		System.out.println(new StringBuffer().append("scriptItem.shAffairTarget = ").append(item.target).toString());
		System.out.println(new StringBuffer().append("affairRun scriptItem.byAffairID = ").append(item.opcode).toString());
		switch (item.opcode) {
		case -45:
			acceptQuest(item.operand);
			break;
		case -44:
			finishQuest(item.operand, -1);
			break;
		// -43 centers the camera on the actor with id target: x - 88 and y - 104 put it
		// mid-screen, clamped to the camera bounds, and state 53 then scrolls there.
		case -43:
			for (int i = level.actorCount - 1; i >= 0; i--) {
				if (level.actors[i].id == item.target) {
					cameraTargetX = Math.min(Math.max(level.actors[i].x - 88, level.camera.minX),
							level.camera.maxX);
					cameraTargetY = Math.min(Math.max(level.actors[i].y - 104, level.camera.minY),
							level.camera.maxY);
					focusIndex = i;
					break;
				}
			}
			state = 53;
			break;
		// -42 resets hero target from heroStats row operand (level, HP, MP and base stats),
		// recalculates the hero and clears equipment slots 1 and 2.
		case -42:
			Army.exp[item.target] = 0;
			Army.heroLevels[item.target] = (byte) GameTables.heroStats[item.operand][0];
			Army.maxHp[item.target] = GameTables.heroStats[item.operand][1];
			Army.maxMp[item.target] = GameTables.heroStats[item.operand][2];
			Army.hp[item.target] = Army.maxHp[item.target];
			Army.mp[item.target] = Army.maxMp[item.target];
			Army.baseAttack[item.target] = GameTables.heroStats[item.operand][3];
			Army.baseDefense[item.target] = GameTables.heroStats[item.operand][4];
			Army.baseMagicAttack[item.target] = GameTables.heroStats[item.operand][5];
			Army.baseMagicDefense[item.target] = GameTables.heroStats[item.operand][6];
			Army.baseSpeed[item.target] = GameTables.heroStats[item.operand][7];
			Army.recalcStats((byte) item.target);
			for (int i = 1; i < 3; i++) {
				Army.equipment[item.target][i] = -1;
			}
			break;
		// -41 sets the speed of every actor with that id, not only the first one.
		case -41:
			for (int i = level.actorCount - 1; i >= 0; i--) {
				if (level.actors[i].id == item.target) {
					level.actors[i].speed = (byte) item.operand;
				}
			}
			break;
		// -40 toggles screenMode at once, with no fade and no scheduler delay; -19 does the same
		// with a 7-frame fade and delays the scheduler by 8 frames.
		case -40:
			if (screenMode == 1) {
				screenMode = 2;
				cueTimer = 0;
				backgroundColor = item.operand;
				TaskScheduler.setDelay(0);
				break;
			}
			if (screenMode == 2) {
				screenMode = 1;
				cueTimer = 0;
				backgroundColor = item.operand;
				TaskScheduler.setDelay(0);
			}
			break;
		case -39:
			Army.addItem(new Card(item.target, (byte) item.operand));
			showToast(new StringBuffer().append(GameText.TASK_MESSAGES[0]).append(GameText.itemName(item.target)).toString());
			break;
		case -38:
			Army.money += item.operand;
			break;
		case -37:
			Army.removeHero((byte) item.operand);
			break;
		case -36:
			Army.addHero((byte) item.operand);
			break;
		// -35 shows the first line of talk script operand as a full-screen aside.
		case -35:
			asideText = GameText.CACHED_TEXT[GameData.talkScripts[item.operand][0][1]];
			state = 52;
			break;
		case -34:
			enemyKind = (short) item.operand;
			state = 56;
			break;
		case -24:
			{
				Army.addItem(new Card(item.target, (byte) item.operand));
				break;
			}
		// -23 stops the player, grants the stage's item operand, and shows its count and name in
		// state 55.
		case -23:
			{
				setAction(level.playerIndex, (byte) 2);
				Card reward = GameData.itemFor(stageId, item.operand);
				Army.addItem(reward);
				messageLines[0] = new StringBuffer().append(GameText.TASK_MESSAGES[0]).append(reward.count)
						.append("\u4e2a").append(GameText.itemName(reward.id)).toString();
				messageCount = 1;
				state = 55;
				break;
			}
		// -22 moves each actor with id target to the highest-indexed path point of group operand,
		// and re-centers the camera when that actor is the player.
		case -22:
			for (int i = level.actorCount - 1; i >= 0; i--) {
				if (level.actors[i].id == item.target) {
					for (int p = level.pathPointCount - 1; p >= 0; p--) {
						if (item.operand == level.pathPoints[p].group) {
							level.actors[i].x = level.pathPoints[p].x;
							level.actors[i].y = level.pathPoints[p].y;
							break;
						}
					}
					if (i == level.playerIndex) {
						level.camera.follow(i);
						refreshVisible();
					}
				}
			}
			break;
		case -19:
			if (screenMode == 1) {
				screenMode = 2;
				cueTimer = 7;
				backgroundColor = item.operand;
				TaskScheduler.setDelay(8);
				break;
			}
			if (screenMode == 2) {
				screenMode = 1;
				cueTimer = -7;
				backgroundColor = item.operand;
				TaskScheduler.setDelay(8);
			}
			break;
		// -18 starts interaction with an NPC, taking npcId from target or from the owner's id. If
		// the NPC only offers talk, the talk starts directly; otherwise both actors stop and task
		// select opens, but only when the player's kind is 0.
		case -18:
			if (item.target == -1) {
				npcId = level.actors[ownerIndex].id;
			} else {
				npcId = item.target;
			}
			talkTarget = ownerIndex;
			dialogId = GameData.groupIndex(levelId, npcId);
			talkOptions = GameData.optionsFor(stageId, npcId);
			if (talkOptions[0] == 1) {
				talkId = GameData.buildingCode(stageId, npcId);
				if (talkId > -1) {
					pendingIndex = -1;
					state = 46;
					setAction(level.playerIndex, (byte) 2);
				}
				break;
			}
			setAction(level.playerIndex, (byte) 2);
			if (level.actors[talkTarget].action == 3) {
				setAction(talkTarget, (byte) 2);
			}
			if (level.actors[level.playerIndex].kind == 0) {
				state = 49;
			}
			break;
		// -17 sets event flag operand, which saveGame stores.
		case -17:
			UnitSlots.eventFlags[item.operand] = 1;
			break;
		case -16:
			{
				int i = level.actorCount - 1;
				while (true) {
					if (i < 0) {
						break;
					}
					if (level.actors[i].id == item.target) {
						level.actors[i].direction = (byte) item.operand;
						setAction(i, level.actors[i].action);
						break;
					}
					i--;
				}
				break;
			}
		// -15 sets action operand on the resolved actor. -14 assigns it the highest-indexed path
		// point of group operand and starts walking only for typeId 3 or below.
		case -15:
			setAction(actorIndex, (byte) item.operand);
			break;
		case -14:
			{
				int p = level.pathPointCount - 1;
				while (true) {
					if (p < 0) {
						break;
					}
					if (item.operand == level.pathPoints[p].group) {
						level.actors[actorIndex].lastIndex = (short) p;
						if (level.actors[actorIndex].typeId <= 3) {
							setAction(actorIndex, (byte) 3);
						}
						break;
					}
					p--;
				}
				break;
			}
		case -13:
			{
				int i = level.actorCount - 1;
				while (true) {
					if (i < 0) {
						break;
					}
					if (level.actors[i].id == item.target) {
						level.camera.follow(i);
						refreshVisible();
						break;
					}
					i--;
				}
				break;
			}
		// -12 shakes the screen for 15 frames and makes the scheduler wait as long.
		case -12:
			shakeTimer = 15;
			TaskScheduler.setDelay(shakeTimer);
			break;
		// -11 replaces the music player and plays track operand.
		case -11:
			if (GameCanvas.soundPlayer != null) {
				GameCanvas.soundPlayer.close();
				GameCanvas.soundPlayer = null;
			}
			System.gc();
			GameCanvas.soundPlayer = new MidiPlayer();
			if (GameCanvas.soundPlayer.playTrack(0, item.operand)) {
				GameCanvas.soundState = 2;
			}
			break;
		case -9:
			messageLines[0] = GameText.PARTY_EVENT_MESSAGES[item.operand];
			messageCount = 1;
			state = 55;
			break;
		// -8 starts talk operand and remembers the scheduler cursor, so leaveTalk resumes from
		// there.
		case -8:
			talkId = item.operand;
			pendingIndex = TaskScheduler.getCursor();
			state = 46;
			taskPending = false;
			break;
		case -7:
			TaskScheduler.setDelay(item.operand);
			break;
		case -6:
			TaskScheduler.runScript(item.operand);
			break;
		case -5:
			state = 41;
			break;
		case -4:
			state = 47;
			break;
		// -3 changes level: canEnterLevel decides between loading (40) and the continue screen
		// (60), and restores levelId when the move is refused.
		case -3:
			levelId = (byte) item.operand;
			entryPoint = item.target;
			if (canEnterLevel()) {
				state = 40;
			} else {
				state = 60;
			}
			blinkTimer = 0;
			break;
		case -2:
			state = 44;
			break;
		case -1:
			return;
		// Opcodes 1 to 18 finish the quest with that number.
		default:
			if (item.opcode > 0 && item.opcode < 19) {
				UnitSlots.quests[item.opcode].state = UnitSlots.STATE_FINISHED;
				refreshQuests();
			}
			break;
		}
		if (item.runState == 1) {
			item.runState = 2;
		}
	}

	public void acceptQuest(int questId) {}

	public void finishQuest(int questId, int reward) {}

	public void addFlag(int flag) {}

	public void removeFlag(int flag) {}

	public void showQuest(int questId) {}

	public void hideQuest(int questId) {}

	public void updateQuest(int questId) {}

	public static void refreshQuests() {}

	public void updateEvents() {}

	public void openService(int taskId) {
		// Service 19 opens the inn, 20 and 21 open menu pages 9 and 10, and 22 returns to the map.
		// Any other id assigns whatever nextState already held.
		switch (taskId) {
		case 19:
			nextState = 51;
			break;
		case 20:
			menuPanel.page = 9;
			nextState = 50;
			menuPanel.setPage(menuPanel.page);
			menuPanel.open();
			break;
		case 21:
			menuPanel.page = 10;
			nextState = 50;
			menuPanel.setPage(menuPanel.page);
			menuPanel.open();
			break;
		case 22:
			if (sleepOpen) {
				sleepOpen = false;
			}
			nextState = 41;
			break;
		default:
			break;
		}
		state = nextState;
	}

	public void drawScene(Graphics g) {
		g.setClip(0, 0, 176, 208);
		level.paint(g, 0, level.camera.x + shakeOffset, level.camera.y);
		g.setColor(16711680);
		// refreshVisible sorts descending by layer and then by y, so painting from the end of the
		// list draws back to front.
		for (int i = visibleCount - 1; i >= 0; i--) {
			int idx = visibleUnitIds[i];
			// The player is hidden while blinkTimer has bit 1 set (at 6, 3 and 2, but not at 5 or
			// 4), and on every fifth tick in no-encounter mode.
			if ((idx != level.playerIndex || blinkTimer <= 0 || (blinkTimer & 2) != 2)
					&& (GameCanvas.tick % 5 != 0 || !noEncounter || idx != level.playerIndex)) {
				level.actors[idx].paint(g, level.camera.x + shakeOffset, level.camera.y + (shakeOffset >> 1));
			}
		}
		for (int i = visibleCount - 1; i >= 0; i--) {
			int idx = visibleUnitIds[i];
			// Quest marks in state 41 come from the questlabel image through a 21 by 25 clip above
			// the actor. Mark 0 exposes image columns 21 to 41 (drawn 31 px left) and mark 1
			// exposes columns 0 to 20.
			if (prevState == 41) {
				if (level.actors[idx].questMark == 0) {
					g.setClip(level.actors[idx].x - level.camera.x - 10,
							level.actors[idx].y - level.camera.y - level.actors[idx].height - 25, 21, 25);
					g.drawImage(ImageCache.images[imageIdList[2]], level.actors[idx].x - level.camera.x - 31,
							level.actors[idx].y - level.camera.y - level.actors[idx].height - 25, 20);
				} else if (level.actors[idx].questMark == 1) {
					g.setClip(level.actors[idx].x - level.camera.x - 10,
							level.actors[idx].y - level.camera.y - level.actors[idx].height - 25, 21, 25);
					g.drawImage(ImageCache.images[imageIdList[2]], level.actors[idx].x - level.camera.x - 10,
							level.actors[idx].y - level.camera.y - level.actors[idx].height - 25, 20);
				}
			}
		}
		// When the camera sits at a map edge and the shake pushes past it, the uncovered strip is
		// painted black.
		if (shakeOffset != 0) {
			if (level.camera.x == 0 && shakeOffset < 0) {
				g.setColor(0);
				g.setClip(0, 0, shakeOffset, 208);
				g.fillRect(0, 0, shakeOffset, 208);
			} else if (level.camera.x == (level.mapW << level.tileShiftX) - 176 && shakeOffset > 0) {
				g.setColor(0);
				g.setClip(176 - shakeOffset, 0, shakeOffset, 208);
				g.fillRect(176 - shakeOffset, 0, shakeOffset, 208);
			}
		}
	}

	private void updateHints() {}

	private void updateBanner() {
		// Starting from 40, the banner height grows 3 px a frame while the timer is above 20,
		// until it reaches textHeight - 2, and shrinks from timer 10. With textHeight 16 it
		// reaches 15 in five frames; shrinking stops once the height goes negative.
		if (bannerTimer > 0) {
			bannerTimer--;
		}
		if (bannerHeight >= 0) {
			if (bannerHeight < textHeight - 2 && bannerTimer > 20) {
				bannerHeight += 3;
			} else if (bannerHeight >= 0 && bannerTimer <= 10) {
				bannerHeight -= 3;
			}
		}
	}

	/**
	 * Timers tick down here, once per paint. Slot i sits at y = 176 - (i + 1) * lineHeight. At 28
	 * and above a toast waits unseen; 27 to 25 slide it in (three quarters, half and a quarter of
	 * its width off the left), 24 to 4 show it fully, 3 to 1 slide it out, and 0 frees the slot.
	 */
	public void drawToasts(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setFont(GameCanvas.smallFont);
		for (int i = 4; i >= 0; i--) {
			if (toastTimers[i] > 0) {
				toastTimers[i]--;
				if (toastTimers[i] == 0) {
					toastMessages[i] = null;
				} else if (toastTimers[i] < 28) {
					if (toastTimers[i] >= 4 && toastTimers[i] <= 24) {
						Util.drawOutlinedString(g, toastMessages[i], 2, 176 - (i + 1) * GameCanvas.lineHeight, 20, 16776960,
								0);
					} else if (toastTimers[i] != 3 && toastTimers[i] != 25) {
						if (toastTimers[i] != 2 && toastTimers[i] != 26) {
							if (toastTimers[i] == 1 || toastTimers[i] == 27) {
								Util.drawOutlinedString(g, toastMessages[i],
										2 - (GameCanvas.smallFont.stringWidth(toastMessages[i]) * 3 >> 2),
										176 - (i + 1) * GameCanvas.lineHeight, 20, 16776960, 0);
							}
						} else {
							Util.drawOutlinedString(g, toastMessages[i],
									2 - (GameCanvas.smallFont.stringWidth(toastMessages[i]) >> 1),
									176 - (i + 1) * GameCanvas.lineHeight, 20, 16776960, 0);
						}
					} else {
						Util.drawOutlinedString(g, toastMessages[i],
								2 - (GameCanvas.smallFont.stringWidth(toastMessages[i]) >> 2),
								176 - (i + 1) * GameCanvas.lineHeight, 20, 16776960, 0);
					}
				}
			}
		}
	}

	public void drawOverlay(Graphics g) {}

	private void drawStatusLine(Graphics g) {
		g.setColor(16776960);
		g.setFont(GameCanvas.smallFont);
		g.setClip(0, 0, 176, 208);
		if (!noEncounter) {
			g.drawString("\u63090\u8fdb\u5165\u4e0d\u9047\u654c\u72b6\u6001", 88, 208 - GameCanvas.lineHeight, 17);
		} else {
			g.drawString("\u63090\u6062\u590d\u666e\u901a\u72b6\u6001", 88, 208 - GameCanvas.lineHeight, 17);
		}
	}

	public static void showToast(String text) {
		// Text that is already showing is ignored. A new toast gets 4 more than the longest active
		// timer, counting from at least 24: with one at 27 the new toast gets 31 and stays hidden
		// three frames, which staggers them. It takes the lowest free slot and is dropped when all
		// five are busy.
		int longest = 24;
		for (int i = 4; i >= 0; i--) {
			if (toastTimers[i] > 0) {
				if (toastMessages[i].equals(text)) {
					return;
				}
				longest = Math.max(longest, toastTimers[i]);
			}
		}
		for (int i = 0; i < 5; i++) {
			if (toastTimers[i] == 0) {
				toastMessages[i] = text;
				toastTimers[i] = (byte) (longest + 4);
				return;
			}
		}
	}

	public void spawnEffect(int owner, short type, int x, int y, byte dir) {
		int slot;
		// Uses the first slot from actorCount upward whose action is not positive.
		for (slot = level.actorCount; level.actors[slot].action > 0; slot++) {}
		level.actors[slot].spawn(type);
	}

	public void animateVisible() {
		// Only visible actors animate, and their flashTicks count down here.
		for (int i = visibleCount - 1; i >= 0; i--) {
			int idx = visibleUnitIds[i];
			level.actors[idx].animate();
			if (level.actors[idx].flashTicks > 0) {
				level.actors[idx].flashTicks--;
			}
		}
	}

	public void refreshVisible() {
		// Keeps actors within 30 px of the screen on the left, right and top and within 50 px
		// below it. Extra slots from actorCount upward that leave this window are set to action 0.
		visibleCount = 0;
		for (int i = level.actorCount + 10 - 1; i >= 0; i--) {
			if (level.actors[i].x >= level.camera.x - 30 && level.actors[i].x <= level.camera.x + 176 + 30
					&& level.actors[i].y >= level.camera.y - 30
					&& level.actors[i].y <= level.camera.y + 208 + 50) {
				visibleUnitIds[visibleCount++] = i;
			} else if (i >= level.actorCount) {
				setAction(i, (byte) 0);
			}
		}
		// sort by layer, then by y
		for (int i = visibleCount - 1; i > 0; i--) {
			for (int j = i - 1; j >= 0; j--) {
				if (level.actors[visibleUnitIds[i]].layer > level.actors[visibleUnitIds[j]].layer
						|| level.actors[visibleUnitIds[i]].layer == level.actors[visibleUnitIds[j]].layer
								&& level.actors[visibleUnitIds[i]].y > level.actors[visibleUnitIds[j]].y) {
					int swap = visibleUnitIds[i];
					visibleUnitIds[i] = visibleUnitIds[j];
					visibleUnitIds[j] = swap;
				}
			}
		}
	}

	public void playDefaultMusic() {
		playMusic(8);
	}

	public void playMusic(int id) {
		// Any id other than 10 maps to track 2, so the default id 8 plays track 2. The player is
		// recreated when its track differs or when none exists, and soundState 2 records a started
		// track.
		int track = id == 10 ? 10 : 2;
		if (GameCanvas.soundPlayer != null && GameCanvas.soundPlayer.currentTrack != track) {
			GameCanvas.soundPlayer.close();
			GameCanvas.soundPlayer = null;
			GameCanvas.soundPlayer = new MidiPlayer();
		} else if (GameCanvas.soundPlayer == null) {
			GameCanvas.soundPlayer = new MidiPlayer();
		}
		if (GameCanvas.soundPlayer.playTrack(0, track)) {
			GameCanvas.soundState = 2;
		}
	}

	public void handleEvent(int event) {}

	/**
	 * Returns 1 when first acts on second, -1 for the reverse, and 0 for no interaction. Type 0
	 * acts on types 1, 3 and 10, and type 1 acts on type 1.
	 */
	public byte compareKinds(short first, short second) {
		if (first == 0) {
			if (second == 1 || second == 3 || second == 10) {
				return 1;
			}
		} else if (first == 1) {
			if (second == 1) {
				return 1;
			}
			if (second == 0) {
				return -1;
			}
		} else if (first == 10) {
			if (second == 0) {
				return -1;
			}
		} else if (first == 3 && second == 0) {
			return -1;
		}
		return 0;
	}

	public void checkQuestActor(Actor actor) {
		// Quest 21, once taken, is finished when an actor with typeId 31 is passed in.
		if (UnitSlots.quests[21].state == UnitSlots.STATE_TAKEN && actor.typeId == 31) {
			UnitSlots.quests[21].state = UnitSlots.STATE_FINISHED;
		}
	}

	public static void saveGame(int slot) {
		// The fixed part is 289 bytes: stage id 1, 19 quest states, 90 event flags, party size 1,
		// four heroes of 39 bytes each (eleven shorts, an exp int, level, four equipment bytes,
		// four skill shorts), player x and y 8, party 4, money 4, item count 2 and record count 4.
		// Each item adds 3 bytes and each record 4. Loops run from the highest index down, and
		// loadGame reads in the same order.
		byte[] data = new byte[265 + Army.itemCount * 3 + 20 + 4 + Army.recordCount * 4];
		int pos = 0;
		data[pos++] = stageId;
		for (int i = 18; i >= 0; i--) {
			data[pos++] = UnitSlots.quests[i].state;
		}
		for (int i = 89; i >= 0; i--) {
			data[pos++] = UnitSlots.eventFlags[i];
		}
		data[pos++] = Army.partySize;
		for (int i = 3; i >= 0; i--) {
			Util.writeShort(Army.rank[i], data, pos);
			pos += 2;
			Util.writeShort(Army.hp[i], data, pos);
			pos += 2;
			Util.writeShort(Army.maxHp[i], data, pos);
			pos += 2;
			Util.writeShort(Army.mp[i], data, pos);
			pos += 2;
			Util.writeShort(Army.maxMp[i], data, pos);
			pos += 2;
			Util.writeShort(Army.baseAttack[i], data, pos);
			pos += 2;
			Util.writeShort(Army.baseDefense[i], data, pos);
			pos += 2;
			Util.writeShort(Army.baseMagicAttack[i], data, pos);
			pos += 2;
			Util.writeShort(Army.baseMagicDefense[i], data, pos);
			pos += 2;
			Util.writeShort(Army.baseSpeed[i], data, pos);
			pos += 2;
			Util.writeShort(Army.skillPoints[i], data, pos);
			pos += 2;
			Util.writeInt(Army.exp[i], data, pos);
			pos += 4;
			data[pos++] = Army.heroLevels[i];
			for (int j = 3; j >= 0; j--) {
				// Equipment is cast to a byte, so only ids within the byte range survive a save
				// and load.
				data[pos++] = (byte) Army.equipment[i][j];
			}
			for (int j = 3; j >= 0; j--) {
				Util.writeShort(Army.skillLevels[i][j], data, pos);
				pos += 2;
			}
		}
		// The player position is written here, but loadGame stores it in savedX and savedY rather
		// than in an actor.
		Util.writeInt(level.actors[level.playerIndex].x, data, pos);
		pos += 4;
		Util.writeInt(level.actors[level.playerIndex].y, data, pos);
		pos += 4;
		for (int i = 3; i >= 0; i--) {
			data[pos++] = Army.party[i];
		}
		Util.writeInt(Army.money, data, pos);
		pos += 4;
		Util.writeShort(Army.itemCount, data, pos);
		pos += 2;
		for (int i = Army.itemCount - 1; i >= 0; i--) {
			Util.writeShort(Army.items[i].id, data, pos);
			pos += 2;
			data[pos++] = Army.items[i].count;
		}
		Util.writeInt(Army.recordCount, data, pos);
		pos += 4;
		for (int i = Army.recordCount - 1; i >= 0; i--) {
			Util.writeInt(Army.records[i], data, pos);
			pos += 4;
		}
		GameCanvas.saveStore.writeRecord(slot, data);
	}

	public static void loadGame(int slot) {
		// A missing record changes nothing. The saved stage id becomes levelId for the next load,
		// and the per-hero arrays are reallocated before reading.
		byte[] data = GameCanvas.saveStore.readRecord(slot);
		if (data == null) {
			return;
		}
		int pos = 0;
		levelId = data[pos++];
		for (int i = 18; i >= 0; i--) {
			UnitSlots.quests[i].state = data[pos++];
		}
		for (int i = 89; i >= 0; i--) {
			UnitSlots.eventFlags[i] = data[pos++];
		}
		Army.partySize = data[pos++];
		Army.rank = new short[4];
		Army.hp = new short[4];
		Army.maxHp = new short[4];
		Army.mp = new short[4];
		Army.maxMp = new short[4];
		Army.baseAttack = new short[4];
		Army.baseDefense = new short[4];
		Army.baseSpeed = new short[4];
		Army.skillPoints = new short[4];
		Army.exp = new int[4];
		Army.equipment = new short[4][4];
		Army.skillLevels = new short[4][4];
		Army.party = new byte[4];
		for (int i = 3; i >= 0; i--) {
			Army.rank[i] = Util.readShort(data, pos);
			pos += 2;
			Army.hp[i] = Util.readShort(data, pos);
			pos += 2;
			Army.maxHp[i] = Util.readShort(data, pos);
			pos += 2;
			Army.mp[i] = Util.readShort(data, pos);
			pos += 2;
			Army.maxMp[i] = Util.readShort(data, pos);
			pos += 2;
			Army.baseAttack[i] = Util.readShort(data, pos);
			pos += 2;
			Army.baseDefense[i] = Util.readShort(data, pos);
			pos += 2;
			Army.baseMagicAttack[i] = Util.readShort(data, pos);
			pos += 2;
			Army.baseMagicDefense[i] = Util.readShort(data, pos);
			pos += 2;
			Army.baseSpeed[i] = Util.readShort(data, pos);
			pos += 2;
			Army.skillPoints[i] = Util.readShort(data, pos);
			pos += 2;
			Army.exp[i] = Util.readInt(data, pos);
			pos += 4;
			Army.heroLevels[i] = data[pos++];
			for (int j = 3; j >= 0; j--) {
				Army.equipment[i][j] = data[pos++];
			}
			for (int j = 3; j >= 0; j--) {
				Army.skillLevels[i][j] = Util.readShort(data, pos);
				pos += 2;
			}
		}
		savedX = Util.readInt(data, pos);
		pos += 4;
		savedY = Util.readInt(data, pos);
		pos += 4;
		for (int i = 3; i >= 0; i--) {
			Army.party[i] = data[pos++];
		}
		Army.money = Util.readInt(data, pos);
		pos += 4;
		Army.itemCount = Util.readShort(data, pos);
		pos += 2;
		// Items are replaced only when the saved count is positive.
		if (Army.itemCount > 0) {
			Army.items = null;
			Army.items = new Card[Army.itemCount];
			for (int i = Army.itemCount - 1; i >= 0; i--) {
				short id = Util.readShort(data, pos);
				pos += 2;
				byte count = data[pos++];
				Army.items[i] = new Card(id, count);
			}
		}
		Army.recordCount = Util.readInt(data, pos);
		pos += 4;
		for (int i = Army.recordCount - 1; i >= 0; i--) {
			Army.records[i] = Util.readInt(data, pos);
			pos += 4;
		}
	}

	public void checkQuestItems(Card[] items) {
		// Quests 21 and 25 become DONE when the given items satisfy them.
		if (UnitSlots.canCompleteWith(21, items)) {
			UnitSlots.quests[21].state = UnitSlots.STATE_DONE;
		}
		if (UnitSlots.canCompleteWith(25, items)) {
			UnitSlots.quests[25].state = UnitSlots.STATE_DONE;
		}
	}

	public void restore(int hero, int amount, boolean toHp, boolean needAlive) {
		// Clamps the result between 0 and the maximum: maxHp 200, hp 150 and +60 give 200. With
		// needAlive, heroes at 0 HP are skipped.
		if (needAlive && Army.hp[hero] > 0 || !needAlive) {
			if (toHp) {
				Army.hp[hero] = (short) Math.max(0, Math.min(Army.maxHp[hero], Army.hp[hero] + amount));
			} else {
				Army.mp[hero] = (short) Math.max(0, Math.min(Army.maxMp[hero], Army.mp[hero] + amount));
			}
		}
	}

	public void addStat(int hero, byte stat, int amount) {
		// Stat code 5 and unlisted codes change nothing, but the hero is recalculated either way.
		switch (stat) {
		case 0:
			Army.baseAttack[hero] += amount;
			break;
		case 1:
			Army.baseMagicAttack[hero] += amount;
			break;
		case 2:
			Army.baseDefense[hero] += amount;
			break;
		case 3:
			Army.baseMagicDefense[hero] += amount;
			break;
		case 4:
			Army.baseSpeed[hero] += amount;
			break;
		case 6:
			Army.maxHp[hero] += amount;
			break;
		case 7:
			Army.maxMp[hero] += amount;
			break;
		default:
			break;
		}
		Army.recalcStats((byte) hero);
	}

	public void useItem(byte hero, Card item) {
		// Percentages use integer division: maxHp 250 with item 0 restores 250 * 30 / 100 = 75.
		switch (item.id) {
		case 0:
			restore(hero, Army.maxHp[hero] * 30 / 100, true, true);
			break;
		case 1:
			restore(hero, Army.maxHp[hero] * 60 / 100, true, true);
			break;
		case 2:
			restore(hero, Army.maxHp[hero], true, true);
			break;
		case 3:
			restore(hero, Army.maxMp[hero] * 30 / 100, false, true);
			break;
		case 4:
			restore(hero, Army.maxMp[hero] * 60 / 100, false, true);
			break;
		case 5:
			restore(hero, Army.maxMp[hero], false, true);
			break;
		case 13:
			restore(hero, Army.maxHp[hero], true, true);
			restore(hero, Army.maxMp[hero], false, true);
			break;
		case 14:
			restore(hero, Army.maxHp[hero] * 50 / 100, true, false);
			restore(hero, Army.maxMp[hero] * 50 / 100, false, false);
			break;
		case 25:
			addStat(hero, (byte) 6, 50);
			addStat(hero, (byte) 7, 10);
			addStat(hero, (byte) 0, 3);
			addStat(hero, (byte) 2, 3);
			addStat(hero, (byte) 1, 3);
			addStat(hero, (byte) 3, 3);
			addStat(hero, (byte) 4, 1);
			break;
		default:
			break;
		}
	}

	public void castSkill(byte caster, byte skill, byte target) {
		// The MP cost is deducted after the effect, for every skill id, including ids that have no
		// effect here. Skill 9 heals each party member by 30% of its own maximum plus its own
		// magicAttack.
		byte cost = GameData.mpCostOf(skill);
		switch (skill) {
		case 8:
			restore(target, Army.maxHp[target] * 60 / 100 + Army.magicAttack[caster], true, true);
			break;
		case 9:
			for (int i = 0; i < Army.partySize; i++) {
				restore(Army.party[i], Army.maxHp[Army.party[i]] * 30 / 100 + Army.magicAttack[Army.party[i]], true,
						true);
			}
			break;
		case 10:
			restore(target, Army.maxHp[target] * 50 / 100, true, false);
			restore(target, Army.maxMp[target] * 50 / 100, false, false);
			break;
		default:
			break;
		}
		Army.mp[caster] -= cost;
	}

	private void enterSmsShop() {
		ensureMenuIds();
		String[] labels = new String[2];
		// With the 176 by 208 frame, smsWidth is 132 and smsX is (176 - 132) >> 1 = 22. The price
		// column is as wide as a sample label, and the name column takes the rest minus four
		// paddings.
		smsWidth = screenWidth - (screenWidth >> 2);
		smsHeight = screenHeight - GameCanvas.lineHeight * 2 - 15 - 26 - GameCanvas.padding;
		smsX = (screenWidth - smsWidth >> 1) + screenOffX;
		textWidth = screenWidth - (GameCanvas.padding << 2);
		textHeight = GameCanvas.lineHeight;
		textX = screenOffX + (screenWidth - textWidth >> 1);
		textY = menuPanel.listTop;
		columnWidths = new int[2];
		columnWidths[1] = GameCanvas.smallFont.stringWidth("88\u5143");
		columnWidths[0] = smsWidth - (GameCanvas.padding << 2) - columnWidths[1];
		GameCanvas.itemList.setup(textWidth, smsHeight - 25, GameCanvas.smallFont, smsWidth, GameCanvas.lineHeight, 5,
				columnWidths);
		// Row 0 gets a different price label from all the other rows.
		for (int i = 0; i < GameText.SPECIAL_ITEM_NAMES.length; i++) {
			labels[0] = GameText.SPECIAL_ITEM_NAMES[i];
			if (i == 0) {
				labels[1] = "4\u5143";
			} else {
				labels[1] = "2\u5143";
			}
			GameCanvas.itemList.addItem(i, labels);
		}
		smsSelect = 0;
		GameCanvas.textPanel.setSize(screenWidth - GameCanvas.lineHeight - GameCanvas.lineHeight / 2, screenHeight);
		GameCanvas.textPanel.setTextColor(16777215);
		GameCanvas.textPanel.setText(
				"\u53d1\u9001\u6210\u529f\uff01%n%\u4e3a\u9632\u6b62\u6570\u636e\u4e22\u5931\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f\u3002");
		GameCanvas.infoPanel.setSize(screenWidth - (screenWidth >> 3),
				(GameCanvas.lineHeight - GameCanvas.padding << 1) - GameCanvas.lineHeight / 2 - 4);
		GameCanvas.infoPanel.setTextColor(16777215);
		// infoPanel shows the description of the highlighted item and is updated as smsSelect
		// changes.
		GameCanvas.infoPanel.setText(GameText.VIP_PACK_DESCRIPTIONS[smsSelect]);
		System.out.println("---------------------- sms shop-------------------");
	}

	private void updateSmsShop() {}

	private void drawSmsShop(Graphics g) {
		int scrollX = smsX + smsWidth + GameCanvas.padding;
		int infoWidth = screenWidth - (screenWidth >> 3);
		int infoHeight = GameCanvas.lineHeight * 2;
		int infoX = screenOffX + (screenWidth - infoWidth) / 2;
		int infoY = screenOffY + screenHeight - infoHeight - 26;
		int popupCenterX = 88;
		int popupY = 69;
		int popupWidth = 146;
		int popupHeight = GameCanvas.lineHeight * 5;
		int marginX = 10;
		int marginY = 10;
		int rowOffset = 7;
		int textOffset = 2;
		int halfLine = GameCanvas.lineHeight / 2;
		g.setFont(GameCanvas.smallFont);
		g.setColor(0);
		if (stageDone) {
			battleView.paint(g);
		} else {
			drawScene(g);
		}
		g.setClip(0, 0, 176, 208);
		Util.drawDialogFrame(g, screenOffX, screenOffY, screenWidth, screenHeight);
		Util.drawLabelAt(g, screenOffX + (screenWidth - 72 >> 1), screenOffY + 6, (byte) 4);
		g.setClip(screenOffX, screenOffY, screenWidth, screenHeight);
		// Row frames are drawn for every visible row, with the highlight on the selected one; text
		// is drawn only for existing items, from scrollTop up to visibleEnd.
		for (int row = GameCanvas.itemList.visibleRows - 1; row >= 0; row--) {
			Util.drawPanel(g, smsX, textY + (textHeight + GameCanvas.padding) * row + rowOffset, smsWidth,
					GameCanvas.lineHeight, 1, 2);
			if (GameCanvas.itemList.itemCount > 0
					&& GameCanvas.itemList.selected == GameCanvas.itemList.scrollTop + row) {
				Util.drawTwoToneBox(g, smsX + 2, textY + (textHeight + GameCanvas.padding) * row + 2 + rowOffset,
						smsWidth - 4, GameCanvas.lineHeight - 4, 14443264, 14443264, 2, 2);
			}
		}
		visibleEnd = Math.min(GameCanvas.itemList.itemCount,
				GameCanvas.itemList.scrollTop + GameCanvas.itemList.visibleRows);
		for (int row = visibleEnd - 1; row >= GameCanvas.itemList.scrollTop; row--) {
			boolean selected;
			if (row == GameCanvas.itemList.selected) {
				selected = true;
			} else {
				selected = false;
			}
			// Items that isSmsItemEnabled rejects are drawn in grey.
			if (isSmsItemEnabled(row)) {
				g.setColor(16777215);
			} else {
				g.setColor(4473924);
			}
			TextList.drawText(g, GameCanvas.itemList.items[row].textSlots[0], smsX + GameCanvas.padding,
					textY + (textHeight + GameCanvas.padding) * (row - GameCanvas.itemList.scrollTop) + rowOffset
							+ textOffset,
					columnWidths[0], GameCanvas.lineHeight, 20, selected);
			TextList.drawText(g, GameCanvas.itemList.items[row].textSlots[1],
					smsX - GameCanvas.padding + smsWidth - columnWidths[1],
					textY + (textHeight + GameCanvas.padding) * (row - GameCanvas.itemList.scrollTop) + rowOffset
							+ textOffset,
					columnWidths[1], GameCanvas.lineHeight, 20, selected);
		}
		g.setFont(GameCanvas.smallFont);
		g.setClip(0, 0, 176, 208);
		Util.drawPanel(g, infoX, infoY, infoWidth, infoHeight, 1, 2);
		GameCanvas.infoPanel.paint(g, infoX + marginX, infoY + textOffset);
		GameCanvas.paintSoftKey(g, screenOffX + GameCanvas.padding, screenOffX + screenWidth - GameCanvas.padding,
				screenOffY + screenHeight - GameCanvas.padding, (byte) 2);
		GameCanvas.paintSoftKey(g, screenOffX + GameCanvas.padding, screenOffX + screenWidth - GameCanvas.padding,
				screenOffY + screenHeight - GameCanvas.padding, (byte) 1);
		g.setClip(scrollX, textY + (GameCanvas.padding << 2), 10, smsHeight - (GameCanvas.padding << 3) + 2);
		Util.drawScrollBar(g, scrollX, textY + (GameCanvas.padding << 2), 8, smsHeight - (GameCanvas.padding << 3),
				GameCanvas.itemList.scrollTop, GameCanvas.itemList.itemCount, GameCanvas.itemList.visibleRows);
		// popupMode 1 shows popupLines[popupIndex] and popupMode 2 shows the text set in
		// enterSmsShop.
		if (popupMode == 1) {
			g.setClip(popupCenterX - popupWidth / 2, popupY, popupWidth, popupHeight);
			Util.drawBorderBox(g, popupCenterX - popupWidth / 2, popupY, popupWidth, popupHeight);
			g.setFont(GameCanvas.smallFont);
			g.setColor(16777215);
			g.setClip(0, 0, 176, 208);
			if (popupLines[popupIndex] != null) {
				g.drawString(popupLines[popupIndex], popupCenterX, popupY + GameCanvas.lineHeight * 2, 17);
			}
		} else if (popupMode == 2) {
			g.setClip(popupCenterX - popupWidth / 2, popupY, popupWidth, popupHeight);
			Util.drawBorderBox(g, popupCenterX - popupWidth / 2, popupY, popupWidth, popupHeight);
			g.setFont(GameCanvas.smallFont);
			g.setColor(16777215);
			g.setClip(0, 0, 176, 208);
			GameCanvas.textPanel.drawText(g, popupCenterX - popupWidth / 2 + marginX - halfLine, popupY + marginY, 17,
					-1, true);
		}
	}

	private void onSmsShopKey(int key) {
		switch (key) {
		case 2:
			// smsSelect is kept within 0 to 4 separately from the list, which scrollBy moves by
			// the key code.
			if (popupMode == 0) {
				if (smsSelect != 0) {
					smsSelect--;
					GameCanvas.infoPanel.setText(GameText.VIP_PACK_DESCRIPTIONS[smsSelect]);
				}
				GameCanvas.itemList.scrollBy(2);
			}
			break;
		case 8:
			if (popupMode == 0) {
				if (smsSelect != 4) {
					smsSelect++;
					GameCanvas.infoPanel.setText(GameText.VIP_PACK_DESCRIPTIONS[smsSelect]);
				}
				GameCanvas.itemList.scrollBy(8);
			}
			break;
		case 10:
			if (popupMode == 0) {
				// Items 0 and 4 open the send dialog only while checkSendAccepted is false for
				// them; the others open it every time.
				if (isSmsItemEnabled(smsSelect)) {
					System.out.println(new StringBuffer().append("bySelectedSmsItem = ").append(smsSelect).toString());
					selectedSmsItem = smsSelect;
					if (smsSelect != 0 && smsSelect != 4) {
						canvas.deviceInfo.openSendDialog(smsSelect, canvas);
						break;
					}
					if (!canvas.deviceInfo.checkSendAccepted(smsSelect)) {
						canvas.deviceInfo.openSendDialog(smsSelect, canvas);
					}
				}
				break;
			}
			// popupMode 1 steps through the lines. After the last one it moves to mode 2, or back
			// to the list when stageDone is set.
			if (popupMode == 1) {
				if (popupIndex >= popupCount - 1) {
					popupCount = 0;
					popupIndex = 0;
					if (stageDone) {
						popupMode = 0;
						break;
					}
					popupMode = 2;
					break;
				}
				popupLines[popupIndex] = null;
				popupIndex++;
				break;
			}
			// Dismissing mode 2 returns to the menu or the inn when either opened the shop.
			if (popupMode == 2) {
				if (menuPanel.fromMenu) {
					state = 50;
				} else if (sleepOpen) {
					waiting = true;
					state = 49;
				}
				popupMode = 0;
			}
			break;
		case 11:
			// Leaving from the list returns to battle, the inn or the map and releases the menu
			// images; when the shop was opened from the menu, it returns there and keeps the
			// images.
			if (popupMode == 0) {
				if (!menuPanel.fromMenu) {
					if (stageDone) {
						state = 42;
					} else if (sleepOpen) {
						waiting = true;
						state = 49;
					} else {
						state = 41;
					}
					releaseMenuIds();
				} else {
					state = 50;
				}
				smsSelect = 0;
				break;
			}
			if (popupMode == 1) {
				if (popupIndex >= popupCount - 1) {
					popupCount = 0;
					popupIndex = 0;
					popupMode = 2;
					break;
				}
				popupLines[popupIndex] = null;
				popupIndex++;
				break;
			}
			if (popupMode == 2) {
				if (menuPanel.fromMenu) {
					state = 50;
				} else if (sleepOpen) {
					waiting = true;
					state = 49;
				}
				popupMode = 0;
			}
			break;
		default:
			break;
		}
	}

	private void enterContinue() {
		GameCanvas.textPanel.setFont(GameCanvas.smallFont);
		GameCanvas.textPanel.setSize(138, 200);
		GameCanvas.textPanel.setTextColor(16777215);
		GameCanvas.textPanel.setText(
				"\u4e00\u8def\u5996\u9b54\uff0c\u60ca\u9669\u523a\u6fc0\uff0c\u662f\u5426\u613f\u610f\u6253\u5f00\u9664\u9b54\u4e4b\u8def\uff1f\u4e3a\u62a5\u7236\u6bcd\u4e4b\u4ec7\uff0c\u5f00\u542f\u5b8c\u6574\u7248\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u7740\u4f60\uff01");
		System.out.println("---------------------- init game Continue-------------------");
	}

	private void updateContinue() {}

	private void drawContinue(Graphics g) {
		int textLeft = panelX + 4;
		int top = 52;
		int centerX = 88;
		int sendY = top + GameCanvas.lineHeight * 5 + 5;
		int backY = sendY + GameCanvas.lineHeight;
		drawScene(g);
		g.setFont(GameCanvas.smallFont);
		g.setColor(16777215);
		Util.drawTiledFrame(g, imageIdList[0], panelX, panelY - GameCanvas.lineHeight, panelWidth,
				panelHeight + (GameCanvas.lineHeight << 2));
		g.setClip(0, 0, 176, 208);
		GameCanvas.textPanel.drawText(g, textLeft, top + GameCanvas.lineHeight, 17, -1, true);
		// The selected choice is drawn in a different color from the other.
		if (smsPanelSel == 0) {
			g.setColor(16711680);
		} else {
			g.setColor(16777215);
		}
		g.drawString("\u53d1\u9001\u77ed\u4fe1", centerX, sendY, 17);
		if (smsPanelSel == 1) {
			g.setColor(16711680);
		} else {
			g.setColor(16777215);
		}
		g.drawString("\u8fd4\u56de\u6e38\u620f", centerX, backY, 17);
	}

	private void onContinueKey(int key) {
		switch (key) {
		// Up selects the first choice and down the second. Confirm on the first opens the send
		// dialog for item 0; on the second it returns to the map.
		case 2:
			if (smsPanelSel != 0) {
				smsPanelSel = 0;
			}
			break;
		case 5:
		case 10:
			if (smsPanelSel == 0) {
				smsSelect = 0;
				canvas.deviceInfo.openSendDialog(smsSelect, canvas);
				break;
			}
			state = 41;
			break;
		case 8:
			if (smsPanelSel != 1) {
				smsPanelSel = 1;
			}
			break;
		default:
			break;
		}
	}

	private boolean canEnterLevel() {
		// The only gate is moving from stage 3 to level 4 while settingsData[1] is 0. In that case
		// levelId is restored to stageId, so the current level stays loaded.
		boolean open = true;
		if (stageId == 3 && levelId == 4 && GameCanvas.settingsData[1] == 0) {
			open = false;
		}
		if (!open) {
			levelId = stageId;
		}
		return open;
	}

	private boolean isSmsItemEnabled(int idx) {
		// Outside stageDone, items 0, 1 and 4 are disabled when settingsData 1, 2 and 3
		// respectively are 1, and item 3 is disabled when all four heroes reach 99 or quest 2's
		// state is 1. With stageDone, only item 2 of indices 0 to 4 stays enabled.
		boolean enabled = true;
		if (!stageDone) {
			if (idx == 0 && GameCanvas.settingsData[1] == 1) {
				enabled = false;
			}
			if (idx == 1 && GameCanvas.settingsData[2] == 1) {
				enabled = false;
			}
			if (idx == 3 && (allLevelsMax() || UnitSlots.quests[2].state == 1)) {
				enabled = false;
			}
			if (idx == 4 && GameCanvas.settingsData[3] == 1) {
				enabled = false;
			}
		} else {
			if (idx == 0) {
				enabled = false;
			}
			if (idx == 1) {
				enabled = false;
			}
			if (idx == 3) {
				enabled = false;
			}
			if (idx == 4) {
				enabled = false;
			}
		}
		return enabled;
	}

	private boolean allLevelsMax() {
		// True only when all four heroes have level 99 or above.
		boolean all = true;
		for (short i = 0; i <= 3; i++) {
			if (Army.heroLevels[i] < 99) {
				all = false;
			}
		}
		return all;
	}

	public void setPopupMessage(int status) {
		// Fills popupLines for the given status; unlisted statuses leave the previous count and
		// lines in place.
		switch (status) {
		case 2:
			popupCount = 1;
			popupLines[0] = GameText.GOLD_REWARD_DESCRIPTIONS[0];
			break;
		case 5:
			popupCount = 1;
			popupLines[0] = GameText.GOLD_REWARD_DESCRIPTIONS[6];
			break;
		case 6:
			popupCount = 2;
			popupLines[0] = GameText.GOLD_REWARD_DESCRIPTIONS[4];
			popupLines[1] = GameText.GOLD_REWARD_DESCRIPTIONS[5];
			break;
		default:
			break;
		}
	}

	public boolean isTipOn(byte mode) {
		boolean on = false;
		if (mode == 2) {
			on = true;
		}
		return on;
	}

	private void ensureMenuIds() {
		// Each menu image is acquired only while its id is -1, so reopening the shop does not
		// acquire it twice; releaseMenuIds undoes this.
		if (GameCanvas.menuFrameId == -1) {
			GameCanvas.menuFrameId = ImageCache.acquire("menu_4");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.menuFrameId);
		}
		if (GameCanvas.menuBackId == -1) {
			GameCanvas.menuBackId = ImageCache.acquire("menu_2");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.menuBackId);
		}
		if (GameCanvas.menuWordId == -1) {
			GameCanvas.menuWordId = ImageCache.acquire("menu_word1");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.menuWordId);
		}
	}

	private void releaseMenuIds() {
		// Releases whichever ids are held, sets all three back to -1 and unloads the queued
		// images.
		if (GameCanvas.menuFrameId > -1) {
			ImageCache.releaseIndex(GameCanvas.menuFrameId);
		}
		GameCanvas.menuFrameId = -1;
		if (GameCanvas.menuBackId > -1) {
			ImageCache.releaseIndex(GameCanvas.menuBackId);
		}
		GameCanvas.menuBackId = -1;
		if (GameCanvas.menuWordId > -1) {
			ImageCache.releaseIndex(GameCanvas.menuWordId);
		}
		GameCanvas.menuWordId = -1;
		ImageCache.unloadQueued();
	}

	private int encounterGold() {
		// A flat 10 gold per encounter in no-encounter mode.
		return 10;
	}
}
