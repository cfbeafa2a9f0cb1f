/*
 * Runs the in-game menu as one scrolling list whose contents change by page: main menu, status,
 * equipment, items, skills, system options, shop buying and selling, a quest reward screen, and an
 * item or skill picker for the active role in scene.battleView. Key presses enter through onKey,
 * which sends them to the popup while one is open and otherwise to the current page's handler.
 * Each handler changes page, step, selection or the party state, then calls buildList, which
 * refills the parallel row arrays and recomputes the scroll and the info text that paint later
 * reads. prepare or open must run first: prepare records the state to return to and loads the menu
 * images that close releases.
 */
import javax.microedition.lcdui.Graphics;

public class GameMenuScreen {

	private GameScene scene = null;

	public int page;

	public int selection;

	public int scrollStart;

	public short questId;

	public int listTop;

	public boolean fromMenu;

	public int viewHeight;

	public int visibleHeight;

	public int contentTop;

	public int choiceIndex;

	public int selectedOption;

	public byte[] choiceList;

	/**
	 * Sub-screen within the current page: 0 is the first list; 1 (and 2 on the skill page) are the
	 * lists reached by confirming a row in it.
	 */
	private byte step;

	/**
	 * Scene state written to GameScene.lastState when the menu closes.
	 */
	private int returnState;

	private int hero;

	/**
	 * Reused by page: an equipment slot index 0-3 on the equipment page, but an item id on the
	 * item page, where itemCard looks the card up by it.
	 */
	private int slot;

	private int caster;

	private int skill;

	private int amount;

	/**
	 * Row count for the arrays filled by startList; every cursor and paint loop is bounded by it.
	 */
	private int listCount;

	private String[] rowNames;

	private String[] rowValues;

	private boolean[] rowEnabled;

	private int[] rowIds;

	/**
	 * Card behind each row, or null for rows that are not items (heroes, options, and the unequip
	 * row on the equipment page).
	 */
	private Card[] rowCards;

	private Card[] stock;

	/**
	 * Last key pressed and not yet released, or -1; update reads it with heldTicks to auto-repeat.
	 */
	private int heldKey;

	private int heldTicks;

	private boolean popupOpen;

	/**
	 * 0 is a message with an OK soft key, 1 a yes/no question whose answer is in selectedOption.
	 */
	private byte popupType;

	/**
	 * What confirming "yes" does; 1 unequips hero's item in slot.
	 */
	private byte popupAction;

	private int popupWidth;

	private int popupHeight;

	private String popupText;

	private int choiceX;

	private int choiceY;

	private int choiceWidth;

	private int choiceHeight;

	private String statusText;

	private String infoText;

	private RichTextView infoView;

	private int infoX;

	private int infoY;

	private int infoWidth;

	private int infoHeight;

	/**
	 * Row ids of the main menu; they are not row indices, so id 7 (system) sits in row 5 and
	 * backToMain searches for it.
	 */
	private static final byte[] MAIN_ITEMS = { 0, 1, 2, 3, 4, 7 };

	/**
	 * Per equipment slot 0-3: the category label shown and the card tier a card must have to fit
	 * it; slots 2 and 3 share tier 4.
	 */
	private static final byte[] SLOT_CATEGORIES = { 1, 4, 5, 5 };

	private static final byte[] SLOT_TIERS = { 2, 3, 4, 4 };

	public GameMenuScreen(GameScene scene) {
		this.scene = scene;
		// Layout: the list starts 30 pixels below the screen top, leaves 26 pixels plus padding at
		// the bottom, and the two-line info box is centred horizontally and sits 2 pixels above
		// that bottom strip.
		listTop = GameCanvas.screenTop + 30;
		contentTop = listTop;
		viewHeight = GameCanvas.screenHeight - 30 - 26 - GameCanvas.padding;
		visibleHeight = viewHeight;
		infoWidth = GameCanvas.screenWidth - (GameCanvas.padding << 2);
		infoHeight = GameCanvas.lineHeight << 1;
		infoX = GameCanvas.screenLeft + (GameCanvas.screenWidth - infoWidth >> 1);
		infoY = GameCanvas.screenTop + GameCanvas.screenHeight - 26 - infoHeight - 2;
		infoView = new RichTextView();
		infoView.setFont(GameCanvas.smallFont);
		infoView.setTextColor(16777215);
		infoView.setSize(infoWidth - (GameCanvas.padding << 1), infoHeight);
		reset();
	}

	public void reset() {
		page = 0;
		selection = 0;
		scrollStart = 0;
		step = 0;
		fromMenu = false;
		popupOpen = false;
		popupText = null;
		statusText = null;
		infoText = null;
		choiceList = null;
		choiceIndex = 0;
		selectedOption = 0;
		heldKey = -1;
		listCount = 0;
	}

	/**
	 * Coming from state 42 forces page 1 and skips setting GameCanvas.timer; otherwise the timer
	 * is set to 7 and the current page is rebuilt from the top.
	 */
	public void open() {
		if (scene.prevState == 42) {
			page = 1;
		} else {
			GameCanvas.timer = 7;
		}
		popupOpen = false;
		heldKey = -1;
		setPage(page);
	}

	public void prepare() {
		// State 58 is the one main-menu row 4 switches to, so returning from it keeps the state
		// saved before it rather than overwriting it with 58.
		if (scene.prevState != 58) {
			returnState = scene.prevState;
		}
		fromMenu = false;
		heldKey = -1;
		loadImages();
		if (scene.prevState == 42) {
			setPage(page);
		} else {
			buildList();
		}
	}

	public void setPage(int p) {
		page = p;
		selection = 0;
		scrollStart = 0;
		step = 0;
		popupOpen = false;
		// The shop buy page takes its stock from the item group picked by GameScene.dialogId, so
		// that id must be set before setPage(9).
		if (page == 9) {
			stock = GameData.itemGroups[GameScene.dialogId];
		}
		buildList();
	}

	/**
	 * Called once per tick: a held up or down key repeats after more than 6 ticks and then every
	 * second tick, so ticks 8, 10, 12 each move the cursor; nothing repeats while a popup is open.
	 */
	public void update() {
		if (heldKey == 2 || heldKey == 8) {
			heldTicks++;
			if (heldTicks > 6 && (heldTicks & 1) == 0 && !popupOpen) {
				handleKey(heldKey);
			}
		}
	}

	public void onKeyReleased(int key) {
		if (key == heldKey) {
			heldKey = -1;
		}
	}

