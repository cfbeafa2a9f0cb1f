/*
 * Runs the game's screen flow as a frame-driven state machine on a MIDP canvas. The run loop
 * repaints at most about once every 62 ms. Every paint call does four things in order: it hands
 * buffered input to the current state, runs the old state's exit step and the new state's init
 * step when nextState differs from currentState, advances the state by one update, and draws it.
 * Negative state codes cover the boot, menu, slot, game, exit and pause screens, and codes 1 to 3
 * cover the rules, music and about panels. Handlers change screens only by writing nextState. Most
 * fields are public static so other classes can reach them, among them the image ids held in the
 * cache, the text panels, the sound player and the save bytes that loadSettings must create before
 * the menu or slot list reads them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
  extends Canvas
  implements Runnable, Listener
{
  private Main midlet;
  Display display;
  public static Random random;
  public boolean running;
  public boolean paused;
  /**
   * Frame counter for the current state: enterState zeroes it on each switch, and updateState
   * counts it up to 2520 before restarting at 0. The blink and bob animations read its low bits.
   */
  public static int tick = 0;
  /**
   * Shared frame counter: the logo sequence counts it up, and the timed exit screen counts it down
   * from 20. The logo key handler and the slot list accept input only while it is 0. Only
   * initSlotList, initTimedScreen and the menu's start option assign it directly.
   */
  public static int timer = 0;
  /**
   * Requested state. Handlers only write this, and the next paint call performs the switch. It
   * starts at -2, so the first frame enters the logo sequence.
   */
  public static int nextState;
  public static int currentState;
  /**
   * State that was current before the last switch; the paused screen returns to it.
   */
  public static int previousState;
  public int returnState;
  public static ImageCache imageBank;
  public static GameScene gameWorld;
  public static RichTextView textPanel;
  public static RichTextView infoPanel;
  public static MidiPlayer soundPlayer;
  public static SaveStore saveStore;
  public static TextList itemList;
  public static Font smallFont;
  public static Font mediumFont;
  public static int textBaseline;
  public static int fontHeight;
  public static byte lineHeight;
  private int keyIndex;
  private int keyCount;
  /**
   * Up to five key-release codes gathered between frames; processInput delivers them only in the
   * game state and then clears them.
   */
  private int[] keyBuffer;
  /**
   * Latest mapped key press, -1 when none; a second press before the next frame overwrites the
   * first.
   */
  private int pendingKey;
  public int heldKey;
  /**
   * Player status as setSoundMode uses it: 1 looping, 0 stopped and rewound, 2 stopped quietly, 3
   * closed.
   */
  public static byte soundState;
  public static byte volume;
  public static byte repeatCount= 0;
  public static long nowMillis;
  public static long lastFrameTime;
  /**
   * Play-time bookkeeping: lastFrameTime is refreshed on each loop pass, playStartTime marks where
   * the running session began, and accumulatedTime holds the banked milliseconds. Hiding the
   * canvas and saving add the running span to the bank.
   */
  public static long playStartTime;
  public static long accumulatedTime;
  /**
   * Settings record 1 (72 bytes); byte 0 holds the volume.
   */
  public static byte[] settingsData;
  /**
   * Summary record 2: three 18-byte entries, one per save slot, where a first byte of -1 marks an
   * empty slot.
   */
  public static byte[] slotData;
  public static byte[] scratchBytes;
  private String[] saveLabels;
  private int[] columnWidths;
  int[] colorPalette;
  public static int screenWidth = 176;
  public static int screenHeight = 208;
  /**
   * Subtraction binds tighter than the shift, so this is (176 - screenWidth) >> 1; with the full
   * 176 by 208 size, screenLeft and screenTop are both 0.
   */
  public static int screenLeft = (176 - screenWidth >> 1);
  public static int screenTop = (208 - screenHeight >> 1);
  public static int padding = 4;
  /**
   * Image handles in imageBank, where -1 means not acquired; the init and release methods test for
   * -1 before acquiring or freeing.
   */
  public static int backgroundImageId = -1;
  public static int borderImageId = -1;
  public static int lastImageId = -1;
  public static int titleImageId = -1;
  public static int menuBackId = -1;
  public static int menuFrameId = -1;
  public static int menuWordId = -1;
  public static int menuWord5Id = -1;
  public static int pressPromptId = -1;
  public static int titleDecoId = -1;
  public static int uiSheetId = -1;
  public static int softKeyImageId = -1;
  public static int logoId = -1;
  public static int frameImageId = -1;
  public static int dialogImageId = -1;
  public static int buttonImageId = -1;
  public static int moneyIconId = -1;
  public static int titleFrameId = -1;
  public static int titleWordId = -1;
  public static int sideImageId = -1;
  public static int extraImageId = -1;
  public static int spareImageId = -1;
  public static int cursorImageId = -1;
  public static int popupImageId = -1;
  public static int hintImageId = -1;
  public static int hudImageId = -1;
  public static int cornerImageId = -1;
  public static int menuIconId = -1;
  public static int tipIconId = -1;
  public static int titleFontId = -1;
  public static int[] iconIds;
  public static int cameraDirId = -1;
  public static int[] fontImageIds = { -1, -1 };
  public static int iconStripId = -1;
  public static int smallIconId = -1;
  public static int wordImageId = -1;
  public static int sleepResult;
  public static int choiceMode;
  /**
   * Menu opening animation: countdown falls from countdownMax to 0, one step per frame, and
   * countdownDone becomes 1 when it reaches 0.
   */
  public static int countdown;
  public static int countdownMax;
  public static int countdownDone;
  /**
   * Vertical offset of the scrolling text in pixels; a negative value places the text below the
   * panel top, and scrollSpeed is the per-frame step.
   */
  public static int scrollOffset;
  public static byte scrollSpeed;
  public static int halfLineHeight;
  /**
   * True once startGame has set up a level; overlays check it to choose what to draw behind them
   * and where to return.
   */
  public static boolean inGame = false;
  public static boolean newGame;
  public static boolean soundEnabled;
  public static boolean pendingFlag;
  /**
   * Panel geometry shared by every screen; each init method recomputes it, so it is only valid for
   * the current state.
   */
  private int panelX;
  private int panelY;
  private int panelWidth;
  private int panelHeight;
  private int visibleEnd;
  public int optionCount;
  /**
   * Option codes shown on the menu, in order. The code picks the action in onMenuKey and the
   * 16-pixel row of the title word strip.
   */
  public int[] menuOptions;
  public byte menuCursor;
  /**
   * Slot list mode: 0 browsing slots, 1 choice menu open, 2 confirmation popup open.
   */
  public byte submenuState;
  public int textPage;
  public int loadTarget;
  public int loadProgress;
  public int cursorY;
  public Runtime runtime;
  public GameCanvas2 deviceInfo;
  /**
   * The menu sets this to 1; the slot list builds different choice lists for 0 and 1.
   */
  public byte selectedAction;
  /**
   * Frame timing sample: run adds each positive frame gap to frameTimeAccum, and every 10 samples
   * it stores the mean in averageFrameTime.
   */
  public long frameTimeAccum;
  public long averageFrameTime;
  public byte frameSampleCount;

  /**
   * Sets up the fonts, line metrics, image cache, text panels and sound player, then loads the
   * soft-key sheet that paintSoftKey draws on every screen. currentState -1 matches no case, so
   * nothing is handled until the first paint enters state -2.
   */
  public GameCanvas(Main midlet, Display display)
  {
    this.display = display;
    this.midlet = midlet;

    currentState = -1;
    nextState = -2;
    previousState = currentState;
    keyCount = 0;
    keyBuffer = new int[5];
    // Proportional plain faces (MIDP face 64, style 0), in small (8) and medium (0) sizes.
    smallFont = Font.getFont(64, 0, 8);
    mediumFont = Font.getFont(64, 0, 0);
    fontHeight = smallFont.getHeight();
    // Rows are at least 20 pixels high, and textBaseline centres the small font in a row; for
    // example, a 14-pixel font gives a 20-pixel row and a top offset of 3.
    lineHeight = ((byte)Math.max(20, fontHeight + 3));
    textBaseline = (lineHeight - smallFont.getHeight() >> 1);
    halfLineHeight = (lineHeight >> 1);
    imageBank = new ImageCache();
    inGame = false;
    colorPalette = new int[1];
    colorPalette[0] = 16711680;
    textPanel = new RichTextView();
    textPanel.setColors(colorPalette);
    textPanel.setFont(smallFont);
    infoPanel = new RichTextView();
    infoPanel.setColors(colorPalette);
    infoPanel.setFont(smallFont);
    itemList = new TextList();
    soundState = 0;
    repeatCount = 0;
    soundPlayer = new MidiPlayer();
    // soundState becomes 2 only when playTrack returns true; setSoundMode later starts looping
    // from that state.
    if (soundPlayer.playTrack(repeatCount, 0)) soundState = 2;
    menuCursor = 0;
    setFullScreenMode(true);
    random = new Random();
    runtime = Runtime.getRuntime();
    softKeyImageId = imageBank.acquire("menu_3");
    imageBank.loadQueuedEntry(softKeyImageId);
    startLoop();
  }

  /**
   * Frees the scene and the cache buffers before the app closes; gameWorld is null afterwards.
   */
  public void endGame() {
    gameWorld.release();
    gameWorld = null;
    imageBank.releaseBuffers();
  }

  /**
   * Only sets the flags that run checks; it does not start a thread.
   */
  public void startLoop()
  {
    running = true;
    paused = false;
  }

  /**
   * run finishes its current pass, leaves the loop and destroys the MIDlet.
   */
  public void stopLoop() {
    running = false;
  }

  /**
   * Called by the platform when the canvas is hidden. In a game it clears key history entries 0 to
   * 3 and the action flag so no key stays held, and it banks the play time since playStartTime. It
   * then requests the paused screen (-10) for the next frame.
   */
  protected void hideNotify() {
    paused = true;
    if (inGame) {
      for (int idx = 3; idx >= 0; idx--) {
        gameWorld.keyHistory[idx] = -1;
      }
      GameScene.actionPressed = false;
      accumulatedTime += lastFrameTime - playStartTime;
    }
    nextState = -10;
  }

  /**
   * Restarts the session clock from the last frame time, so the hidden interval is not added to
   * play time.
   */
  protected void showNotify() {
    paused = false;
    playStartTime = lastFrameTime;
  }

  /**
   * Main loop, one frame per pass. A true result from deviceInfo.tick() or a paused canvas skips
   * drawing for that pass, but the timing still advances.
   */
  public void run()
  {
    while (running) {
      nowMillis = System.currentTimeMillis();
      // Every 10 samples the mean is stored and sampling restarts; for example, gaps summing to
      // 650 ms give an average of 65.
      if (frameSampleCount == 10) {
        averageFrameTime = (frameTimeAccum / frameSampleCount);
        frameTimeAccum = 0L;
        frameSampleCount = 0;
      }
      // Gaps of 0 ms are not counted as samples.
      if (nowMillis - lastFrameTime > 0L) {
        frameTimeAccum += nowMillis - lastFrameTime;
        frameSampleCount = ((byte)(frameSampleCount + 1)); }
      lastFrameTime = nowMillis;
      // serviceRepaints blocks until paint has run, so all state logic finishes before the frame
      // wait begins.
      if ((!deviceInfo.tick()) && (!paused)) {
        repaint();
        serviceRepaints();
      }
      while (System.currentTimeMillis() - nowMillis < 52L) Thread.yield();
      try
      {
        Thread.sleep(10L);
      }
      catch (Exception e) {
      }
    }
    // Reached only after running is cleared by stopLoop; the MIDlet is then destroyed from this
    // thread.
    midlet.destroyApp(true);
  }

  /**
   * Performs a pending state switch. paint calls it after exitState, so the old state is already
   * torn down, and currentState changes only here.
   */
  public void enterState()
  {
    // While the game state is requested and a level is live, the scene's state step runs on every
    // frame, even when no switch is pending.
    if ((nextState == -7) && (inGame)) {
      gameWorld.updateState();
    }

    if (nextState == currentState) {
      return;
    }

    // Each new state starts its tick count from 0.
    tick = 0;

    // State -10 has no init step; hideNotify requests it directly.
    switch (nextState) {
    case -11:
      initSlotList();
      break;
    case -9:
      initTimedScreen();
      break;
    case -8:
      initExitDialog();
      break;
    case -7:
      startGame();
      break;
    case -6:
      initMenu();
      break;
    case -5:
      initTitle();
      break;
    case -4:
      initLoading();
      break;
    case -3:
      enableSound();
      break;
    case -2:
      clearLogoId();
      break;
    case 1:
      initRulesScreen();
      break;
    case 2:
      initMusicScreen();
      break;
    case 3:
      initAboutScreen();
    }

    // previousState records the state being left, which the paused screen goes back to.
    previousState = currentState;
    currentState = nextState;
  }

  /**
   * One update step for the current state. State -3 has no update and waits on input alone.
   */
  public void updateState()
  {
    if (tick < 2520)
      tick += 1;
    else {
      tick = 0;
    }

    switch (currentState) {
    case -11:
      updateSlotList();
      break;
    case -10:
      updatePaused();
      break;
    case -9:
      updateTimedScreen();
      break;
    case -8:
      updateExitDialog();
      break;
    case -7:
      updateGame();
      break;
    case -6:
      updateMenuIntro();
      break;
    case -5:
      updateTitle();
      break;
    case -4:
      updateLoading();
      break;
    case -2:
      updateLogo();
      break;
    case 1:
      updateRulesScreen();
      break;
    case 2:
      updateMusicScreen();
      break;
    case 3:
      updateAboutScreen();
    }
  }

  /**
   * The order matters: input runs first so a key can set nextState, then exit and enter perform
   * the switch within the same frame, then the new state updates and draws. Exceptions from the
   * update and from drawing are printed and swallowed, so one bad frame does not stop the loop.
   */
  protected void paint(Graphics g)
  {
    processInput();
    exitState();
    enterState();
    try {
      updateState();
    } catch (Exception localException1) {
      localException1.printStackTrace();
    }
    try
    {
      switch (currentState) {
      case -11:
        paintSlotList(g);
        break;
      case -10:
        paintBackPrompt(g);
        break;
      case -9:
        paintBlank(g);
        break;
      case -8:
        paintExitDialog(g);
        break;
      case -7:
        paintGame(g);
        break;
      case -6:
        paintMenu(g);
        break;
      case -5:
        paintPressAnyKey(g);
        break;
      case -4:
        paintLoading(g);
        break;
      case -3:
        paintSoundPrompt(g);
        break;
      case -2:
        paintLogo(g);
        break;
      case 1:
        paintRulesScreen(g);
        break;
      case 2:
        paintMusicScreen(g);
        break;
      case 3:
        paintAboutScreen(g);
      }
    }
    catch (Exception localException2) {
      localException2.printStackTrace();
    }
  }

  /**
   * Teardown for the state being left, run only when a switch is pending. Leaving -3 runs
   * loadSettings, which opens the store and builds gameWorld, so the menu and slot list depend on
   * that exit having happened.
   */
  public void exitState()
  {
    if (nextState == currentState) {
      return;
    }

    switch (currentState) {
    case -11:
      exitSlotList();
      break;
    case -7:
      stopGame();
      break;
    case -6:
      exitMenu();
      break;
    case -5:
      releaseTitle();
      break;
    case -4:
      releaseLoading();
      break;
    case -2:
      releaseLogo();
      break;
    case -3:
      loadSettings();
    }
  }
  /**
   * Presses are mapped to game key codes and kept as a single pending key.
   */
  public void keyPressed(int keyCode) { pendingKey = KeyMapper.map(keyCode); }

  /**
   * Releases are queued; once five are waiting, later ones in the same frame are dropped.
   */
  public void keyReleased(int keyCode) {
    if (keyCount < 5) {
      keyBuffer[(keyCount++)] = KeyMapper.map(keyCode);
    }
  }

  protected void pointerDragged(int x, int y) {
  }
  /**
   * Clears both buffers, so a tap's mapped key reaches processInput only if a frame runs between
   * press and release.
   */
  protected void pointerReleased(int x, int y) { keyCount = 0;
    pendingKey = -1;
  }

  protected void pointerPressed(int x, int y)
  {
    handlePointer(x, y);
  }

  /**
   * Turns a tap into a device key code that KeyMapper maps like a real press. The hit boxes are
   * fixed for a 176 by 208 screen.
   */
  private void handlePointer(int x, int y)
  {
    // Any tap on the title screen counts as a key.
    if (currentState == -5)
    {
      pendingKey = KeyMapper.map(-5);

    }
    else if (currentState == -6)
    {
      // Menu: two 31-pixel squares at y 158 to 188, and two 51-pixel strips along the bottom 20
      // pixels.
      if ((x >= 13) && (x <= 43) && 
        (y >= 158) && (y <= 188))
      {

        pendingKey = KeyMapper.map(-3);
      }
      else if ((x >= 133) && (x <= 163) && (y >= 158) && (y <= 188))
      {
        pendingKey = KeyMapper.map(-4);
      }
      else if ((x >= 0) && (x <= 50) && (y >= 188) && (y <= 208))
      {

        pendingKey = KeyMapper.map(-6);
      }
      else if ((x >= 126) && (x <= 176) && (y >= 188) && (y <= 208))
      {

        pendingKey = KeyMapper.map(-7);
      }


    }
    else if ((currentState == -7) && (gameWorld.state == 42))
    {

      // In scene state 42 only a one-row band starting at y 143 is live, and it maps to a
      // different key depending on autoFight.
      if ((x >= 0) && (x <= 176) && (y >= 143) && (y <= 143 + lineHeight))
      {

        if (gameWorld.battleView.autoFight) {
          pendingKey = KeyMapper.map(53);
        }
        else {
          pendingKey = KeyMapper.map(51);
        }
      }
    }
    else if ((x >= 0) && (x <= 80) && (y >= 108) && (y <= 208))
    {
      // In other states the lower screen from y 108 splits into a left half (x 0 to 80) and a
      // right half (x 96 to 176); taps in the gap between them map to nothing.
      pendingKey = KeyMapper.map(-6);
    }
    else if ((x >= 96) && (x <= 176) && (y >= 108) && (y <= 208))
    {
      pendingKey = KeyMapper.map(-7);
    }
  }

  /**
   * Delivers the pending press to the current state's handler, and in the game state also every
   * queued release in order. It then empties both buffers, whatever the state.
   */
  public void processInput()
  {
    keyIndex = 0;

    switch (currentState) {
    case -11:
      if (pendingKey > -1) {
        onSlotKey(pendingKey);
      }
      break;
    case -10:
      if (pendingKey > -1) {
        onPausedKey(pendingKey);
      }
      break;
    case -9:
      if (pendingKey > -1) {
        onTimedKey(pendingKey);
      }
      break;
    case -8:
      if (pendingKey > -1) {
        onExitDialogKey(pendingKey);
      }
      break;
    case -7:
      if (pendingKey > -1) {
        onGameKey(pendingKey);
      }

      while (keyIndex < keyCount)
      {
        onGameKeyRelease(keyBuffer[(keyIndex++)]);
      }

      break;
    case -6:
      if (pendingKey > -1) {
        onMenuKey(pendingKey);
      }
      break;
    case -5:
      if (pendingKey > -1) {
        goToMenu(pendingKey);
      }
      break;
    case -3:
      if (pendingKey > -1) {
        onSoundKey(pendingKey);
      }
      break;
    case -2:
      if (pendingKey > -1) {
        onLogoKey(pendingKey);
      }
      break;
    case 1:
      if (pendingKey > -1) {
        onRulesKey(pendingKey);
      }
      break;
    case 2:
      if (pendingKey > -1) {
        onMusicKey(pendingKey);
      }
      break;
    case 3:
      if (pendingKey > -1) {
        onAboutKey(pendingKey);
      }
    }

    // Input a state does not consume is discarded and never carried into the next state.
    keyCount = 0;
    pendingKey = -1;
  }

  private void clearLogoId()
  {
    logoId = -1;
  }

  /**
   * Every 30 frames swaps in the next logo image: timer 0 loads Logo1, 30 loads Logo2, and so on.
   * The first name with no image ends the sequence by requesting the sound prompt (-3).
   */
  private void updateLogo()
  {
    if (timer % 30 == 0) {
      if (logoId > -1) {
        imageBank.releaseIndex(logoId);
        imageBank.unloadQueued();
        logoId = -1;
      }
      logoId = imageBank.acquire(new StringBuffer().append("Logo").append(timer / 30 + 1).toString());
      imageBank.loadQueuedEntry(logoId);
      if (imageBank.images[logoId] == null) {
        nextState = -3;
      }
    }
    timer += 1;
  }

  /**
   * Centres the current logo on white; a missing image draws nothing.
   */
  private void paintLogo(Graphics g) { if (imageBank.images[logoId] == null) {
      return;
    }
    g.setColor(16777215);
    g.fillRect(0, 0, 176, 208);
    g.drawImage(imageBank.images[logoId], 176 - imageBank.images[logoId].getWidth() >> 1, 208 - imageBank.images[logoId].getHeight() >> 1, 20);
  }

  /**
   * Frees the last logo when the sequence ends.
   */
  private void releaseLogo()
  {
    if (logoId > -1) {
      imageBank.releaseIndex(logoId);
      imageBank.unloadQueued();
      logoId = -1;
    }
  }

  /**
   * Input can skip the logos only while timer is 0.
   */
  private void onLogoKey(int key) {
    if (timer != 0) return;
    nextState = -3; }

  /**
   * The bar's total is set two above loadCount.
   */
  private void initLoading() {
    loadTarget = (imageBank.loadCount + 2);
    loadProgress = 0;
  }

  private void releaseLoading() {
  }

  /**
   * Loads one cache entry per frame, indices 0 through loadCount inclusive, then builds the scene
   * and moves to the title; for example, loadCount 3 takes four loading frames and a fifth to
   * finish.
   */
  private void updateLoading() {
    if (loadProgress <= imageBank.loadCount) {
      imageBank.loadQueuedIndex(loadProgress);
      loadProgress += 1;
    } else {
      gameWorld = new GameScene(this);
      nextState = -5;
    }
  }

  private void paintLoading(Graphics g)
  {
    g.setClip(0, 0, 176, 208);
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    g.setFont(smallFont);
    // The total passed is never below the progress, so the bar cannot overflow.
    Util.drawLoadingProgress(g, loadProgress, Math.max(loadProgress, loadTarget));
  }

  /**
   * The sound prompt opens with yes selected.
   */
  private void enableSound() {
    soundEnabled = true;
  }

  /**
   * Draws the question above two choices; the selected choice is white and the other gray
   * (4473924).
   */
  private void paintSoundPrompt(Graphics g) {
    g.setFont(smallFont);
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    g.setColor(16777215);
    g.drawString("是否打开声音？", 88, 96, 33);

    if (soundEnabled) {
      g.drawString("是", 44, 112, 17);
      g.setColor(4473924);
      g.drawString("否", 132, 112, 17);
    } else {
      g.drawString("否", 132, 112, 17);
      g.setColor(4473924);
      g.drawString("是", 44, 112, 17);
    }
  }

  /**
   * Reads the slot summary record, creating a blank one on first run, then builds the scene.
   */
  private void initSaveData()
  {
    slotData = saveStore.readRecord(2);

    if (slotData == null)
    {
      slotData = new byte[54];

      // three empty slots of 18 bytes: location byte and card slots 14..17 cleared
      for (int slot = 2; slot >= 0; slot--) {
        for (int k = 3; k >= 0; k--) {
          slotData[(slot * 18 + 14 + k)] = -1;
          slotData[(slot * 18)] = -1;
        }
      }

      // The same blank bytes also seed records 3 to 5, which hold the full saves for slots 0 to 2
      // (saved and loaded as 3 plus the slot index).
      saveStore.writeRecord(2, slotData);

      for (int k = 3; k < 6; k++) {
        saveStore.writeRecord(k, slotData);
      }
    }
    gameWorld = new GameScene(this);
  }

  /**
   * Runs when leaving the sound prompt. It opens the store and sets the volume from record 1 and
   * the prompt's answer, then prepares the save slots and the scene.
   */
  private void loadSettings()
  {
    saveStore = new SaveStore("n7610_SMS_DL");
    settingsData = saveStore.readRecord(1);

    if (settingsData == null)
    {
      System.out.println("aaaaaaaaaaaaaaa");
      settingsData = new byte[72];

      // On first run the stored volume is 6 when sound was accepted, otherwise 0.
      volume = ((byte)(soundEnabled ? 6 : 0));

      settingsData[0] = volume;

      saveStore.writeRecord(1, settingsData);
    }
    else {
      System.out.println("bbbbbbbbbbbbbbbb");
      // With sound accepted the saved volume is kept unless it is 0 or less, in which case it
      // becomes 6; with sound refused, 0 is written back.
      if (soundEnabled) {
        volume = settingsData[0];
        if (volume <= 0) {
          volume = 6;
        }
      }
      else {
        volume = 0;
        settingsData[0] = volume;
        saveStore.writeRecord(1, settingsData);
      }

    }

    soundPlayer.setVolume(volume);
    // Must run last, because initSaveData needs the saveStore opened above.
    initSaveData();
  }

  /**
   * 4 and 6 pick yes or no, and 5 or 10 confirm and go to the title; leaving -3 then loads
   * settings with this answer.
   */
  private void onSoundKey(int key)
  {
    switch (key) {
    case 5:
    case 10:
      nextState = -5;
      break;
    case 4:
      soundEnabled = true;
      break;
    case 6:
      soundEnabled = false;
      break;
    }
  }

  /**
   * Restarts the title track, and when returning from a game it replaces the scene with a fresh
   * one and clears inGame. Each image is acquired only while its id is still -1, so re-entering
   * the title does not load anything twice.
   */
  private void initTitle()
  {
    repeatCount = 0;
    if (soundPlayer.playTrack(repeatCount, 0)) soundState = 2;

    if (inGame) {
      if (gameWorld != null) gameWorld.release();

      gameWorld = null;

      gameWorld = new GameScene(this);
      inGame = false;
    }

    if (titleImageId == -1) {
      titleImageId = imageBank.acquire("title_7");
      imageBank.loadQueuedEntry(titleImageId);
    }

    if (titleFrameId == -1) {
      titleFrameId = imageBank.acquire("title_frame");
      imageBank.loadQueuedEntry(titleFrameId);
    }

    if (titleWordId == -1) {
      titleWordId = imageBank.acquire("title_word");
      imageBank.loadQueuedEntry(titleWordId);
    }

    if (menuFrameId == -1) {
      menuFrameId = imageBank.acquire("menu_4");
      imageBank.loadQueuedEntry(menuFrameId);
    }

    if (menuBackId == -1) {
      menuBackId = imageBank.acquire("menu_2");
      imageBank.loadQueuedEntry(menuBackId);
    }

    if (uiSheetId == -1) {
      uiSheetId = imageBank.acquire("ui02");
      imageBank.loadQueuedEntry(uiSheetId);
    }

    if (moneyIconId == -1) {
      moneyIconId = imageBank.acquire("menu_money");
      imageBank.loadQueuedEntry(moneyIconId);
    }

    if (menuWordId == -1) {
      menuWordId = imageBank.acquire("menu_word1");
      imageBank.loadQueuedEntry(menuWordId);
    }

    if (iconIds == null) {
      iconIds = new int[Config.iconNames.length];
      for (int i = 0; i < iconIds.length; i++) {
        iconIds[i] = imageBank.acquire(Config.iconNames[i]);
        imageBank.loadQueuedEntry(iconIds[i]);
      }
    }

    if (menuWord5Id == -1) {
      menuWord5Id = imageBank.acquire("menu_word5");
      imageBank.loadQueuedEntry(menuWord5Id);
    }

    if (pressPromptId == -1) {
      pressPromptId = imageBank.acquire("press");
      imageBank.loadQueuedEntry(pressPromptId);
    }

    if (titleDecoId == -1) {
      titleDecoId = imageBank.acquire("title_46");
      imageBank.loadQueuedEntry(titleDecoId);
    }

    // Places the 29-pixel frame row just above the bottom line; with 20-pixel rows, panelY is 159.
    panelY = (208 - lineHeight - 29);
  }

  private void updateTitle() {
    // Keeps the music looping while sound is enabled.
    setSoundMode((byte)1);
  }

  private void paintPressAnyKey(Graphics g) {
    g.setColor(0);

    g.setFont(smallFont);
    g.setClip(0, 0, 176, 208);
    g.fillRect(0, 0, 176, 208);

    if (titleImageId != -1) {
      // Anchor 3 centres the image on (88, 104).
      g.drawImage(imageBank.images[titleImageId], 88, 104, 3);
    }

    g.setColor(16777215);

    // Bit 2 of tick changes every 4 frames, so the prompt shows for 4 frames and hides for 4.
    if ((tick & 0x4) == 0) {
      Util.drawOutlinedString(g, "按任意键继续", 88, panelY, 17, 16776960, 0);
    }
  }

  /**
   * Frees only the title art and the prompt; the frame, word strips and icons stay for the menu
   * and are freed in startGame.
   */
  private void releaseTitle() {
    if (pressPromptId > -1) {
      imageBank.releaseIndex(pressPromptId);
      pressPromptId = -1;
    }

    if (titleImageId > -1) {
      imageBank.releaseIndex(titleImageId);
      titleImageId = -1;
    }

    imageBank.unloadQueued();
  }

  private void goToMenu(int key) {
    // Any key leaves the title for the menu.
    nextState = -6;
  }

  /**
   * Builds the option list: code 0 appears only when at least one slot's first byte is not -1, and
   * codes 7 and 9 only when deviceInfo reports support. It then resets the opening animation to 6
   * frames.
   */
  private void initMenu()
  {
    boolean hasSaves = false;

    for (int i = 2; i >= 0; i--) {
      if (slotData[(i * 18)] != -1) {
        hasSaves = true;
        break;
      }
    }

    if (hasSaves) {
      if ((deviceInfo.hasGameCenter()) && (deviceInfo.hasGalleryItems()))
      {

        menuOptions = new int[] { 0, 1, 2, 4, 3, 7, 9, 5 };
      }
      else if (deviceInfo.hasGameCenter())
      {
        menuOptions = new int[] { 0, 1, 2, 4, 3, 7, 5 };
      }
      else menuOptions = new int[] { 0, 1, 2, 4, 3, 5 };


    }
    else if ((deviceInfo.hasGameCenter()) && (deviceInfo.hasGalleryItems()))
    {

      menuOptions = new int[] { 1, 2, 4, 3, 7, 9, 5 };
    }
    else if (deviceInfo.hasGameCenter())
    {
      menuOptions = new int[] { 1, 2, 4, 3, 7, 5 };
    }
    else menuOptions = new int[] { 1, 2, 4, 3, 5 };


    optionCount = menuOptions.length;

    panelY = (208 - lineHeight - 29);
    panelX = -2;


    countdownDone = 0;
    countdownMax = 6;
    countdown = countdownMax;
  }

  private void updateMenuIntro()
  {
    setSoundMode((byte)1);

    // The countdown runs once; after countdownDone is set it does not restart until initMenu.
    if ((countdownDone == 0) && (countdown > 0)) {
      countdown -= 1;
      if (countdown == 0)
        countdownDone = 1;
    }
  }

  /**
   * Also serves as the backdrop for the rules, music, about and slot screens. It draws the frame
   * and word strips only while currentState is -6, so those screens get only the black fill.
   */
  private void paintMenu(Graphics g)
  {
    g.setColor(0);

    g.setFont(smallFont);
    g.setClip(0, 0, 176, 208);
    g.fillRect(0, 0, 176, 208);

    if (currentState == -6) {
      // the frame slides open from the centre while the countdown runs
      if (titleFrameId != -1) {
        // Left half: the clip starts at panelX + countdown * 90 / countdownMax and widens; for
        // example, countdown 3 of 6 gives x 43 and width 45 with panelX -2.
        g.setClip(panelX + countdown * 90 / countdownMax, panelY, (countdownMax - countdown) * 90 / countdownMax, 29);

        g.drawImage(imageBank.images[titleFrameId], panelX + countdown * 90 / countdownMax, panelY, 20);

        // Right half: the clip starts at panelX + 90 and the image shifts left by the same amount,
        // so the two halves open outward in step.
        g.setClip(panelX + 90, panelY, (countdownMax - countdown) * 90 / countdownMax, 29);

        g.drawImage(imageBank.images[titleFrameId], panelX - countdown * 90 / countdownMax, panelY, 20);
      }

      if (countdownDone == 1)
      {
        int wordX = panelX + 45;
        int wordY = panelY + 6;
        int decoOffset = 24;

        if (titleWordId != -1) {
          g.setClip(wordX, wordY, 89, 16);
          // The word strip stacks 16-pixel rows, and the option code selects the row; for example,
          // code 3 draws the image 48 pixels higher.
          g.drawImage(imageBank.images[titleWordId], wordX, wordY - menuOptions[menuCursor] * 16, 20);
        }

        if (titleDecoId != -1) {
          // bob steps through -1, 0, 1, changing every two ticks, and the two decorations move in
          // opposite directions.
          int bob = (tick >> 1) % 3 - 1;
          g.setClip(panelX + decoOffset - bob, panelY + 7, 14, 15);
          g.drawImage(imageBank.images[titleDecoId], panelX + decoOffset - bob, panelY + 7, 20);
          g.setClip(panelX + 180 - 14 - decoOffset + bob, panelY + 7, 14, 15);
          g.drawImage(imageBank.images[titleDecoId], panelX + 180 - 28 - decoOffset + bob, panelY + 7, 20);
        }

        paintSoftKey(g, 2, 174, 206, (byte)1);
      }
    } }

  private void exitMenu() {
  }

  /**
   * Ignored until the opening animation ends. 4 and 6 move the cursor with wrap-around, and 5 or
   * 10 act on the option code under the cursor.
   */
  private void onMenuKey(int key) {
    if (countdownDone == 0) return;

    switch (key) {
    case 4:
      menuCursor = ((byte)(menuCursor - 1));
      if (menuCursor < 0)
        menuCursor = ((byte)(optionCount - 1));
      break;
    case 6:
      menuCursor = ((byte)(menuCursor + 1));
      if (menuCursor > optionCount - 1)
        menuCursor = 0;
      break;
    case 5:
    case 10:
      switch (menuOptions[menuCursor]) {
      // Code 1 goes straight to the game without loading a slot (newGame false) and starts the
      // play time from 0.
      case 1:
        newGame = false;
        nextState = -7;
        timer = 7;
        accumulatedTime = 0L;
        playStartTime = lastFrameTime;

        break;
      case 0:
        // Code 0 opens the slot list with selectedAction 1; newGame true makes startGame load the
        // slot chosen there.
        newGame = true;
        nextState = -11;
        selectedAction = 1;

        break;
      case 5:
        nextState = -8;

        break;
      case 2:
        nextState = 2;

        break;
      case 3:
        nextState = 1;

        break;
      case 4:
        nextState = 3;

        break;
      case 7:
        // Codes 7 and 9 stay on the menu and only call deviceInfo.
        deviceInfo.openGameCenterView();

        break;
      case 9:
        deviceInfo.openIntroView();
      }  break;
    }
  }

  /**
   * Lays out the three slot rows and fills their text from slotData. timer is zeroed here because
   * onSlotKey ignores keys otherwise. With 20-pixel rows each entry is 144 by 44 pixels at x 16.
   */
  private void initSlotList()
  {
    timer = 0;

    textPanel.setSize(screenWidth - (padding << 1), lineHeight << 1);
    textPanel.setTextColor(0);

    submenuState = 0;
    panelWidth = (screenWidth - (padding << 3));
    panelX = (screenLeft + (screenWidth - panelWidth >> 1));
    panelHeight = ((lineHeight << 1) + padding);
    saveLabels = new String[3];
    columnWidths = new int[3];
    columnWidths[0] = (panelWidth >> 1);
    // The time column is as wide as a two-digit h:mm:ss string of the widest digits.
    columnWidths[1] = smallFont.stringWidth("88:88:88");
    columnWidths[2] = (panelWidth >> 1);
    itemList.setup(panelWidth, gameWorld.menuPanel.viewHeight, smallFont, panelWidth, panelHeight, padding, columnWidths);

    // Height of the visible rows, stacked with padding gaps; for example, three rows of 44 give 48
    // * 2 + 44 = 140.
    gameWorld.menuPanel.visibleHeight = ((panelHeight + padding) * (itemList.visibleRows - 1) + panelHeight);

    // Centres the rows vertically in the menu panel's view.
    panelY = (gameWorld.menuPanel.contentTop + (gameWorld.menuPanel.viewHeight - gameWorld.menuPanel.visibleHeight >> 1));

    // addItem receives the same saveLabels array on each pass, refilled for each slot.
    for (int i = 0; i < 3; i++) {
      fillSlotText(saveLabels, i);
      itemList.addItem(0, saveLabels);
    }
  }

  private void updateSlotList()
  {
    setSoundMode((byte) 1);
  }

  /**
   * Draws the list over the scene's menu when a game is live, otherwise over the menu backdrop. On
   * top come the slot rows, a scroll bar when rows overflow, the choice menu or popup for
   * submenuState 1 or 2, and the status bar and right soft key.
   */
  private void paintSlotList(Graphics g) {
    if (inGame)
      gameWorld.drawMenu(g);
    else {
      paintMenu(g);
    }
    g.setClip(0, 0, 176, 208);
    Util.drawDialogFrame(g, screenLeft, screenTop, screenWidth, screenHeight);
    Util.drawLabelAt(g, screenLeft + (screenWidth - 72 >> 1), screenTop + 6, (byte)7);
    visibleEnd = Math.min(itemList.itemCount, itemList.scrollTop + itemList.visibleRows);

    g.setClip(screenLeft, screenTop, screenWidth, screenHeight);

    int i = 0;
    // Rows are drawn bottom-up, each offset by its position below scrollTop.
    for (int idx = visibleEnd - 1; idx >= itemList.scrollTop; idx--) {
      boolean selected = false;

      if (idx == itemList.selected) {
        selected = true;
      }

      paintSlot(g, panelX, panelY + (panelHeight + padding) * (idx - itemList.scrollTop), panelWidth, panelHeight, idx, selected);
    }

    g.setClip(screenLeft, screenTop, screenWidth, screenHeight);

    if (itemList.itemCount > itemList.visibleRows) {
      Util.drawScrollBar(g, panelX + panelWidth + 1, panelY + (padding << 2), 8, gameWorld.menuPanel.visibleHeight - (padding << 3), itemList.scrollTop, itemList.itemCount, itemList.visibleRows);
    }

    g.setClip(screenLeft, screenTop, screenWidth, screenHeight);

    if (submenuState == 1) {
      gameWorld.menuPanel.paint(g, (byte)0);
    } else if (submenuState == 2) {
      gameWorld.menuPanel.paintPopup(g, false, true);
    }

    gameWorld.menuPanel.paintStatusBar(g);
    paintSoftKey(g, screenLeft + padding, screenLeft + screenWidth - padding, screenTop + screenHeight - padding, (byte)2);
  }

  private void exitSlotList() {
  }

  /**
   * Three-level handler keyed by submenuState: 0 browses slots, 1 picks from the choice list, 2
   * answers the confirmation popup. Keys are ignored unless timer is 0.
   */
  private void onSlotKey(int key) {
    if (timer != 0) return;

    switch (key) {
    // 2 and 8 move up and down within the current level, and the popup's two options wrap.
    case 2:
      if (submenuState == 0) {
        itemList.scrollBy(2); } else if (submenuState == 1) {
        if (gameWorld.menuPanel.choiceIndex > 0)
          gameWorld.menuPanel.choiceIndex -= 1; } else if (submenuState == 2) {
        gameWorld.menuPanel.selectedOption -= 1;
        if (gameWorld.menuPanel.selectedOption < 0)
          gameWorld.menuPanel.selectedOption = 1;
      }
      break;
    case 8:
      if (submenuState == 0) {
        itemList.scrollBy(8); } else if (submenuState == 1) {
        if ((gameWorld.menuPanel.choiceList != null) && (gameWorld.menuPanel.choiceIndex < gameWorld.menuPanel.choiceList.length - 1))
          gameWorld.menuPanel.choiceIndex += 1; } else if (submenuState == 2) {
        gameWorld.menuPanel.selectedOption += 1;

        if (gameWorld.menuPanel.selectedOption > 1)
          gameWorld.menuPanel.selectedOption = 0;
      }
      break;
    case 5:
      // Choice codes: 4 saves into the slot, 5 clears it, 6 starts the game from it, 1 goes back.
      // With selectedAction 0, saving is always offered and clearing only for a filled slot. With
      // 1, a filled slot offers starting from it, and an empty slot offers only going back.
      if (submenuState == 0) {
        if (selectedAction == 0) {
          if (slotData[(itemList.selected * 18)] == -1) {
            choiceMode = 1;
            gameWorld.menuPanel.choiceList = new byte[] { 4, 1 };
          } else {
            choiceMode = 2;
            gameWorld.menuPanel.choiceList = new byte[] { 4, 5, 1 };
          }
        }
        else if (selectedAction == 1) {
          if (slotData[(itemList.selected * 18)] == -1) {
            choiceMode = 0;
            gameWorld.menuPanel.choiceList = new byte[] { 1 };
          } else {
            choiceMode = 1;
            gameWorld.menuPanel.choiceList = new byte[] { 6, 1 };
          }
        }

        gameWorld.menuPanel.layoutChoices();

        submenuState = 1;
      } else if (submenuState == 1) {
        // Opens the popup with the text for the chosen action; choosing 1 simply returns to
        // browsing.
        gameWorld.menuPanel.openPopup(130, lineHeight * 3, (byte)1);

        switch (gameWorld.menuPanel.choiceList[gameWorld.menuPanel.choiceIndex]) {
        case 4:
          gameWorld.menuPanel.setPopupText(GameText.SAVE_LOAD_LABELS[4]);
          submenuState = 2;
          break;
        case 6:
          gameWorld.menuPanel.setPopupText(GameText.SAVE_LOAD_LABELS[5]);
          submenuState = 2;
          break;
        case 5:
          gameWorld.menuPanel.setPopupText(GameText.SAVE_LOAD_LABELS[6]);
          submenuState = 2;
          break;
        case 1:
          submenuState = 0;
        }
      }
      else if (submenuState == 2) {
        // Option 0 confirms, and option 1 cancels back to browsing.
        if (gameWorld.menuPanel.selectedOption == 0) {
          switch (gameWorld.menuPanel.choiceList[gameWorld.menuPanel.choiceIndex]) {
          case 4:
            // Banks the running session before saving, so the stored time includes it.
            accumulatedTime += lastFrameTime - playStartTime;
            playStartTime = lastFrameTime;

            GameScene.saveGame(3 + itemList.selected);
            saveSlot();
            submenuState = 0;

            break;
          case 5:
            // Clearing marks the slot and its four party bytes empty, then rewrites the summary
            // record.
            slotData[(itemList.selected * 18)] = -1;

            for (int i = 0; i < 4; i++) {
              slotData[(itemList.selected * 18 + 14 + i)] = -1;
            }

            refreshSlotInfo(itemList.selected);
            saveStore.writeRecord(2, slotData);
            submenuState = 0;

            break;
          case 6:
            // Starting from a slot clears inGame, so startGame does not return early and loads
            // record 3 plus the slot. Army.init runs first when a game was running.
            if (inGame) {
              Army.init();
            }

            inGame = false;
            newGame = true;
            nextState = -7;
            gameWorld.state = 40;

            break;
          }
        }
        else if (gameWorld.menuPanel.selectedOption == 1) {
          submenuState = 0;
        }
      }
      break;
    case 11:
      // 11 backs out. From browsing it returns to the game at scene state 50, or, when opened from
      // the menu, to the live game or else the menu. From the choice menu it returns to browsing.
      // In the popup it does nothing.
      if (submenuState == 0) {
        if (selectedAction == 0) {
          nextState = -7;
          gameWorld.state = 50;
        }
        else if (selectedAction == 1) {
          if (inGame) {
            nextState = -7;

            if (gameWorld.state == 50) {
              gameWorld.menuPanel.clearText();
            }
          } else {
            returnState = -6;
            nextState = returnState;

            gameWorld.state = 41;
          }
        }
      }
      else if (submenuState == 1) {
        submenuState = 0;
      }
      break;
    case 10:
      // 10 confirms only in the popup, by re-entering this handler as key 5.
      if (submenuState == 2)
        onSlotKey(5);
      break;
    }
  }

  /**
   * Rebuilds one row's three texts after a save or clear, trimmed to the column widths set in
   * initSlotList.
   */
  private void refreshSlotInfo(int slot)
  {
    String[] tmp = new String[3];
    fillSlotText(tmp, slot);
    itemList.items[slot].textSlots[0] = itemList.fitText(tmp[0], columnWidths[0]);
    itemList.items[slot].textSlots[1] = itemList.fitText(tmp[1], columnWidths[1]);
    itemList.items[slot].textSlots[2] = itemList.fitText(tmp[2], columnWidths[2]);
  }

  // slot layout (18 bytes): [0] location, [1..8] play time in ms, [9..12] stat value, [14..17] card slots
  private void fillSlotText(String[] texts, int slot)
  {
    // Fills the name, play time and stat strings for one slot; an empty slot shows location 0,
    // 0:00:00 and 0.
    int base = slot * 18;
    long elapsed = 0L;
    int stat = 0;

    if (slotData[base] == -1) {
      texts[1] = "0:00:00";
      texts[0] = GameText.locationName(0);
      texts[2] = "0";
    }
    else {
      for (int i = 7; i >= 0; i--) {
        // Bytes are little-endian: the loop starts at the highest byte and shifts left, and (b +
        // 256) & 0xFF turns each signed byte into 0 to 255.
        elapsed = (elapsed << 8) + (slotData[(base + 1 + i)] + 256 & 0xFF);
      }

      // Formats h:mm:ss with hours taken modulo 60; for example, 3,723,000 ms gives 1:02:03.
      texts[1] = new StringBuffer().append(elapsed / 3600000L % 60L).append(":").toString();
      long minutes = elapsed / 60000L % 60L;

      if (minutes >= 10L) {
        texts[1] = new StringBuffer().append(texts[1]).append(minutes).append(":").toString();
      } else {
        texts[1] = new StringBuffer().append(texts[1]).append("0").append(minutes).append(":").toString();
      }
      long seconds = elapsed / 1000L % 60L;

      if (seconds >= 10L) {
        texts[1] = new StringBuffer().append(texts[1]).append(seconds).toString();
      } else {
        texts[1] = new StringBuffer().append(texts[1]).append("0").append(seconds).toString();
      }

      // The location byte indexes LOCATION_NAMES directly.
      texts[0] = GameText.LOCATION_NAMES[slotData[(base + 0)]];

      for (int i = 3; i >= 0; i--) {
        stat = (stat << 8) + (slotData[(base + 9 + i)] + 256 & 0xFF);
      }

      texts[2] = new StringBuffer().append("").append(stat).toString();
    }
  }

  /**
   * Writes the selected slot's summary: the location from the current stage, an 8-byte play time,
   * a 4-byte money value (both little-endian) and the four party bytes. Byte 13 is left as it was.
   * It then stores record 2 and refreshes the row.
   */
  private void saveSlot()
  {
    int base = itemList.selected * 18;

    slotData[base] = GameData.identity(GameScene.stageId);

    for (int i = 7; i >= 0; i--) {
      slotData[(base + 1 + i)] = ((byte)(accumulatedTime >>> (i << 3) & 0xFF));
    }

    for (int i = 3; i >= 0; i--) {
      slotData[(base + 9 + i)] = ((byte)(Army.money >>> (i << 3) & 0xFF));
    }

    for (int i = 3; i >= 0; i--) {
      slotData[(base + 14 + i)] = Army.party[i];
    }

    saveStore.writeRecord(2, slotData);

    refreshSlotInfo(itemList.selected);
  }

  /**
   * Draws one slot box, highlighted when selected; a slot whose first byte is -1 shows a centred
   * placeholder instead of data.
   */
  private void paintSlot(Graphics g, int x, int y, int width, int height, int slot, boolean selected)
  {
    g.setClip(x, y, width, height);

    Util.drawPanel(g, x, y, width, height, 1, 2);

    if (selected) {
      Util.drawTwoToneBox(g, x + 2, y + 2, width - 4, height - 4, 14443264, 14443264, 0, 2);
    }

    g.setFont(smallFont);
    g.setColor(16777215);

    if (slotData[(slot * 18)] == -1) {
      g.drawString("- 新记录 -", x + (width >> 1), y + (padding >> 1) + textBaseline, 17);
    }
    else {
      // The name is left-aligned on the first line with the time right-aligned beside it, and the
      // stat is right-aligned on the second line (anchors 20 and 24 are top-left and top-right).
      TextList.drawText(g, itemList.items[slot].textSlots[0], x + padding, y + (padding >> 1) + textBaseline, columnWidths[0], lineHeight, 20, selected);

      TextList.drawText(g, itemList.items[slot].textSlots[1], x + width - padding - columnWidths[1], y + (padding >> 1) + textBaseline, columnWidths[1], lineHeight, 24, selected);

      TextList.drawText(g, itemList.items[slot].textSlots[2], x + width - padding - columnWidths[2], y + (padding >> 1) + lineHeight + textBaseline, columnWidths[2], lineHeight, 24, selected);

      int iconOffset = x + padding;

      // Party icons are packed from the left, 19 pixels apart, skipping entries of -1.
      for (int i = 0; i < 4; i++)
      {
        if (slotData[(slot * 18 + 14 + i)] != -1) {
          Util.drawIconSmall(g, iconOffset, y + height - padding - 20, slotData[(slot * 18 + 14 + i)]);

          iconOffset += 19;
        }
      }
    }
  }
  /**
   * Pending on/off choice on the music screen, applied only on confirm.
   */
  boolean musicOn = false;

  private void initMusicScreen() {
    // Same panel layout as the rules and about screens; with 20-pixel rows the panel is 160 by 160
    // at (8, 14).
    panelWidth = (screenWidth - 16);
    panelHeight = Math.min(screenHeight - (lineHeight << 1), lineHeight * 8);
    panelY = (screenTop + (lineHeight >> 1) + (screenHeight - (lineHeight << 1) - panelHeight >> 1));
    panelX = (176 - panelWidth >> 1);
    musicOn = soundEnabled;
  }

  private void updateMusicScreen()
  {
    setSoundMode((byte) 1);
  }

  /**
   * Shows the current choice between two arrow buttons centred at x 88, three rows below the panel
   * top.
   */
  private void paintMusicScreen(Graphics g)
  {
    paintMenu(g);
    g.setClip(0, 0, 176, 208);
    Util.drawDialogFrameLarge(g, screenLeft, screenTop, screenWidth, screenHeight, screenTop);
    g.setClip(panelX, panelY, panelWidth, panelHeight);
    Util.drawTwoToneBox(g, panelX, panelY, panelWidth, panelHeight, 15981980, 15981980, 1, 2);

    g.setColor(5841434);
    g.drawString("音乐", 88, panelY + padding, 17);
    g.setClip(0, 0, 176, 208);

    int i = 88;
    int k = panelY + lineHeight * 3;
    Util.drawArrowButton(g, i - 18, k + (fontHeight - 8 >> 1), 5, 9, 3, 5841434, 11172176);

    Util.drawArrowButton(g, i + 15, k + (fontHeight - 8 >> 1), 4, 8, 1, 5841434, 11172176);

    g.setColor(5573268);
    g.drawString(GameText.ON_OFF_OPTIONS[(musicOn ? 0 : 1)], i, k, 17);
    paintSoftKey(g, 2, 174, 206, (byte)1);
  }

  /**
   * 4 and 6 only flip the pending choice, and 6 also reapplies the volume. Confirming applies it:
   * switching on restarts playback and marks it looping, and switching off closes the player. It
   * then returns to the game at scene state 50 if one is live, otherwise to the menu.
   */
  private void onMusicKey(int key) { switch (key) {
    case 4:
      musicOn = !musicOn;
      break;
    case 5:
    case 10:
      if ((!soundEnabled) && (musicOn)) {
        soundEnabled = true;
        if (volume <= 0) volume = 6;
        soundPlayer.playTrack(repeatCount, 3);
        setSoundMode((byte)1);
        soundState = 1;
      } else if ((soundEnabled) && (!musicOn)) {
        soundEnabled = false;
        soundPlayer.close();
        soundState = 3;
      }

      if (inGame) {
        nextState = -7;
        gameWorld.state = 50;
      } else {
        nextState = -6;
      }
      break;
    case 6:
      musicOn = !musicOn;

      soundPlayer.setVolume(volume);
      break;
    }
  }

  /**
   * Sets up the scrolling text panel; resetScroll parks text taller than the panel just below it,
   * so the text scrolls in from the bottom.
   */
  private void initRulesScreen()
  {
    panelWidth = (screenWidth - 16);
    panelHeight = Math.min(screenHeight - (lineHeight << 1), lineHeight * 8);
    panelY = (screenTop + (lineHeight >> 1) + (screenHeight - (lineHeight << 1) - panelHeight >> 1));
    panelX = (176 - panelWidth >> 1);
    textPanel.setSize(panelWidth - (padding << 1), panelHeight);
    textPanel.setText("游戏规则%n%游戏按照剧情发展进行，通过战斗升级人物和技能，通过完成任务来开启剧情，通过各类道具合成装备和道具。%n%%n%操作%n%剧情冒险中%n%方向键、2/4/6/8键——人物移动%n%5键——对话%n%0键——不遇敌术%n%左软键——系统菜单%n%右软键——短信商店%n%战斗中%n%方向键、%n%2/4/6/8键——选择指令%n%5键——确定/退出自动战斗%n%3键——自动战斗%n%方向键-移动%n%5键-对话/选择%n%客服电话信息：%n%010-55501234 %n%客服EMAIL：%n%service@game.example%n%");
    textPanel.setTextColor(5841434);
    textPage = 0;
    resetScroll();
  }

  /**
   * Text taller than the panel scrolls on its own: the speed rises by 1 per frame to a cap of 2
   * pixels, and once the offset reaches the content height the scroll restarts from below.
   */
  private void updateRulesScreen() {
    setSoundMode((byte) 1);

    if (textPanel.getContentHeight() > textPanel.visibleHeight) {
      adjustScrollSpeed(false, 1);
      updateScroll();

      if (scrollOffset == textPanel.getContentHeight())
        resetScroll();
    }
  }

  private void paintRulesScreen(Graphics g) {
    paintMenu(g);
    g.setClip(0, 0, 176, 208);
    Util.drawDialogFrameLarge(g, screenLeft, screenTop, screenWidth, screenHeight, screenTop);
    g.setClip(panelX, panelY, panelWidth, panelHeight);
    Util.drawTwoToneBox(g, panelX, panelY, panelWidth, panelHeight, 15981980, 15981980, 1, 2);
    textPanel.paint(g, panelX + padding, panelY + padding - scrollOffset);
    paintSoftKey(g, screenLeft + 4, screenLeft + screenWidth - 5, screenTop + screenHeight - (lineHeight - 14 >> 1), (byte)1);
  }

  private void onRulesKey(int key) {
    // 5 or 10 return to the menu.
    switch (key) {
    case 5:
    case 10:
      returnState = -6;
      nextState = returnState;
    }
  }

  /**
   * Same layout and looping scroll as the rules screen, with shorter text.
   */
  private void initAboutScreen()
  {
    panelWidth = (screenWidth - 16);
    panelHeight = Math.min(screenHeight - (lineHeight << 1), lineHeight * 8);
    panelY = (screenTop + (lineHeight >> 1) + (screenHeight - (lineHeight << 1) - panelHeight >> 1));
    panelX = (176 - panelWidth >> 1);
    textPanel.setSize(panelWidth - (padding << 1), panelHeight);
    textPanel.setText("版本:1.0%n%客服电话信息：010-55501234 %n%客服EMAIL：service@game.example%n%星河传媒授权，青木工作室出品%n%");
    textPanel.setTextColor(5841434);
    textPage = 0;
    resetScroll();
  }

  private void updateAboutScreen()
  {
    setSoundMode((byte) 1);

    if (textPanel.getContentHeight() > textPanel.visibleHeight) {
      adjustScrollSpeed(false, 1);
      updateScroll();

      if (scrollOffset == textPanel.getContentHeight())
        resetScroll();
    }
  }

  private void paintAboutScreen(Graphics g) {
    paintMenu(g);
    g.setClip(0, 0, 176, 208);
    Util.drawDialogFrameLarge(g, screenLeft, screenTop, screenWidth, screenHeight, screenTop);
    g.setClip(panelX, panelY, panelWidth, panelHeight);
    Util.drawTwoToneBox(g, panelX, panelY, panelWidth, panelHeight, 15981980, 15981980, 1, 2);
    textPanel.paint(g, panelX + padding, panelY + padding - scrollOffset);
    paintSoftKey(g, screenLeft + 4, screenLeft + screenWidth - 5, screenTop + screenHeight - (lineHeight - 14 >> 1), (byte)1);
  }

  private void onAboutKey(int key) {
    switch (key) {
    case 5:
    case 10:
      returnState = -6;
      nextState = returnState;
    }
  }

  /**
   * Entered on every switch to -7, including returns from overlays, and the inGame check keeps a
   * running level intact. Otherwise it frees the menu art, prepares the level, restores a slot
   * when newGame is set, and marks the game live.
   */
  private void startGame() {
    if (inGame) {
      return;
    }

    if (logoId > -1) {
      imageBank.releaseIndex(logoId);
      logoId = -1;
    }

    if (titleFrameId > -1) {
      imageBank.releaseIndex(titleFrameId);
      titleFrameId = -1;
    }

    if (titleWordId > -1) {
      imageBank.releaseIndex(titleWordId);
      titleWordId = -1;
    }

    if (menuFrameId > -1) {
      imageBank.releaseIndex(menuFrameId);
      menuFrameId = -1;
    }

    if (uiSheetId > -1) {
      imageBank.releaseIndex(uiSheetId);
      uiSheetId = -1;
    }

    if (menuBackId > -1) {
      imageBank.releaseIndex(menuBackId);
      menuBackId = -1;
    }

    if (moneyIconId > -1) {
      imageBank.releaseIndex(moneyIconId);
      moneyIconId = -1;
    }

    if (menuWordId > -1) {
      imageBank.releaseIndex(menuWordId);
      menuWordId = -1;
    }

    if (iconIds != null) {
      for (int i = 0; i < iconIds.length; i++) {
        imageBank.releaseIndex(iconIds[i]);
      }
    }
    iconIds = null;

    if (menuWord5Id > -1) {
      imageBank.releaseIndex(menuWord5Id);
      menuWord5Id = -1;
    }

    if (titleDecoId > -1) {
      imageBank.releaseIndex(titleDecoId);
      titleDecoId = -1;
    }

    if (dialogImageId > -1) {
      imageBank.releaseIndex(dialogImageId);
      dialogImageId = -1;
    }

    // Queued releases are unloaded before initLevel runs.
    imageBank.unloadQueued();
    gameWorld.initLevel();

    if (newGame) {
      // Loads full save record 3 plus the slot index, then rebuilds accumulatedTime from the
      // slot's 8 little-endian time bytes, so play time continues from the saved value.
      GameScene.loadGame(3 + itemList.selected);
      accumulatedTime = 0L;
      for (int i = 7; i >= 0; i--) {
        accumulatedTime <<= 8;
        accumulatedTime += (slotData[(itemList.selected * 18 + 1 + i)] + 256 & 0xFF);
      }
      playStartTime = lastFrameTime;
      Army.recalcAllStats();
    }

    // Runs the scene's state step once now; from the next frame on, enterState calls it every
    // frame because inGame is set.
    gameWorld.updateState();
    inGame = true;
  }

  private void updateGame() {
    gameWorld.update();
  }

  private void paintGame(Graphics g) {
    gameWorld.paint(g);
  }

  /**
   * Runs when leaving -7; while a game is live it does nothing, so overlays opened from the game
   * keep the level.
   */
  private void stopGame() {
    if (inGame) {
      return;
    }
    gameWorld.initLevel();
  }

  private void onGameKey(int key) {
    gameWorld.onKey(key);
  }

  private void onGameKeyRelease(int key) {
    gameWorld.onKeyReleased(key);
  }

  /**
   * A full-width box four rows high, centred above the bottom row; with 20-pixel rows it is 80
   * high at y 54.
   */
  public void initExitDialog() {
    panelWidth = screenWidth;
    panelHeight = (lineHeight << 2);
    panelX = (176 - panelWidth >> 1);
    panelY = (208 - lineHeight - panelHeight >> 1);
    textPanel.setSize(panelWidth - (padding << 1), panelHeight - (padding << 1));
    textPanel.setText("退出游戏？");
    textPanel.setTextColor(0);
  }

  public void updateExitDialog()
  {
    setSoundMode((byte) 1);
  }

  public void paintExitDialog(Graphics g) {
    if (inGame)
      gameWorld.drawMenu(g);
    else {
      paintMenu(g);
    }
    g.setFont(smallFont);
    Util.drawBevelFrame(g, panelX, panelY, panelWidth, panelHeight);
    g.setColor(0);
    textPanel.drawText(g, panelX + padding, panelY + padding, 17, 0, true);

    // Soft-key labels are drawn only outside a game.
    if (!inGame) {
      paintSoftKey(g, 2, 174, 206, (byte)1);
      paintSoftKey(g, 2, 174, 206, (byte)2);
    }
  }

  /**
   * Confirming in a game goes to the title, which discards the scene; outside a game it starts the
   * timed exit. 11 returns to the game at scene state 50, or to the menu.
   */
  public void onExitDialogKey(int key) {
    switch (key) {
    case 5:
    case 10:
      if (inGame) {
        nextState = -5;
        break;
      }
      nextState = -9;
      break;
    case 11:
      if (inGame) {
        nextState = -7;
        gameWorld.state = 50;
        break;
      }
      nextState = -6;
      break;
    }
  }

  public void onNotify(int value) {
  }

  /**
   * Closes the player if it was looping and marks it closed (3).
   */
  private void updatePaused() {
    if (soundEnabled && soundState == 1) {
      soundPlayer.close();
      soundState = 3;
    }
  }

  private void paintBackPrompt(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    g.setFont(smallFont);
    g.setColor(16777215);
    g.drawString("按左软键返回", 88, 104, 33);
    paintSoftKey(g, 2, 174, 206, (byte)1);
  }

  /**
   * Any key restarts the music if sound is enabled (track 10 during scene state 42, else 2), but
   * only 10 leaves the pause, going back to previousState.
   */
  private void onPausedKey(int key) {
    if (soundEnabled) {
      soundPlayer.playTrack(repeatCount, inGame && gameWorld.state == 42 ? 10 : 2);

      setSoundMode((byte)1);
      soundState = 1;
    }

    if (key == 10)
      nextState = previousState;
  }

  private void initTimedScreen()
  {
    timer = 20;
  }

  /**
   * Counts down from 20, then frees the scene and ends the loop, which destroys the MIDlet.
   */
  private void updateTimedScreen() {
    if (timer > 0) {
      timer -= 1;

      if (timer == 0) {
        endGame();
        stopLoop();
      }
    }
  }

  private void paintBlank(Graphics g) {
    g.setColor(0);

    g.setFont(smallFont);
    g.setClip(0, 0, 176, 208);
    g.fillRect(0, 0, 176, 208);

    g.setColor(16777215);
  }

  /**
   * 10 exits at once; any other key cancels back to the menu.
   */
  private void onTimedKey(int key) {
    if (key == 10) {
      endGame();
      stopLoop();
    } else {
      nextState = -6;
    }
  }

  /**
   * Moves playback between states: 0 stops and rewinds and 2 stops quietly, both only from
   * looping; 1 sets the volume and starts an endless loop (-1) unless already looping. Nothing
   * happens while sound is disabled. Most update methods call this with 1 every frame, so music
   * resumes on its own after a stop.
   */
  public void setSoundMode(byte state) {
    if (!soundEnabled) return;
    if (soundPlayer == null) { return; }
    if (state == 0)
    {
      if (soundState == 1) {
        soundState = 0;

        soundPlayer.stop();
        soundPlayer.seekTo(0L);
      }
    } else if (state == 2)
    {
      if (soundState == 1) {
        soundState = 2;

        soundPlayer.stopQuietly();
      }
    } else if ((state == 1) && (soundState != 1))
    {
      soundPlayer.setVolume(volume);
      soundPlayer.startLoop(-1);
      soundState = 1;
    }
  }

  /**
   * Draws one 35 by 14 label from the soft-key sheet by clipping a window and offsetting the image
   * so the wanted cell falls inside it. Types 1, 4, 3 and 5 show the cells at image x 0, 70, 105
   * and 140 at leftX. Type 2 is right-aligned at rightX, with the image's right edge 105 pixels
   * past it. y is the bottom edge, since anchors 36 and 40 are bottom-left and bottom-right.
   */
  public static void paintSoftKey(Graphics g, int leftX, int rightX, int y, byte type) {
    if (type == 1) {
      g.setClip(leftX, y - 14, 35, 14);
      g.drawImage(imageBank.images[softKeyImageId], leftX, y, 36);
    } else if (type == 2) {
      g.setClip(rightX - 35, y - 14, 35, 14);
      g.drawImage(imageBank.images[softKeyImageId], rightX + 105, y, 40);
    } else if (type == 4) {
      g.setClip(leftX, y - 14, 35, 14);
      g.drawImage(imageBank.images[softKeyImageId], leftX - 70, y, 36);
    } else if (type == 3) {
      g.setClip(leftX, y - 14, 35, 14);
      g.drawImage(imageBank.images[softKeyImageId], leftX - 105, y, 36);
    } else if (type == 5) {
      g.setClip(leftX, y - 14, 35, 14);
      g.drawImage(imageBank.images[softKeyImageId], leftX - 140, y, 36);
    }
  }

  /**
   * Starts at 0, or at minus the panel height when the text overflows, so the first line enters
   * from the bottom edge.
   */
  public static void resetScroll() {
    scrollSpeed = 0;
    scrollOffset = 0;

    if (textPanel.getContentHeight() > textPanel.visibleHeight)
      scrollOffset = (-textPanel.visibleHeight);
  }

  /**
   * Moves by scrollSpeed. Moving down, it stops with speed 0 at the content height; moving up, it
   * stops at 0. For example, content 300, offset 299 and speed 2 give offset 300 and speed 0.
   */
  public static void updateScroll()
  {
    if (scrollSpeed > 0) {
      if (scrollOffset < textPanel.getContentHeight() - scrollSpeed)
        scrollOffset += scrollSpeed;
      else if (textPanel.getContentHeight() > 0) {
        scrollOffset = textPanel.getContentHeight();
        scrollSpeed = 0;
      }

    }
    else if (scrollSpeed < 0) {
      if (scrollOffset >= -scrollSpeed)
        scrollOffset += scrollSpeed;
      else {
        scrollOffset = 0;
        scrollSpeed = 0;
      }
    }
  }

  /**
   * Same as updateScroll, but moving down it stops at the content height minus the panel height,
   * keeping the last page in view.
   */
  public static void updateScrollBounded() {
    if (scrollSpeed > 0) {
      if (scrollOffset < textPanel.getContentHeight() - scrollSpeed - textPanel.visibleHeight)
        scrollOffset += scrollSpeed;
      else if (textPanel.getContentHeight() > 0) {
        scrollOffset = (textPanel.getContentHeight() - textPanel.visibleHeight);
        scrollSpeed = 0;
      }

    }
    else if (scrollSpeed < 0) {
      if (scrollOffset >= -scrollSpeed)
        scrollOffset += scrollSpeed;
      else {
        scrollOffset = 0;
        scrollSpeed = 0;
      }
    }
  }

  /**
   * Accelerates by delta per call, capped at twice delta: expanding pushes the speed toward -2 *
   * delta, otherwise toward +2 * delta. With delta 1 the speed goes 0, 1, 2 and stays there.
   */
  public static void adjustScrollSpeed(boolean expanding, int delta) {
    if (expanding) {
      if (scrollSpeed > -(delta << 1))
        scrollSpeed -= delta;
    }
    else if (scrollSpeed < delta << 1) {
      scrollSpeed += delta;
    }
  }

  /**
   * Callback taking a flag: true applies the event for gameWorld.smsSelect, shows its popup
   * message and saves the settings record; false does nothing.
   */
  public void onToggle(boolean flag) {
    if (flag) {
      // Codes 0 to 4 show a popup in scene state 58 (mode 1 for code 2, mode 2 otherwise). Codes 5
      // and 6 return to scene state 42 with battle next state 15, and code 5 also sets skipTurn.
      switch (gameWorld.smsSelect) {
      case 0:
      case 1:
      case 3:
      case 4:
        gameWorld.state = 58;
        gameWorld.popupMode = 2;
        GameData.applyEvent(gameWorld.smsSelect);
        gameWorld.setPopupMessage(gameWorld.smsSelect);
        break;
      case 2:
        gameWorld.state = 58;
        gameWorld.popupMode = 1;
        GameData.applyEvent(gameWorld.smsSelect);
        gameWorld.setPopupMessage(gameWorld.smsSelect);
        break;
      case 5:
      case 6:
        gameWorld.state = 42;
        gameWorld.battleView.nextState = 15;
        GameData.applyEvent(gameWorld.smsSelect);
        gameWorld.setPopupMessage(gameWorld.smsSelect);

        if (gameWorld.smsSelect == 5) {
          gameWorld.battleView.skipTurn = true;
        }

      }

      // Runs whenever the flag is true, including codes that match no case above.
      saveStore.writeRecord(1, settingsData);
    }
  }
}