	public void onKey(int key) {
		// While the previous state is 50 and GameCanvas.timer is still running, every key is
		// ignored.
		if (scene.prevState == 50 && GameCanvas.timer != 0) {
			return;
		}
		heldKey = key;
		heldTicks = 0;
		statusText = null;
		if (popupOpen) {
			onPopupKey(key);
			return;
		}
		handleKey(key);
	}

	private void handleKey(int key) {
		switch (page) {
		case 0:
			onMainKey(key);
			break;
		case 1:
			onBattleKey(key);
			break;
		case 2:
			onStatusKey(key);
			break;
		case 3:
			onEquipKey(key);
			break;
		case 4:
			onItemKey(key);
			break;
		case 5:
			onSkillKey(key);
			break;
		case 6:
			onSystemKey(key);
			break;
		case 9:
		case 10:
			onShopKey(key);
			break;
		case 12:
			onQuestKey(key);
			break;
		default:
			break;
		}
	}

	/**
	 * With only two options, keys 2/4 and 6/8 both just flip selectedOption between yes (0) and no
	 * (1).
	 */
	private void onPopupKey(int key) {
		switch (key) {
		case 2:
		case 4:
			if (popupType == 1) {
				selectedOption = selectedOption == 0 ? 1 : 0;
			}
			break;
		case 6:
		case 8:
			if (popupType == 1) {
				selectedOption = selectedOption == 1 ? 0 : 1;
			}
			break;
		case 5:
		case 10:
			popupOpen = false;
			// Only a yes on a popup opened with popupAction 1 acts; the unequip row leads here via
			// onEquipKey, then the list is rebuilt to show the emptied slot.
			if (popupType == 1 && selectedOption == 0 && popupAction == 1) {
				unequip(hero, slot);
				buildList();
			}
			break;
		case 11:
			popupOpen = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a 130-wide, two-line OK popup; the next key closes it through onPopupKey.
	 */
	private void showMessage(String text) {
		openPopup(130, GameCanvas.lineHeight << 1, (byte) 0);
		setPopupText(text);
		popupOpen = true;
	}

	public void openPopup(int w, int h, byte type) {
		popupWidth = w;
		popupHeight = h;
		popupType = type;
		popupAction = 0;
		popupText = null;
		selectedOption = 0;
	}

	public void setPopupText(String text) {
		popupText = text;
	}

	public void clearText() {
		popupOpen = false;
		popupText = null;
		statusText = null;
	}

	/**
	 * Width starts at 60 and grows to the widest action label plus eight paddings; height is one
	 * line per choice plus top and bottom padding, and the box is centred on the screen.
	 */
	public void layoutChoices() {
		choiceIndex = 0;
		choiceWidth = 60;
		for (int i = 0; i < choiceList.length; i++) {
			choiceWidth = Math.max(choiceWidth,
					GameCanvas.smallFont.stringWidth(GameText.ITEM_ACTIONS[choiceList[i]]) + (GameCanvas.padding << 3));
		}
		choiceHeight = GameCanvas.lineHeight * choiceList.length + (GameCanvas.padding << 1);
		choiceX = GameCanvas.screenLeft + (GameCanvas.screenWidth - choiceWidth >> 1);
		choiceY = GameCanvas.screenTop + (GameCanvas.screenHeight - choiceHeight >> 1);
	}

	/**
	 * Wraps at both ends: key 2 on row 0 jumps to the last row, key 8 on the last row jumps to row
	 * 0; an empty list is left alone.
	 */
	private void moveCursor(int key) {
		if (listCount == 0) {
			return;
		}
		if (key == 2) {
			selection--;
			if (selection < 0) {
				selection = listCount - 1;
			}
		} else if (key == 8) {
			selection++;
			if (selection > listCount - 1) {
				selection = 0;
			}
		}
		fitScroll();
		buildInfo();
	}

	/**
	 * Keeps the selected row inside the visible window and never scrolls past the last full page;
	 * with 10 rows, 5 visible and selection 7 from scrollStart 0, scrollStart becomes 7 - 5 + 1 =
	 * 3.
	 */
	private void fitScroll() {
		int rows = visibleRows();
		if (selection < scrollStart) {
			scrollStart = selection;
		} else if (selection >= scrollStart + rows) {
			scrollStart = selection - rows + 1;
		}
		if (scrollStart > Math.max(0, listCount - rows)) {
			scrollStart = Math.max(0, listCount - rows);
		}
	}

	/**
	 * Pages with an info box lose the space below the list down to 4 pixels above it; one padding
	 * is added because the last row needs no gap after it, so a height of 100 with lineHeight 16
	 * and padding 4 gives 104 / 20 = 5 rows.
	 */
	private int visibleRows() {
		int height = viewHeight;
		if (hasInfo()) {
			height = infoY - 4 - listTop;
		}
		return (height + GameCanvas.padding) / (GameCanvas.lineHeight + GameCanvas.padding);
	}

	/**
	 * Pages that show the info box: battle, items, shop, and the second step of equipment and
	 * skills.
	 */
	private boolean hasInfo() {
		return page == 1 || page == 4 || page == 9 || page == 10 || (page == 3 || page == 5) && step == 1;
	}

	/**
	 * When GameScene.stageDone is set the scene goes straight to state 42 and the saved return
	 * state and timer are left untouched.
	 */
	private void close() {
		popupOpen = false;
		heldKey = -1;
		fromMenu = false;
		releaseImages();
		if (GameScene.stageDone) {
			scene.state = 42;
			return;
		}
		GameScene.lastState = returnState;
		GameCanvas.timer = -7;
	}

	/**
	 * Each image is acquired only when its id is -1, so repeated prepare calls do not load it
	 * twice.
	 */
	private void loadImages() {
		if (GameCanvas.menuFrameId == -1) {
			GameCanvas.menuFrameId = ImageCache.acquire("menu_4");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.menuFrameId);
		}
		if (GameCanvas.menuBackId == -1) {
			GameCanvas.menuBackId = ImageCache.acquire("menu_2");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.menuBackId);
		}
		if (GameCanvas.uiSheetId == -1) {
			GameCanvas.uiSheetId = ImageCache.acquire("ui02");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.uiSheetId);
		}
		if (GameCanvas.moneyIconId == -1) {
			GameCanvas.moneyIconId = ImageCache.acquire("menu_money");
			GameCanvas.imageBank.loadQueuedEntry(GameCanvas.moneyIconId);
		}
	}

	/**
	 * Every id is reset to -1 even if it was already unset, so the next loadImages acquires all
	 * four again.
	 */
	private void releaseImages() {
		if (GameCanvas.menuFrameId > -1) {
			ImageCache.releaseIndex(GameCanvas.menuFrameId);
		}
		GameCanvas.menuFrameId = -1;
		if (GameCanvas.menuBackId > -1) {
			ImageCache.releaseIndex(GameCanvas.menuBackId);
		}
		GameCanvas.menuBackId = -1;
		if (GameCanvas.uiSheetId > -1) {
			ImageCache.releaseIndex(GameCanvas.uiSheetId);
		}
		GameCanvas.uiSheetId = -1;
		if (GameCanvas.moneyIconId > -1) {
			ImageCache.releaseIndex(GameCanvas.moneyIconId);
		}
		GameCanvas.moneyIconId = -1;
		ImageCache.unloadQueued();
	}

	/**
	 * True only while the menu was opened from state 42 and the active battle role's actionType is
	 * 4; page 1 then lists that role's skills instead of items.
	 */
	private boolean battleSkills() {
		return scene.prevState == 42
				&& scene.battleView.roles[scene.battleView.activeRole].actionType == 4;
	}

	/**
	 * All rows start enabled with null values; callers fill names, ids and values and disable rows
	 * afterwards.
	 */
	private void startList(int count) {
		listCount = count;
		rowNames = new String[count];
		rowValues = new String[count];
		rowEnabled = new boolean[count];
		rowIds = new int[count];
		rowCards = new Card[count];
		for (int i = 0; i < count; i++) {
			rowEnabled[i] = true;
		}
	}

	private void addCardRow(int i, Card card, String value) {
		rowCards[i] = card;
		rowNames[i] = GameText.itemName(card.id);
		rowValues[i] = value;
	}

	private void addHeroRows() {
		startList(Army.partySize);
		for (int i = 0; i < Army.partySize; i++) {
			int h = Army.party[i];
			rowIds[i] = h;
			rowNames[i] = GameText.PARTY_MEMBER_NAMES[h];
			// MP is shown when choosing a caster, and on the item page when the chosen item id is
			// 3 to 5; every other hero list shows HP.
			if (page == 5 && step == 0 || page == 4 && slot >= 3 && slot <= 5) {
				rowValues[i] = "MP " + Army.mp[h] + "/" + Army.maxMp[h];
			} else {
				rowValues[i] = "HP " + Army.hp[h] + "/" + Army.maxHp[h];
			}
		}
	}

	private int troopCount() {
		return Army.items == null ? 0 : Army.items.length;
	}

	/**
	 * Each page counts its rows first, sizes the arrays with startList, then fills them;
	 * afterwards selection is clamped into the new list, so a list that shrank after using or
	 * selling an item still points at a valid row.
	 */
	private void buildList() {
		int n = 0;
		switch (page) {
		case 0:
			startList(MAIN_ITEMS.length);
			for (int i = 0; i < MAIN_ITEMS.length; i++) {
				rowIds[i] = MAIN_ITEMS[i];
				rowNames[i] = GameText.GAME_MENU_ITEMS[MAIN_ITEMS[i]];
			}
			break;
		case 1:
			if (battleSkills()) {
				Actor role = scene.battleView.roles[scene.battleView.activeRole];
				startList(3);
				for (int i = 0; i < 3; i++) {
					rowIds[i] = role.skills[i];
					// Skill names are indexed by the role's kind minus 10; empty skill slots (-1)
					// stay listed but disabled and show no cost.
					rowNames[i] = GameText.MAGIC_SKILL_NAMES[role.kind - 10][i];
					if (role.skills[i] == -1) {
						rowEnabled[i] = false;
					} else {
						rowValues[i] = "MP " + GameData.mpCostOf(role.skills[i]);
					}
				}
			} else {
				// Only tier 0 cards with id below 18 are offered in battle; the same test runs in
				// both passes so the count matches the filled rows.
				for (int i = 0; i < troopCount(); i++) {
					if (Army.items[i].tier == 0 && Army.items[i].id < 18) {
						n++;
					}
				}
				startList(n);
				n = 0;
				for (int i = 0; i < troopCount(); i++) {
					if (Army.items[i].tier == 0 && Army.items[i].id < 18) {
						addCardRow(n++, Army.items[i], GameText.QUANTITY_PREFIX + Army.items[i].count);
					}
				}
			}
			break;
		case 2:
			addHeroRows();
			break;
		case 3:
			if (step == 0) {
				startList(4);
				for (int i = 0; i < 4; i++) {
					rowIds[i] = i;
					rowNames[i] = GameText.ITEM_CATEGORIES[SLOT_CATEGORIES[i]];
					if (Army.equipment[hero][i] == -1) {
						rowValues[i] = GameText.EMPTY_SLOT;
					} else {
						rowValues[i] = GameText.itemName(Army.equipment[hero][i]);
					}
				}
			} else {
				// With the slot occupied, row 0 is an unequip entry with no card, followed by
				// every carried card that fits this hero and slot.
				if (Army.equipment[hero][slot] != -1) {
					n++;
				}
				for (int i = 0; i < troopCount(); i++) {
					if (fits(Army.items[i], hero, slot)) {
						n++;
					}
				}
				startList(n);
				n = 0;
				if (Army.equipment[hero][slot] != -1) {
					rowNames[n++] = GameText.ITEM_ACTIONS[8];
				}
				for (int i = 0; i < troopCount(); i++) {
					if (fits(Army.items[i], hero, slot)) {
						addCardRow(n++, Army.items[i], GameText.QUANTITY_PREFIX + Army.items[i].count);
					}
				}
			}
			break;
		case 4:
			if (step == 0) {
				startList(troopCount());
				for (int i = 0; i < troopCount(); i++) {
					addCardRow(i, Army.items[i], GameText.QUANTITY_PREFIX + Army.items[i].count);
				}
			} else {
				addHeroRows();
			}
			break;
		case 5:
			if (step == 1) {
				startList(3);
				for (int i = 0; i < 3; i++) {
					rowNames[i] = GameText.MAGIC_SKILL_NAMES[caster][i];
					if (Army.skills[caster][i] == -1) {
						rowIds[i] = -1;
						rowEnabled[i] = false;
					} else {
						// Skill ids pack the hero into the upper bits: caster 1, slot 2 gives (1
						// << 3) + 2 = 10.
						rowIds[i] = (caster << 3) + i;
						rowValues[i] = "MP " + GameData.mpCostOf((byte) rowIds[i]);
					}
				}
			} else {
				addHeroRows();
			}
			break;
		case 6:
			startList(5);
			for (int i = 0; i < 5; i++) {
				rowIds[i] = i;
				rowNames[i] = GameText.SYSTEM_MENU_OPTIONS[i];
			}
			break;
		case 9:
			startList(stock.length);
			for (int i = 0; i < stock.length; i++) {
				addCardRow(i, stock[i], "" + GameData.priceOf(stock[i]));
			}
			break;
		case 10:
			startList(troopCount());
			for (int i = 0; i < troopCount(); i++) {
				addCardRow(i, Army.items[i], "" + GameData.sellPriceOf(Army.items[i]));
			}
			break;
		case 12:
			// A quest with no reward choices gives an empty list, which onQuestKey reports as
			// choice -1.
			Card[] choices = UnitSlots.quests[questId].rewardChoices;
			startList(choices == null ? 0 : choices.length);
			for (int i = 0; i < listCount; i++) {
				addCardRow(i, choices[i], GameText.QUANTITY_PREFIX + choices[i].count);
			}
			break;
		default:
			startList(0);
			break;
		}
		if (selection > listCount - 1) {
			selection = Math.max(0, listCount - 1);
		}
		fitScroll();
		buildInfo();
	}

	/**
	 * Picks the text for the selected row and only resets infoView when it differs from the last
	 * text, so the same text is not laid out again every time the cursor moves.
	 */
	private void buildInfo() {
		String text = null;
		Card card = listCount > 0 ? rowCards[selection] : null;
		if (page == 1 && battleSkills()) {
			if (rowIds[selection] != -1) {
				// Battle skill ids are split back into hero and slot: 26 gives tooltip [26 >>
				// 3][26 & 7] = [3][2].
				text = GameText.SKILL_TOOLTIPS[rowIds[selection] >> 3][rowIds[selection] & 7];
			}
		} else if (page == 3) {
			if (step == 0 && Army.equipment[hero][selection] != -1) {
				text = GameData.describe(new Card(Army.equipment[hero][selection], (byte) 1));
			} else if (step == 1 && listCount > 0) {
				// For the unequip row the card is null, so rank -1 previews the stats with the
				// slot empty.
				text = statChanges(hero, slot, card == null ? -1 : card.id);
			}
		} else if (page == 4 && step == 1) {
			text = GameData.describe(itemCard());
		} else if (page == 5 && step == 1) {
			if (rowIds[selection] != -1) {
				text = GameText.SKILL_TOOLTIPS[caster][selection];
			}
		} else if (card != null) {
			text = GameData.describe(card);
		}
		if (text == null || !text.equals(infoText)) {
			infoText = text;
			infoView.setText(text == null ? "" : text);
		}
	}

	/**
	 * Looks up the carried card whose id equals slot (the item chosen on the item page); null once
	 * the last one is used.
	 */
	private Card itemCard() {
		for (int i = 0; i < troopCount(); i++) {
			if (Army.items[i].id == slot) {
				return Army.items[i];
			}
		}
		return null;
	}

	private short[] heroStats(int h) {
		short[] stats = new short[5];
		stats[0] = Army.attack[h];
		stats[1] = Army.magicAttack[h];
		stats[2] = Army.defense[h];
		stats[3] = Army.magicDefense[h];
		stats[4] = Army.speed[h];
		return stats;
	}

	/**
	 * Previews equipping by writing the candidate into the slot, recalculating, reading the stats,
	 * then restoring the old item and recalculating again; the restore must come before returning
	 * or the preview would become a real change. Only stats that differ are listed, one per line,
	 * as name old->new.
	 */
	private String statChanges(int h, int s, int rank) {
		short[] before = heroStats(h);
		short old = Army.equipment[h][s];
		Army.equipment[h][s] = (short) rank;
		Army.recalcStats((byte) h);
		short[] after = heroStats(h);
		Army.equipment[h][s] = old;
		Army.recalcStats((byte) h);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < before.length; i++) {
			if (before[i] != after[i]) {
				if (text.length() > 0) {
					text.append(GameText.NEWLINE);
				}
				text.append(GameText.STAT_NAMES[i + 2]).append(' ').append(before[i]).append("->").append(after[i]);
			}
		}
		return text.toString();
	}

	/**
	 * A card fits only if its tier matches the slot's tier and GameData allows this hero to equip
	 * it.
	 */
	private boolean fits(Card card, int h, int s) {
		return card.tier == SLOT_TIERS[s] && GameData.canEquip(card, (byte) h);
	}

	/**
	 * Tier 2 goes to slot 0 and tier 3 to slot 1; anything else goes to slot 2 if it is empty,
	 * else to slot 3, matching the two tier-4 slots.
	 */
	private int slotFor(Card card, int h) {
		if (card.tier == 2) {
			return 0;
		}
		if (card.tier == 3) {
			return 1;
		}
		if (Army.equipment[h][2] == -1) {
			return 2;
		}
		return 3;
	}

	/**
	 * One copy of the new card leaves the inventory and any item it replaces returns to it as a
	 * single card before the stats are recalculated.
	 */
	void equip(int h, int s, Card card) {
		short old = Army.equipment[h][s];
		Army.removeItem(card, 1);
		if (old != -1) {
			Army.addItem(new Card(old, (byte) 1));
		}
		Army.equipment[h][s] = card.id;
		Army.recalcStats((byte) h);
	}

	void unequip(int h, int s) {
		Army.addItem(new Card(Army.equipment[h][s], (byte) 1));
		Army.equipment[h][s] = -1;
		Army.recalcStats((byte) h);
	}

	/**
	 * The item counts as used only if HP, MP or max HP changed; otherwise nothing is consumed and
	 * false is returned so the caller can report it.
	 */
	boolean useOn(int h, Card card) {
		short hp = Army.hp[h];
		short mp = Army.mp[h];
		short maxHp = Army.maxHp[h];
		scene.useItem((byte) h, card);
		if (hp == Army.hp[h] && mp == Army.mp[h] && maxHp == Army.maxHp[h]) {
			return false;
		}
		Army.removeItem(card, 1);
		return true;
	}

	/**
	 * Money is checked against the full total first; at price 30 and count 4 the purchase needs
	 * 120 and fails without change when less is held.
	 */
	boolean buy(Card card, int count) {
		int total = GameData.priceOf(card) * count;
		if (Army.money < total) {
			return false;
		}
		Army.money -= total;
		Army.addItem(new Card(card.id, (byte) count));
		return true;
	}

	void sell(Card card, int count) {
		Army.money += GameData.sellPriceOf(card) * count;
		Army.removeItem(card, count);
	}

	/**
	 * Count carried of the given item id, 0 when none is held.
	 */
	private int owned(short rank) {
		for (int i = 0; i < troopCount(); i++) {
			if (Army.items[i].id == rank) {
				return Army.items[i].count;
			}
		}
		return 0;
	}

	/**
	 * Falls back to position 0 when the hero is not in the party, so cycling from such a hero
	 * starts at the front.
	 */
	private int partyIndex(int h) {
		for (int i = 0; i < Army.partySize; i++) {
			if (Army.party[i] == h) {
				return i;
			}
		}
		return 0;
	}

	private void onMainKey(int key) {
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			// Rows are chosen by their id, not their position; row 4 leaves the menu for state 58
			// with fromMenu set instead of opening a page.
			switch (rowIds[selection]) {
			case 0:
				hero = Army.party[0];
				setPage(2);
				break;
			case 1:
				hero = Army.party[0];
				setPage(3);
				break;
			case 2:
				setPage(4);
				break;
			case 3:
				setPage(5);
				break;
			case 4:
				fromMenu = true;
				scene.state = 58;
				break;
			case 7:
				setPage(6);
				break;
			default:
				break;
			}
			break;
		case 11:
			close();
			break;
		default:
			break;
		}
	}

	/**
	 * Reopens the main menu with the cursor on the row whose id matches the page being left.
	 */
	private void backToMain(int item) {
		setPage(0);
		for (int i = 0; i < listCount; i++) {
			if (rowIds[i] == item) {
				selection = i;
			}
		}
		fitScroll();
	}

	private void onBattleKey(int key) {
		BattleScene battle = scene.battleView;
		Actor role = battle.roles[battle.activeRole];
		if (battleSkills()) {
			switch (key) {
			case 2:
			case 8:
				moveCursor(key);
				break;
			case 5:
				// Confirming a skill here only checks its MP cost and, for skill 26, that at least
				// 3000 money is held, showing a message on failure.
				if (rowIds[selection] == -1) {
					break;
				}
				if (role.mp < GameData.mpCostOf((byte) rowIds[selection])) {
					showMessage(GameText.MAGIC_NOT_ENOUGH);
				} else if (rowIds[selection] == 26 && Army.money < 3000) {
					showMessage(GameText.MONEY_NOT_ENOUGH);
				}
				break;
			default:
				break;
			}
			return;
		}
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			if (listCount == 0) {
				break;
			}
			role.item = rowCards[selection];
			// An item whose subTier is 1 gets target mode 0; every other item gets target mode 1.
			role.targetMode = (byte) (rowCards[selection].subTier == 1 ? 0 : 1);
			battle.nextState = 3;
			close();
			break;
		case 11:
			// Backing out marks the role not ready and sets the battle's next state to 2 before
			// closing.
			battle.nextState = 2;
			role.ready = false;
			close();
			break;
		default:
			break;
		}
	}

	private void onStatusKey(int key) {
		switch (key) {
		case 4:
		case 2:
			// Adding partySize - 1 before the modulo steps back one member without going negative:
			// index 0 of 3 gives (0 + 2) % 3 = 2.
			hero = Army.party[(partyIndex(hero) + Army.partySize - 1) % Army.partySize];
			break;
		case 6:
		case 8:
			hero = Army.party[(partyIndex(hero) + 1) % Army.partySize];
			break;
		case 5:
		case 10:
		case 11:
			backToMain(0);
			break;
		default:
			break;
		}
	}

	private void onEquipKey(int key) {
		if (step == 0) {
			switch (key) {
			case 4:
				hero = Army.party[(partyIndex(hero) + Army.partySize - 1) % Army.partySize];
				buildList();
				break;
			case 6:
				hero = Army.party[(partyIndex(hero) + 1) % Army.partySize];
				buildList();
				break;
			case 2:
			case 8:
				moveCursor(key);
				break;
			case 5:
			case 10:
				// The cursor row becomes the slot; the list then switches to the cards that fit
				// it.
				slot = selection;
				step = 1;
				selection = 0;
				scrollStart = 0;
				buildList();
				break;
			case 11:
				backToMain(1);
				break;
			default:
				break;
			}
			return;
		}
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			if (listCount == 0) {
				break;
			}
			// Only the unequip row has no card, so confirming it asks yes/no first instead of
			// acting.
			if (rowCards[selection] == null) {
				openPopup(130, GameCanvas.lineHeight * 3, (byte) 1);
				setPopupText(GameText.CONFIRM_UNEQUIP);
				popupAction = 1;
				popupOpen = true;
				break;
			}
			equip(hero, slot, rowCards[selection]);
			step = 0;
			selection = slot;
			buildList();
			break;
		case 11:
			step = 0;
			selection = slot;
			buildList();
			break;
		default:
			break;
		}
	}

	private void onItemKey(int key) {
		if (step == 0) {
			switch (key) {
			case 2:
			case 8:
				moveCursor(key);
				break;
			case 5:
			case 10:
				if (listCount == 0) {
					break;
				}
				Card card = rowCards[selection];
				// Tier 0 items are used on a hero, except subTier 1 ones, which are refused
				// outside battle; the item id is kept in slot for the hero step.
				if (card.tier == 0) {
					if (card.subTier == 1) {
						showMessage(GameText.ONLY_IN_BATTLE);
						break;
					}
					slot = card.id;
					step = 1;
					selection = 0;
					scrollStart = 0;
					buildList();
				} else if (card.tier == 2 || card.tier == 3 || card.tier == 4) {
					for (int i = 0; i < Army.partySize; i++) {
						if (GameData.canEquip(card, Army.party[i])) {
							hero = Army.party[i];
							slot = slotFor(card, hero);
							page = 3;
							step = 1;
							selection = 0;
							buildList();
							for (int j = 0; j < listCount; j++) {
								if (rowCards[j] == card) {
									selection = j;
								}
							}
							fitScroll();
							buildInfo();
							return;
						}
					}
					showMessage(GameText.NO_ONE_CAN_EQUIP);
				}
				break;
			case 11:
				backToMain(2);
				break;
			default:
				break;
			}
			return;
		}
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			Card card = itemCard();
			if (card == null) {
				break;
			}
			// rowIds holds hero ids here; when the last copy is used up the page falls back to the
			// item list.
			if (!useOn(rowIds[selection], card)) {
				showMessage(GameText.INVALID_USE);
			} else if (itemCard() == null) {
				step = 0;
				selection = 0;
			}
			buildList();
			break;
		case 11:
			step = 0;
			buildList();
			// Back on the item list the cursor returns to the item that was being used, if it is
			// still carried.
			for (int i = 0; i < listCount; i++) {
				if (rowCards[i].id == slot) {
					selection = i;
				}
			}
			fitScroll();
			buildInfo();
			break;
		default:
			break;
		}
	}

	private void onSkillKey(int key) {
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			if (step == 0) {
				caster = rowIds[selection];
				step = 1;
				selection = 0;
				scrollStart = 0;
				buildList();
			} else if (step == 1) {
				if (rowIds[selection] == -1) {
					break;
				}
				skill = rowIds[selection];
				// Outside battle only skill ids 8 to 10, caster 1's three slots, can be cast;
				// skill 9 targets the caster itself, the others go on to a target list at step 2.
				if (skill < 8 || skill > 10) {
					showMessage(GameText.ONLY_IN_BATTLE);
				} else if (Army.mp[caster] < GameData.mpCostOf((byte) skill)) {
					showMessage(GameText.MAGIC_NOT_ENOUGH);
				} else if (skill == 9) {
					scene.castSkill((byte) caster, (byte) skill, (byte) caster);
					buildList();
				} else {
					step = 2;
					selection = 0;
					scrollStart = 0;
					buildList();
				}
			} else {
				if (Army.mp[caster] < GameData.mpCostOf((byte) skill)) {
					showMessage(GameText.MAGIC_NOT_ENOUGH);
					break;
				}
				scene.castSkill((byte) caster, (byte) skill, (byte) rowIds[selection]);
				buildList();
			}
			break;
		case 11:
			if (step == 0) {
				backToMain(3);
			} else {
				step--;
				// Going back restores the cursor: to the caster's party position at step 0, or to
				// the skill's slot at step 1 (skill 10 gives 10 & 7 = 2).
				selection = step == 0 ? partyIndex(caster) : skill & 7;
				buildList();
			}
			break;
		default:
			break;
		}
	}

	private void onSystemKey(int key) {
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			switch (rowIds[selection]) {
			case 0:
				close();
				break;
			case 1:
				// Rows 1 and 2 set the canvas's selectedAction to 0 or 1 and request canvas state
				// -11, showing the option name in the status bar meanwhile.
				statusText = GameText.SYSTEM_MENU_OPTIONS[1];
				scene.canvas.selectedAction = 0;
				GameCanvas.nextState = -11;
				break;
			case 2:
				statusText = GameText.SYSTEM_MENU_OPTIONS[2];
				scene.canvas.selectedAction = 1;
				GameCanvas.nextState = -11;
				break;
			case 3:
				GameCanvas.nextState = 2;
				break;
			case 4:
				GameCanvas.nextState = -8;
				break;
			default:
				break;
			}
			break;
		case 11:
			backToMain(7);
			break;
		default:
			break;
		}
	}

	private void onShopKey(int key) {
		if (step == 0) {
			switch (key) {
			case 2:
			case 8:
				moveCursor(key);
				break;
			case 5:
			case 10:
				if (listCount == 0) {
					break;
				}
				// Buying is refused when 99 of the item are already carried; otherwise the amount
				// dialog opens at 1.
				if (page == 9 && owned(rowCards[selection].id) >= 99) {
					showMessage(GameText.MAX_ITEMS_REACHED);
					break;
				}
				amount = 1;
				step = 1;
				break;
			case 11:
				close();
				break;
			default:
				break;
			}
			return;
		}
		Card card = rowCards[selection];
		// The amount is capped at 99 minus what is carried when buying, and at the stack size when
		// selling; keys 2/6 raise it and 4/8 lower it, never below 1.
		int max = page == 9 ? 99 - owned(card.id) : card.count;
		switch (key) {
		case 2:
		case 6:
			if (amount < max) {
				amount++;
			}
			break;
		case 4:
		case 8:
			if (amount > 1) {
				amount--;
			}
			break;
		case 5:
		case 10:
			if (page == 9) {
				if (!buy(card, amount)) {
					showMessage(GameText.NOT_ENOUGH_MONEY);
					break;
				}
			} else {
				sell(card, amount);
			}
			step = 0;
			buildList();
			break;
		case 11:
			step = 0;
			break;
		default:
			break;
		}
	}

	private void onQuestKey(int key) {
		switch (key) {
		case 2:
		case 8:
			moveCursor(key);
			break;
		case 5:
		case 10:
			// A quest that can be taken is accepted; otherwise one that is not finished but can be
			// completed is finished with the chosen reward row. The menu closes either way.
			if (UnitSlots.canTake(questId)) {
				scene.acceptQuest(questId);
			} else if (UnitSlots.quests[questId].state != UnitSlots.STATE_FINISHED && UnitSlots.canComplete(questId)) {
				scene.finishQuest(questId, listCount > 0 ? selection : -1);
			}
			close();
			break;
		case 11:
			close();
			break;
		default:
			break;
		}
	}

	public void paint(Graphics g) {
		g.setFont(GameCanvas.smallFont);
		// From state 42, page 1 draws only the compact panel over the battle, without the
		// full-screen frame or soft keys.
		if (page == 1 && scene.prevState == 42) {
			paintSkillPanel(g);
			if (popupOpen) {
				paintPopup(g, true, false);
			}
			return;
		}
		int x = GameCanvas.screenLeft;
		int y = GameCanvas.screenTop;
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		// 176 by 208 is the whole canvas; the clip is reset before each frame or panel because the
		// previous step narrowed it.
		g.setClip(0, 0, 176, 208);
		Util.drawDialogFrame(g, x, y, w, h);
		switch (page) {
		case 0:
			paintTitle(g, GameText.MENU);
			break;
		case 1:
			paintTitle(g, GameText.GAME_MENU_ITEMS[2]);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			paintTitle(g, GameText.GAME_MENU_ITEMS[page - 2]);
			break;
		case 6:
			paintTitle(g, GameText.GAME_MENU_ITEMS[7]);
			break;
		case 9:
		case 10:
			paintTitle(g, GameText.SHOP_ACTIONS[page - 9]);
			break;
		case 12:
			paintTitle(g, GameText.TASK_DESCRIPTION_LABEL);
			break;
		default:
			break;
		}
		g.setClip(x, y, w, h);
		if (page == 2) {
			paintStatus(g);
		} else if (page == 12) {
			paintQuest(g);
		} else {
			int top = listTop;
			if (page == 3 && step == 0) {
				paintHeroName(g, top);
				top += GameCanvas.lineHeight;
			}
			// The equipment page's first step puts the hero name with left/right arrows above the
			// slot rows.
			paintRows(g, infoX, top, infoWidth - 10);
			if (hasInfo()) {
				g.setClip(0, 0, 176, 208);
				Util.drawPanel(g, infoX, infoY, infoWidth, infoHeight, 1, 2);
				g.setClip(infoX + 2, infoY + 2, infoWidth - 4, infoHeight - 4);
				infoView.paint(g, infoX + GameCanvas.padding, infoY + GameCanvas.padding);
			}
		}
		if ((page == 9 || page == 10) && step == 1) {
			paintAmount(g);
		}
		g.setClip(0, 0, 176, 208);
		GameCanvas.paintSoftKey(g, x + GameCanvas.padding, x + w - GameCanvas.padding, y + h - GameCanvas.padding,
				(byte) 1);
		GameCanvas.paintSoftKey(g, x + GameCanvas.padding, x + w - GameCanvas.padding, y + h - GameCanvas.padding,
				(byte) 2);
		paintStatusBar(g);
		if (popupOpen) {
			paintPopup(g, popupType == 0, popupType == 1);
		}
	}

	private void paintTitle(Graphics g, String title) {
		g.setClip(0, 0, 176, 208);
		Util.drawOutlinedString(g, title, 88, GameCanvas.screenTop + 5, 17, 0, 16770914);
	}

	/**
	 * Draws only the rows in the scroll window, one pitch apart, and adds a scroll bar to the
	 * right when the list has more rows than fit.
	 */
	private void paintRows(Graphics g, int x, int y, int w) {
		int rows = visibleRows();
		int pitch = GameCanvas.lineHeight + GameCanvas.padding;
		for (int r = 0; r < rows && scrollStart + r < listCount; r++) {
			int i = scrollStart + r;
			int rowY = y + pitch * r;
			g.setClip(0, 0, 176, 208);
			Util.drawPanel(g, x, rowY, w, GameCanvas.lineHeight, 1, 2);
			if (i == selection) {
				Util.drawTwoToneBox(g, x + 2, rowY + 2, w - 4, GameCanvas.lineHeight - 4, 14443264, 14443264, 0, 2);
			}
			g.setClip(x + 2, rowY, w - 4, GameCanvas.lineHeight);
			// Disabled rows, such as empty skill slots, are drawn grey (0x444444) instead of
			// white; names are left-anchored and values right-anchored.
			g.setColor(rowEnabled[i] ? 16777215 : 4473924);
			g.drawString(rowNames[i], x + GameCanvas.padding, rowY + GameCanvas.textBaseline, 20);
			if (rowValues[i] != null) {
				g.drawString(rowValues[i], x + w - GameCanvas.padding, rowY + GameCanvas.textBaseline, 24);
			}
		}
		g.setClip(0, 0, 176, 208);
		if (listCount > rows) {
			Util.drawScrollBar(g, x + w + 1, y, 8, rows * pitch - GameCanvas.padding, scrollStart, listCount, rows);
		}
	}

	private void paintHeroName(Graphics g, int y) {
		g.setClip(0, 0, 176, 208);
		g.setColor(5841434);
		g.drawString(GameText.PARTY_MEMBER_NAMES[hero], 88, y + GameCanvas.textBaseline, 17);
		if (Army.partySize > 1) {
			Util.drawArrowButton(g, 88 - 40, y + 5, 5, 9, 3, 5841434, 11172176);
			Util.drawArrowButton(g, 88 + 35, y + 5, 5, 9, 1, 5841434, 11172176);
		}
	}

	private void paintStatus(Graphics g) {
		int x = infoX + GameCanvas.padding;
		int y = listTop;
		int line = GameCanvas.fontHeight + 2;
		paintHeroName(g, y);
		if (GameCanvas.uiSheetId > -1 && ImageCache.images[GameCanvas.uiSheetId] != null) {
			Util.drawIconSmall(g, x, y, (byte) hero);
			g.setClip(0, 0, 176, 208);
		}
		y += GameCanvas.lineHeight;
		g.setColor(5841434);
		String[] labels = new String[9];
		String[] values = new String[9];
		labels[0] = "Lv";
		values[0] = Army.heroLevels[hero] + GameText.LEVEL_SUFFIX;
		labels[1] = GameText.STAT_NAMES[0];
		values[1] = Army.hp[hero] + "/" + Army.maxHp[hero];
		labels[2] = GameText.STAT_NAMES[1];
		values[2] = Army.mp[hero] + "/" + Army.maxMp[hero];
		short[] stats = heroStats(hero);
		for (int i = 0; i < 5; i++) {
			labels[3 + i] = GameText.STAT_NAMES[2 + i];
			values[3 + i] = "" + stats[i];
		}
		labels[8] = "EXP";
		// Experience is shown as current over the amount GameData gives for the hero's next level.
		values[8] = Army.exp[hero] + "/" + GameData.expForLevel((byte) hero);
		for (int i = 0; i < labels.length; i++) {
			g.drawString(labels[i], x, y + line * i, 20);
			g.drawString(values[i], x + infoWidth - (GameCanvas.padding << 1), y + line * i, 24);
		}
	}

	private void paintQuest(Graphics g) {
		int x = infoX + GameCanvas.padding;
		int y = listTop;
		int line = GameCanvas.fontHeight + 2;
		UnitSlots.Slot quest = UnitSlots.quests[questId];
		g.setColor(5841434);
		g.drawString(GameText.TASK_PROGRESS_LABEL, x, y, 20);
		// The finish marker shows both for quests already finished and for ones whose requirements
		// are now met.
		if (quest.state == UnitSlots.STATE_FINISHED || UnitSlots.canComplete(questId)) {
			g.drawString(GameText.FINISH, x + infoWidth - (GameCanvas.padding << 1), y, 24);
		}
		y += line;
		if (quest.requiredItems != null) {
			g.drawString(GameText.REQUIRED_LABEL, x, y, 20);
			y += line;
			for (int i = 0; i < quest.requiredItems.length; i++) {
				g.drawString(GameText.itemName(quest.requiredItems[i].id), x + GameCanvas.padding, y, 20);
				g.drawString(GameText.QUANTITY_LABEL + owned(quest.requiredItems[i].id) + "/"
						+ quest.requiredItems[i].count, x + infoWidth - (GameCanvas.padding << 1), y, 24);
				y += line;
			}
		}
		if (quest.rewardItems != null) {
			g.drawString(GameText.ITEM_REWARD_LABEL, x, y, 20);
			y += line;
			for (int i = 0; i < quest.rewardItems.length; i++) {
				g.drawString(GameText.itemName(quest.rewardItems[i].id) + " " + GameText.QUANTITY_PREFIX
						+ quest.rewardItems[i].count, x + GameCanvas.padding, y, 20);
				y += line;
			}
		}
		// The reward choice list is drawn directly under the text, so its top depends on how many
		// required and reward items were listed.
		if (listCount > 0) {
			g.drawString(GameText.CHOOSE_ONE_TITLE, x, y, 20);
			y += line;
			paintRows(g, infoX, y, infoWidth - 10);
		}
	}

	private void paintAmount(Graphics g) {
		Card card = rowCards[selection];
		// Buying shows the buy price and selling the sell price, and the total line multiplies it
		// by the chosen amount.
		int price = page == 9 ? GameData.priceOf(card) : GameData.sellPriceOf(card);
		int w = 140;
		int h = GameCanvas.lineHeight * 3 + (GameCanvas.padding << 1);
		int x = 88 - (w >> 1);
		int y = 104 - (h >> 1);
		g.setClip(0, 0, 176, 208);
		Util.drawPanel(g, x, y, w, h, 1, 2);
		g.setColor(16777215);
		int textY = y + GameCanvas.padding + GameCanvas.textBaseline;
		g.drawString(rowNames[selection], 88, textY, 17);
		g.drawString(GameText.UNIT_PRICE + " " + price, x + (GameCanvas.padding << 1), textY + GameCanvas.lineHeight,
				20);
		g.drawString(GameText.QUANTITY_PREFIX + amount, x + w - 36, textY + GameCanvas.lineHeight, 17);
		g.drawString(GameText.TOTAL_LABEL + price * amount, 88, textY + (GameCanvas.lineHeight << 1), 17);
		Util.drawArrowButton(g, x + w - 62, textY + GameCanvas.lineHeight + 2, 5, 9, 3, 16777215, 16777215);
		Util.drawArrowButton(g, x + w - 14, textY + GameCanvas.lineHeight + 2, 5, 9, 1, 16777215, 16777215);
	}

	/**
	 * The panel holds three skill rows and, below them, two lines for the tooltip from infoView.
	 */
	private void paintSkillPanel(Graphics g) {
		int w = infoWidth;
		int pitch = GameCanvas.lineHeight + GameCanvas.padding;
		int h = pitch * 3 + GameCanvas.padding + (GameCanvas.lineHeight << 1);
		int x = 88 - (w >> 1);
		int y = 20;
		g.setClip(0, 0, 176, 208);
		Util.drawPanel(g, x, y, w, h, 1, 2);
		paintRows(g, x + GameCanvas.padding, y + GameCanvas.padding, w - (GameCanvas.padding << 1));
		g.setClip(x + 2, y, w - 4, h - 2);
		infoView.paint(g, x + GameCanvas.padding, y + GameCanvas.padding + pitch * 3);
		g.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws the action choice box set up by layoutChoices, highlighting choiceIndex; nothing is
	 * drawn while choiceList is null.
	 */
	public void paint(Graphics g, byte type) {
		if (choiceList == null) {
			return;
		}
		g.setClip(0, 0, 176, 208);
		g.setFont(GameCanvas.smallFont);
		Util.drawPanel(g, choiceX, choiceY, choiceWidth, choiceHeight, 1, 2);
		for (int i = 0; i < choiceList.length; i++) {
			int rowY = choiceY + GameCanvas.padding + GameCanvas.lineHeight * i;
			if (i == choiceIndex) {
				Util.drawTwoToneBox(g, choiceX + 2, rowY, choiceWidth - 4, GameCanvas.lineHeight, 14443264, 14443264, 0,
						2);
			}
			g.setColor(16777215);
			g.drawString(GameText.ITEM_ACTIONS[choiceList[i]], choiceX + (choiceWidth >> 1),
					rowY + GameCanvas.textBaseline, 17);
		}
	}

	/**
	 * Centred on the canvas at 88, 104; yes and no sit a quarter of the width from each side, the
	 * chosen one in red.
	 */
	public void paintPopup(Graphics g, boolean okKey, boolean yesNo) {
		int x = 88 - (popupWidth >> 1);
		int y = 104 - (popupHeight >> 1);
		g.setClip(0, 0, 176, 208);
		g.setFont(GameCanvas.smallFont);
		Util.drawPanel(g, x, y, popupWidth, popupHeight, 1, 2);
		g.setColor(16777215);
		if (popupText != null) {
			g.drawString(popupText, 88, y + GameCanvas.padding + GameCanvas.textBaseline, 17);
		}
		if (yesNo) {
			int optionY = y + popupHeight - GameCanvas.lineHeight - GameCanvas.padding + GameCanvas.textBaseline;
			g.setColor(selectedOption == 0 ? 16711680 : 16777215);
			g.drawString(GameText.YES, x + (popupWidth >> 2), optionY, 17);
			g.setColor(selectedOption == 1 ? 16711680 : 16777215);
			g.drawString(GameText.NO, x + popupWidth - (popupWidth >> 2), optionY, 17);
		}
		if (okKey) {
			GameCanvas.paintSoftKey(g, x + GameCanvas.padding, x + popupWidth - GameCanvas.padding,
					y + popupHeight - 2, (byte) 1);
		}
	}

	/**
	 * Status text, when set, replaces the money line; otherwise money shows only while
	 * GameCanvas.inGame is set, centred with its icon anchored just to its left.
	 */
	public void paintStatusBar(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setFont(GameCanvas.smallFont);
		int y = GameCanvas.screenTop + GameCanvas.screenHeight - GameCanvas.padding;
		if (statusText != null) {
			Util.drawOutlinedString(g, statusText, 88, y, 33, 16770914, 0);
			return;
		}
		if (!GameCanvas.inGame) {
			return;
		}
		String gold = "" + Army.money;
		int goldX = 88 - (GameCanvas.smallFont.stringWidth(gold) >> 1);
		if (GameCanvas.moneyIconId > -1 && ImageCache.images[GameCanvas.moneyIconId] != null) {
			g.drawImage(ImageCache.images[GameCanvas.moneyIconId], goldX - 2, y, 40);
		}
		Util.drawOutlinedString(g, gold, goldX, y, 36, 16770914, 0);
	}
}
