/*
 * Runs one turn-based battle as a frame-driven state machine. enter builds the fighters and
 * requests state 14; a requested nextState takes effect when enterNextState is called, stepBattle
 * advances the current state, paint draws it and onKey routes keys to it. In state 1 the gauges
 * fill, and a full gauge leads, through the command ring or an automatic choice, to an attack,
 * skill, item or retreat state. That state loads effect sprites, plays them by frame count and
 * applies the result. Shared static flags and counters are reset by resetActor; state 13 shows
 * rewards and closeBattle frees everything.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene {
    /**
     * Owning scene. It supplies the enemy kinds and count, the extra actors, the menu panel and
     * the canvas, and its own state field, which the command and result handlers change to leave
     * this battle.
     */
    private GameScene game = null;
    /**
     * Image cache indices for the battle interface images, in the order of
     * Config.battleImageNames, with the backdrop in the last slot. The array stays null until
     * state 14 runs loadBattleRes, and paint draws only a black screen while it is null.
     * closeBattle releases every entry and sets it back to null.
     */
    public int[] spriteIds = null;
    /**
     * Number of entries in spriteIds: one per battle image name plus one for the backdrop.
     */
    private short spriteCount;
    /**
     * Animation set for every fighter in this battle. enter creates it only when it is null, so it
     * lives until closeBattle releases it and clears the field.
     */
    private LoadedAnimations mainLoader = null;
    /**
     * Animation set for the effect sprites of the action now running. Each attack or skill loads
     * it on its first frame and releases it when the action ends. stepBattle and paint only update
     * and draw the parts and effects of actors while it is non-null.
     */
    private LoadedAnimations attackLoader = null;
    /**
     * Sprite kinds handed to mainLoader: the role kinds first, then one per enemy, so roles[i] is
     * built from loadIds[i] for i below roleCount.
     */
    private short[] loadIds = null;
    /**
     * Index into roles of the role whose gauge last filled. The command ring, the target handlers
     * and the role action states all read this role.
     */
    public int activeRole;
    /**
     * Number of roles in this battle, capped at 3 by enter; saveStatus loops over this many roles.
     */
    public static byte roleCount;
    public Actor[] roles = null;
    /**
     * Index into enemies of the enemy whose gauge last triggered an action. The enemy attack and
     * skill states and paint read it.
     */
    private int activeEnemy;
    public static byte enemyCount;
    private Actor[] enemies = null;
    /**
     * Extra actors taken from the scene; this class only releases them, in closeBattle.
     */
    private Actor[] itemSprites = null;
    /**
     * Effect loading flag for the running action. 1 means the effect sprites still have to be
     * loaded and built, and 2 means an earlier frame did that. Each action sets it back to 1 when
     * it finishes, so the next action loads its own sprites.
     */
    private byte loadState;
    /**
     * Selected cell of the command ring: 0 centre, 1 left, 2 above, 3 right, 4 below, 5 the arrow
     * under the ring and 6 the arrow over it. These match where paintActionRing draws each
     * highlight. advanceWaits puts it back to 0 on every frame of state 1.
     */
    private byte menuCursor;
    /**
     * Target cursor over the enemies in state 3; handleMenuKey starts it on the first living
     * enemy.
     */
    private byte enemyCursor;
    /**
     * Target cursor over the roles in state 3, and the role marked next to the command ring;
     * handleMenuKey starts it on the first living role.
     */
    private byte roleCursor;
    /**
     * Slot of the chosen skill, copied from the menu panel's selection in handleSkillKey.
     */
    private byte skillCursor;
    /**
     * Reset to 0 whenever an item action is confirmed or cancelled.
     */
    public byte targetCursor;
    /**
     * Current state number: 1 gauges fill, 2 command ring, 3 target choice, 4 pick the action
     * state, 5 role attack, 6 enemy attack, 7 role skill, 8 enemy skill, 9 retreat, 10 skill
     * panel, 11 item, 13 result, 14 loading, and 15 and 16 the send dialog flows. State 0 exists
     * only between enter and the first enterNextState.
     */
    public int state;
    /**
     * State requested by the update and key handlers. It takes effect only when enterNextState
     * runs, so if several handlers write it in one frame, the last write wins.
     */
    public int nextState;
    /**
     * State that was current before the last committed transition.
     */
    public int prevState;
    /**
     * Set once the running action's animation is over. The update method of the action state then
     * applies the result, clears the flag and returns to state 1. It is static and shared by roles
     * and enemies, so only one action can be resolved at a time.
     */
    public static boolean actionDone;
    /**
     * Set when the effect sprites of an action finish. While it is true, the update methods count
     * effectFrames and the paint methods flash the numbers; after 10 counted frames it turns into
     * actionDone.
     */
    public static boolean effectActive;
    /**
     * Turned on and off by playSkillFrames at fixed frame numbers. While it is true, the paint
     * methods draw the hit mark next to a hit target.
     */
    public boolean showHit;
    /**
     * When false, paintBackdrop leaves the black clear from paint in place. Skill 18 and the send
     * effect toggle it to flash the screen.
     */
    public static boolean drawBg;
    /**
     * True when the skill being resolved uses magicDefense instead of defense; set from
     * GameData.isMagic on each skill frame.
     */
    public boolean magical;
    /**
     * Three counters zeroed by enter and resetActor; knockBack reads the first one when it pushes
     * a role back.
     */
    private short[] hitCounts;
    public short lastTarget;
    /**
     * Frame counter for state 3, started at 0 by enterTargetSelect. paintGaugeIcons hides the
     * selected target's gauge icon on frames where the counter is a multiple of 5, which makes the
     * icon blink.
     */
    private short blinkTick;
    /**
     * Frames left to show the failed-retreat message. updateRetreat sets it to 16,
     * countDownFleeFail lowers it once per step down to -1, and paint shows the message while it
     * is above 0.
     */
    private byte fleeFailTimer;
    /**
     * Frames counted since effectActive became true. An action ends when it reaches 10, or 15 for
     * the send effect, and resetActor puts it back to 0.
     */
    public byte effectFrames;
    /**
     * Frame number of the running skill, item or send animation, raised by one on each frame of
     * those states. playSkillFrames and updateHitFrames key every event to exact values of it, so
     * it must start from 0; resetActor ensures that at the end of every action.
     */
    public static int actionCount;
    /**
     * Starts true in enter. enterResult clears it when any enemy is still alive, and the special
     * defeat path in stepBattle clears it directly.
     */
    private boolean won;
    /**
     * Money awarded by a won battle; enterResult adds it to Army.money.
     */
    private short totalGold;
    /**
     * Experience gained by each hero index from 0 to 3, filled in enterResult and listed in the
     * result text.
     */
    private short[] expGains;
    /**
     * Result panel rectangle. enterResult computes it for the escape, win or loss layout, and
     * paintResult and handleResultKey reuse it.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Drops of all defeated enemies, merged by Card.compare with their counts summed. closeBattle
     * passes them to the scene's quest check.
     */
    private Card[] dropItems;
    /**
     * Drop list of the enemy that enterResult is processing.
     */
    private Card[] enemyDrops;
    /**
     * Outer frame of the win panel; the constructor makes it the full 176 by 208 screen.
     */
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    /**
     * 0 while the win summary is shown, and 1 after the first confirm, while level-up notices are
     * stepped through.
     */
    private int panelMode;
    /**
     * Hero indices that levelled up in this battle, in party order; null when none did.
     */
    private byte[] levelUps;
    /**
     * Index into levelUps of the notice being shown; -1 until the first confirm on the win
     * summary.
     */
    private byte levelUpCursor;
    /**
     * Set true by stepBattle when the whole party is down. It makes enterResult show
     * BATTLE_RESULTS[5] and stops closeBattle from reloading the level; the special defeat path
     * and the end of the send effect clear it.
     */
    public boolean escaped;
    /**
     * Auto mode. When true, a role whose gauge fills gets its action from pickAutoAction instead
     * of the command ring. Key 3 in the ring turns it on, and key 5 in any state turns it off.
     */
    public boolean autoFight;
    /**
     * Space kept at the right of the win panel for the scroll bar; 0 for the other layouts.
     */
    private int panelPad;
    /**
     * Frames waited in state 14; waitStep moves to state 1 once this equals waitLimit.
     */
    public int waitFrame;
    private int waitLimit;
    /**
     * Phase of state 15: 0 shows the popup lines, 1 draws the text panel, and 2 plays the effect
     * and then applies it.
     */
    private byte smsState;
    /**
     * Choice in state 16: 0 for the first option, 1 for the second.
     */
    private byte smsCursor;
    /**
     * While true, stepBattle skips its check for a wiped side. enter and the end of the send
     * effect set it back to false.
     */
    public boolean skipTurn;
    /**
     * Sprite kinds last requested for attackLoader.
     */
    private short[] effectSpriteIds = null;

    public BattleScene(GameScene game) {
        this.game = game;
        // The box is the whole 176 by 208 screen. Shift binds looser than minus, so 176 - boxW >>
        // 1 means (176 - 176) >> 1, which puts the box at 0, 0.
        this.boxW = 176;
        this.boxH = 208;
        this.boxX = 176 - this.boxW >> 1;
        this.boxY = 208 - this.boxH >> 1;
    }

    /**
     * Sets up a new battle and must run before the first enterNextState. It leaves state 0 with
     * nextState 14, so the next commit loads the interface images.
     */
    public void enter() {
        int count = 0;
        // Set for the whole battle; closeBattle sets it false again.
        GameScene.stageDone = true;
        this.levelUps = null;
        // Clears the level-up flags so the result screen only lists heroes that levelled up in
        // this battle.
        for(int i = 0; i < Army.leveledUp.length; ++i) {
            Army.leveledUp[i] = false;
        }
        this.autoFight = false;
        this.escaped = false;
        GameCanvas.countdown = 0;
        // At most three roles fight, even with a larger party.
        if (Army.partySize > 3) {
            roleCount = 3;
        } else {
            roleCount = Army.partySize;
        }
        enemyCount = this.game.enemyCount;
        if (this.mainLoader == null) {
            this.mainLoader = new LoadedAnimations();
        }
        this.roles = new Actor[roleCount];
        this.enemies = new Actor[enemyCount];
        this.itemSprites = this.game.extraActors;
        this.loadIds = new short[roleCount + enemyCount];
        // Only party slots 0 to 2 holding a hero index from 0 to 3 add a role kind. They fill
        // loadIds from its start, so the enemy kinds follow straight after them.
        for(short slot = 0; slot < 3; ++slot) {
            if (Army.party[slot] > -1 && Army.party[slot] <= 3) {
                this.loadIds[count++] = Army.heroKinds[Army.party[slot]];
            }
        }
        for(short i = 0; i < enemyCount; ++i) {
            this.loadIds[count++] = this.game.enemyKinds[i];
        }
        // Loads the animations for every kind at once, then loads the queued images, so the actors
        // built below can bind to ready animations.
        this.mainLoader.load(this.loadIds.length, this.loadIds);
        GameCanvas.imageBank.loadQueued();
        for(int i = 0; i < roleCount; ++i) {
            this.roles[i] = new Actor(this.loadIds[i]);
            this.roles[i].setAnimations(this.mainLoader);
            // A single role stands at position row 3, while with two or three roles, role i uses
            // row i, so row 3 is only used by a lone fighter. Enemies below use the same rule with
            // Config.enemyPositions.
            if (roleCount == 1) {
                this.roles[i].homeX = Config.rolePositions[3][0];
                this.roles[i].homeY = Config.rolePositions[3][1];
            } else {
                this.roles[i].homeX = Config.rolePositions[i][0];
                this.roles[i].homeY = Config.rolePositions[i][1];
            }
            this.roles[i].x = this.roles[i].homeX;
            this.roles[i].y = this.roles[i].homeY;
            // The gauge counters start at zero; waitGauge itself is left as the Actor set it.
            this.roles[i].waitTicks = 0;
            this.roles[i].chargeTicks = 0;
            this.roles[i].setAnimation(1);
            // A hero that enters already down gets state 12, the same state an enemy's killing
            // blow gives a role; living roles stand in state 4.
            if (!this.roles[i].isAlive()) {
                this.roles[i].state = 12;
            } else {
                this.roles[i].state = 4;
            }
        }
        this.activeRole = 0;
        for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = new Actor(this.game.enemyKinds[i]);
            this.enemies[i].setAnimations(this.mainLoader);
            if (enemyCount == 1) {
                this.enemies[i].homeX = Config.enemyPositions[3][0];
                this.enemies[i].homeY = Config.enemyPositions[3][1];
            } else {
                this.enemies[i].homeX = Config.enemyPositions[i][0];
                this.enemies[i].homeY = Config.enemyPositions[i][1];
            }
            this.enemies[i].state = 4;
            this.enemies[i].x = this.enemies[i].homeX;
            this.enemies[i].y = this.enemies[i].homeY;
            this.enemies[i].setAnimation(1);
            // Each enemy gets a random starting gauge from Util.randomBelow(34). It is kept in
            // waitBase because advanceWaits adds waitBase to the gauge each frame, so the enemies
            // start at different points of the bar.
            this.enemies[i].waitGauge = (short)Util.randomBelow(34);
            this.enemies[i].waitBase = this.enemies[i].waitGauge;
        }
        this.activeEnemy = 0;
        // The first action loads its effect resources.
        this.loadState = 1;
        this.state = 0;
        this.prevState = 0;
        // Requests the loading state. Until enterNextState commits it, state stays 0 and paint
        // shows only a black screen, because spriteIds is still null.
        this.nextState = 14;
        this.menuCursor = 0;
        this.enemyCursor = 0;
        this.skillCursor = 0;
        this.targetCursor = 0;
        actionDone = false;
        this.showHit = false;
        effectActive = false;
        this.magical = false;
        this.lastTarget = -1;
        this.blinkTick = -1;
        // Every battle starts with fresh counters and flags, since several of them are static and
        // would otherwise carry over from the previous battle.
        this.hitCounts = new short[3];
        for(int i = 0; i < this.hitCounts.length; ++i) {
            this.hitCounts[i] = 0;
        }
        this.fleeFailTimer = 0;
        this.effectFrames = 0;
        actionCount = 0;
        this.won = true;
        // One slot per hero index from 0 to 3.
        this.expGains = new short[4];
        for(int i = 0; i < this.expGains.length; ++i) {
            this.expGains[i] = 0;
        }
        drawBg = true;
        this.smsState = 0;
        this.smsCursor = 0;
        this.skipTurn = false;
        this.game.menuPanel.reset();
        this.game.playMusic(10);
    }

    /**
     * Commits nextState: it runs the enter method of the new state once, then records the old
     * state in prevState. Calling it again without a new request does nothing, because of the
     * equality check.
     */
    public void enterNextState() {
        if (this.nextState == this.state) {
            return;
        }
        switch(this.nextState) {
            case 1:
                this.enterIdle();
                break;
            case 2:
                this.enterCommand();
                break;
            case 3:
                this.enterTargetSelect();
                break;
            case 4:
                this.enterAction();
                break;
            case 5:
                this.enterRoleAttack();
                break;
            case 6:
                this.enterEnemyAttack();
                break;
            case 7:
                this.enterRoleSkill();
                break;
            case 8:
                this.enterEnemySkill();
                break;
            case 9:
                this.enterRetreat();
                break;
            case 10:
                this.openSkillPanel();
                break;
            case 11:
                this.enterItem();
                break;
            case 13:
                this.enterResult();
                break;
            case 14:
                this.loadBattleRes();
                break;
            case 15:
                this.smsRun();
                break;
            case 16:
                this.showSmsSelect();
                break;
            // State 12 and any unlisted number have no enter step, but the transition is still
            // recorded below.
            default:
                break;
        }
        this.prevState = this.state;
        this.state = this.nextState;
    }

    /**
     * One frame of battle logic. It ends the battle when a side is wiped; otherwise it runs the
     * current state's update and then animates every actor.
     */
    public void stepBattle() {
        this.game.canvas.setSoundMode((byte)1);
        boolean bothSidesAlive = true;
        boolean roleAlive = false;
        boolean enemyAlive = false;
        // A side counts as alive when any member is alive; the two flags decide whether the battle
        // goes on.
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isAlive()) {
                enemyAlive = true;
            }
        }
        for(int i = 0; i < this.roles.length; ++i) {
            if (this.roles[i].isAlive()) {
                roleAlive = true;
            }
        }
        if (!roleAlive || !enemyAlive) {
            bothSidesAlive = false;
        }
        // Checked before the state update, so a wipe caused on the last frame is handled before
        // anything else moves. State 13 is excluded so the result screen is not restarted, and
        // skipTurn suppresses the check.
        if (!bothSidesAlive && this.state != 13 && !this.skipTurn) {
            if (!roleAlive) {
                this.escaped = true;
                // Against enemy kind 21 while quest 18 is open, a party wipe becomes a plain loss.
                // Every role is restored to full HP and MP, and the result screen runs with won
                // and escaped both false, so it counts down and returns the scene to state 41.
                if (this.enemies[0].kind == 21 && UnitSlots.quests[18].state == UnitSlots.STATE_OPEN) {
                    this.escaped = false;
                    this.won = false;
                    for(int i = 0; i < this.roles.length; ++i) {
                        this.roles[i].hp = this.roles[i].maxHp;
                        this.roles[i].mp = this.roles[i].maxMp;
                    }
                    this.nextState = 13;
                    return;
                }
            }
            // A party wipe goes to the two-option screen of state 16 with escaped still true; an
            // enemy wipe goes straight to the result screen.
            if (!roleAlive) {
                this.nextState = 16;
            } else {
                this.nextState = 13;
            }
            return;
        }
        // The failed-retreat timer runs on every frame, whatever the state.
        this.countDownFleeFail();
        switch(this.state) {
            case 1:
                this.advanceWaits();
                break;
            case 2:
                this.updateCommand();
                break;
            case 3:
                this.updateTargetSelect();
                break;
            case 4:
                this.updateAction();
                break;
            case 5:
                this.updateRoleAttack();
                break;
            case 6:
                this.updateEnemyAttack();
                break;
            case 7:
                this.updateRoleSkill();
                break;
            case 8:
                this.updateEnemySkill();
                break;
            case 9:
                this.updateRetreat();
                break;
            case 10:
                this.updateSkillPanel();
                break;
            case 11:
                this.updateItem();
                break;
            case 13:
                this.updateResult();
                break;
            case 14:
                this.waitStep();
                break;
            case 15:
                this.updateSms();
                break;
            case 16:
                this.updateSmsSelect();
                break;
            default:
                break;
        }
        // Actor animation stops while GameCanvas.countdown is positive, which freezes the scene
        // during the result countdowns. The parts and effects of actors are advanced only while
        // attackLoader holds loaded effect animations, and only those whose state is not 0.
        if (GameCanvas.countdown <= 0 && this.roles != null && this.enemies != null) {
            for(int i = 0; i < this.roles.length; ++i) {
                if (this.roles[i] != null) {
                    this.roles[i].update();
                }
            }
            for(int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i] != null) {
                    this.enemies[i].update();
                }
            }
            if (this.attackLoader != null) {
                for(int i = 0; i < this.roles.length; ++i) {
                    for(int j = 0; j < this.roles[i].parts.length; ++j) {
                        if (this.roles[i] != null && this.roles[i].parts[j] != null && this.roles[i].parts[j].state != 0) {
                            this.roles[i].parts[j].update();
                        }
                    }
                }
                for(int i = 0; i < this.enemies.length; ++i) {
                    if (this.enemies[i] != null) {
                        for(int j = 0; j < this.enemies[i].parts.length; ++j) {
                            if (this.enemies[i].parts[j] != null && this.enemies[i].parts[j].state != 0) {
                                this.enemies[i].parts[j].update();
                            }
                        }
                    }
                }
                for(int i = 0; i < this.roles.length; ++i) {
                    if (this.roles[i] != null) {
                        for(int j = 0; j < this.roles[i].effects.length; ++j) {
                            if (this.roles[i].effects[j] != null && this.roles[i].effects[j].state != 0) {
                                this.roles[i].effects[j].update();
                            }
                        }
                    }
                }
                for(int i = 0; i < this.enemies.length; ++i) {
                    if (this.enemies[i] != null) {
                        for(int j = 0; j < this.enemies[i].effects.length; ++j) {
                            if (this.enemies[i].effects[j] != null && this.enemies[i].effects[j].state != 0) {
                                this.enemies[i].effects[j].update();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one frame: a black clear, then the battlefield layers from back to front, then the
     * overlay of the current state, then the auto hint, and last the effect sprites, so they cover
     * everything else.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // Before loading finishes only the black screen is drawn, since every layer below reads
        // spriteIds.
        if (this.spriteIds == null) {
            return;
        }
        this.paintBackdrop(g);
        this.paintGauge(g);
        this.paintGaugeIcons(g);
        this.paintShadows(g);
        this.paintFighters(g);
        this.paintPartyStatus(g);
        if (this.fleeFailTimer > 0) {
            this.paintFleeFail(g);
        }
        switch(this.state) {
            case 1:
                this.paintIdle(g);
                break;
            case 2:
                this.paintActionRing(g);
                break;
            case 3:
                this.paintTargetSelect(g);
                break;
            case 4:
                this.paintAction(g);
                break;
            case 5:
                this.paintDamage(g);
                break;
            case 6:
                this.paintEnemyDamage(g);
                break;
            case 7:
                this.paintSkillHud(g);
                break;
            case 8:
                this.paintEnemyHud(g);
                break;
            case 9:
                this.paintRetreat(g);
                break;
            case 10:
                this.paintSkillPanel(g);
                break;
            case 11:
                this.paintItemValues(g);
                break;
            case 13:
                // Against enemy kind 21 while quest 3 is open, the result panel is not drawn.
                if (this.enemies[0].kind == 21 && UnitSlots.quests[3].state == UnitSlots.STATE_OPEN) {
                    break;
                }
                this.paintResult(g);
                break;
            case 14:
                this.paintLoading(g);
                break;
            case 15:
                this.paintSms(g);
                break;
            case 16:
                this.paintSmsSelect(g);
                break;
            default:
                break;
        }
        // Outside the result screen, the hint box shows in every state during auto mode, and
        // otherwise only in the command ring.
        if (this.state != 13) {
            if (this.autoFight) {
                this.paintAutoHint(g);
            } else if (this.state == 2) {
                this.paintAutoHint(g);
            }
        }
        // Only the active role's and the active enemy's parts and effects are drawn, although
        // stepBattle advances those of all actors. State 0 marks a part that is not playing.
        if (this.attackLoader != null) {
            for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                if (this.roles[this.activeRole].parts[i] != null && this.roles[this.activeRole].parts[i].state != 0) {
                    this.roles[this.activeRole].parts[i].paint(g, 0, 0);
                }
            }
            for(int i = 0; i < this.enemies[this.activeEnemy].parts.length; ++i) {
                if (this.enemies[this.activeEnemy].parts[i] != null && this.enemies[this.activeEnemy].parts[i].state != 0) {
                    this.enemies[this.activeEnemy].parts[i].paint(g, 0, 0);
                }
            }
            for(int i = 0; i < this.roles[this.activeRole].effects.length; ++i) {
                if (this.roles[this.activeRole].effects[i] != null && this.roles[this.activeRole].effects[i].state != 0) {
                    this.roles[this.activeRole].effects[i].paint(g, 0, 0);
                }
            }
            for(int i = 0; i < this.enemies[this.activeEnemy].effects.length; ++i) {
                if (this.enemies[this.activeEnemy].effects[i] != null && this.enemies[this.activeEnemy].effects[i].state != 0) {
                    this.enemies[this.activeEnemy].effects[i].paint(g, 0, 0);
                }
            }
        }
    }

    /**
     * Routes a key press to the handler of the current state.
     */
    public void onKey(int key) {
        // Key 5 leaves auto mode before the dispatch, and the same press still reaches the state
        // handler below, so in the command ring it also confirms the selected cell.
        if (key == 5 && this.autoFight) {
            this.autoFight = false;
        }
        switch(this.state) {
            case 1:
                this.idleKey(key);
                break;
            case 2:
                this.handleMenuKey(key);
                break;
            case 3:
                this.handleTargetKey(key);
                break;
            case 4:
                this.keyAction(key);
                break;
            case 5:
                this.keyRoleAttack(key);
                break;
            case 6:
                this.keyEnemyAttack(key);
                break;
            case 7:
                this.keyRoleSkill(key);
                break;
            case 8:
                this.keyEnemySkill(key);
                break;
            case 9:
                this.keyRetreat(key);
                break;
            case 10:
                this.handleSkillKey(key);
                break;
            case 11:
                this.keyItem(key);
                break;
            case 13:
                this.handleResultKey(key);
                break;
            case 15:
                this.handleSmsKey(key);
                break;
            case 16:
                this.handleSmsSelectKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Passes this second key event only to the skill panel, which forwards it to the menu panel's
     * release handler; other states ignore it.
     */
    public void onSubKey(int key) {
        switch(this.state) {
            case 10:
                this.forwardKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the leave step of the current state. For state 13 this is closeBattle, which frees all
     * battle resources.
     */
    public void closeState() {
        switch(this.state) {
            case 1:
                this.closeIdle();
                break;
            case 2:
                this.closeCommand();
                break;
            case 3:
                this.closeTargetSelect();
                break;
            case 4:
                this.closeAction();
                break;
            case 5:
                this.closeRoleAttack();
                break;
            case 6:
                this.closeEnemyAttack();
                break;
            case 7:
                this.closeRoleSkill();
                break;
            case 8:
                this.closeEnemySkill();
                break;
            case 9:
                this.closeRetreat();
                break;
            case 10:
                this.closeSkillPanel();
                break;
            case 11:
                this.closeItem();
                break;
            case 13:
                this.closeBattle();
                break;
            case 15:
                this.logSmsClose();
                break;
            case 16:
                this.logSmsSelectClose();
                break;
            default:
                break;
        }
    }

    /**
     * Enter step of state 14. It acquires and queues every battle image and the level's backdrop,
     * then sets how many frames waitStep waits.
     */
    private void loadBattleRes() {
        this.spriteCount = (short)(Config.battleImageNames.length + 1);
        this.spriteIds = new int[this.spriteCount];
        for(int i = 0; i < Config.battleImageNames.length; ++i) {
            this.spriteIds[i] = ImageCache.acquire(Config.battleImageNames[i]);
            GameCanvas.imageBank.loadQueuedEntry(this.spriteIds[i]);
        }
        // The level's backdrop takes the final slot that spriteCount reserved.
        this.spriteIds[this.spriteIds.length - 1] = ImageCache.acquire(GameData.backdropName());
        GameCanvas.imageBank.loadQueuedEntry(this.spriteIds[this.spriteIds.length - 1]);
        this.waitFrame = 0;
        // One frame per queued load, plus one. With ImageCache.loadCount 5, waitStep raises
        // waitFrame on six calls and moves to state 1 on the seventh.
        this.waitLimit = ImageCache.loadCount + 1;
    }

    private void waitStep() {
        if (this.waitLimit == this.waitFrame) {
            this.nextState = 1;
        } else {
            ++this.waitFrame;
        }
    }

    /**
     * Draws the loading string right-aligned, 10 pixels from the right edge at y 168, on a black
     * screen. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void paintLoading(Graphics g) {
        int textX = 176 - GameCanvas.smallFont.stringWidth("\u6218\u6597\u8bfb\u53d6\u4e2d\u2026\u2026") - 10;
        int textY = 168;
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        g.setColor(16777215);
        g.setFont(GameCanvas.smallFont);
        g.setColor(16777215);
        g.setClip(0, 0, 176, 208);
        g.drawString("\u6218\u6597\u8bfb\u53d6\u4e2d\u2026\u2026", textX, textY, 20);
    }

    private void enterIdle() {
    }

    // Fills the action gauges; a role or enemy that reaches the end of its gauge acts.
    private void advanceWaits() {
        // Every frame of state 1 puts the ring cursor back on the centre, so each command ring
        // opens there.
        this.menuCursor = 0;
        // Gauge scale: 0 to 136 is the waiting stretch, and 136 to 170 is the charge after an
        // action is chosen. Roles are scanned before enemies, and the method returns as soon as
        // one actor needs a turn, so only one turn starts per frame and roles win ties.
        for(int i = 0; i < this.roles.length; ++i) {
            if (this.roles[i].isAlive()) {
                // waitTicks rises by 2 on every frame for each living role, whichever branch
                // follows.
                this.roles[i].waitTicks += 2;
                // A role at 136 with no committed action needs a command: the ring opens, or in
                // auto mode pickAutoAction commits one at once. applyTurnRegen runs here, so
                // equipment restores HP or MP once per turn.
                if (this.roles[i].waitGauge >= 136 && !this.roles[i].ready) {
                    if (!this.autoFight) {
                        this.nextState = 2;
                    } else {
                        this.pickAutoAction(i);
                    }
                    this.activeRole = i;
                    this.applyTurnRegen();
                    return;
                }
                if (this.roles[i].waitGauge < 136 && !this.roles[i].ready) {
                    // The waiting gauge is speed * waitTicks / 10 plus the starting offset, capped
                    // at 136. Example: speed 5, waitTicks 20 and waitBase 10 give 5*20*1000/10000
                    // + 10 = 20.
                    this.roles[i].waitGauge = (short)(this.roles[i].speed * this.roles[i].waitTicks * 1000 / 10000 + this.roles[i].waitBase);
                    if (this.roles[i].waitGauge > 136) {
                        this.roles[i].waitGauge = 136;
                    }
                } else if (this.roles[i].waitGauge >= 170 && this.roles[i].ready) {
                    if (this.roles[i].actionType != 3) {
                        this.nextState = 4;
                        this.activeRole = i;
                        return;
                    }
                    this.roles[i].chargeTicks = 0;
                    this.roles[i].defense = this.roles[i].baseDefense;
                    this.resetActor(i, true);
                } else if (this.roles[i].waitGauge >= 136 && this.roles[i].ready) {
                    if (this.roles[i].actionType == 3) {
                    }
                    this.roles[i].chargeTicks += 2;
                    this.roles[i].waitGauge = (short)(this.roles[i].waitSpeed * this.roles[i].chargeTicks * 1000 / 10000 + 136);
                    if (this.roles[i].waitGauge >= 170) {
                        this.roles[i].waitGauge = 170;
                    }
                } else {
                    System.out.println(" role wait error!!!!!!");
                }
            }
        }
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isAlive()) {
                this.enemies[i].waitTicks += 2;
                // An enemy commits as soon as it reaches 136, with no menu. Kinds for which
                // GameData.isAvailable holds always attack with a 9-in-10 hit roll. Other kinds
                // pick a random role and the skill from GameData.bossSkillFor, falling back to the
                // attack when their MP is below the skill's cost.
                if (this.enemies[i].waitGauge >= 136 && !this.enemies[i].ready) {
                    this.enemies[i].ready = true;
                    if (GameData.isAvailable(this.enemies[i].kind)) {
                        this.enemies[i].actionType = 2;
                        // waitSpeed 170 makes the attack's charge fill in a single step, as it
                        // does for roles.
                        this.enemies[i].waitSpeed = 170;
                        this.enemies[i].hits[0] = this.rollTenths(9);
                    } else {
                        this.enemies[i].targetIndex = (byte)Util.randomBelow(this.roles.length);
                        this.enemies[i].skillId = GameData.bossSkillFor(this.enemies[i].kind);
                        this.loadSkillStats(i, this.enemies[i].skillId);
                        if (this.enemies[i].mpCost > this.enemies[i].mp) {
                            this.enemies[i].actionType = 2;
                            this.enemies[i].waitSpeed = 170;
                            this.enemies[i].hits[0] = this.rollTenths(9);
                        } else {
                            this.enemies[i].actionType = 5;
                        }
                    }
                } else if (this.enemies[i].waitGauge < 136 && !this.enemies[i].ready) {
                    this.enemies[i].waitGauge = (short)(this.enemies[i].speed * this.enemies[i].waitTicks * 1000 / 10000 + this.enemies[i].waitBase);
                    if (this.enemies[i].waitGauge > 136) {
                        this.enemies[i].waitGauge = 136;
                    }
                } else {
                    // For a skill (type 5), the hit of every slot is rolled from hitChance at
                    // release time, after the charge.
                    if (this.enemies[i].waitGauge >= 170 && this.enemies[i].ready) {
                        if (this.enemies[i].actionType == 5) {
                            for(int j = 0; j < this.enemies[i].hits.length; ++j) {
                                this.enemies[i].hits[j] = this.rollTenths(this.enemies[i].hitChance);
                            }
                        }
                        // One enemy turn per frame; activeEnemy tells state 4 which enemy acts.
                        this.nextState = 4;
                        this.activeEnemy = i;
                        return;
                    }
                    if (this.enemies[i].waitGauge >= 136 && this.enemies[i].ready) {
                        this.enemies[i].chargeTicks += 2;
                        this.enemies[i].waitGauge = (short)(this.enemies[i].waitSpeed * this.enemies[i].chargeTicks * 1000 / 10000 + 136);
                        if (this.enemies[i].waitGauge >= 170) {
                            this.enemies[i].waitGauge = 170;
                        }
                    } else {
                        System.out.println("enemy wait error!!!!!!");
                    }
                }
            }
        }
    }

    private void paintIdle(Graphics g) {
    }

    private void idleKey(int key) {
    }

    private void closeIdle() {
    }

    private void enterCommand() {
    }

    private void updateCommand() {
    }

    /**
     * Draws the command ring for the active role once its gauge reaches 136, plus a marker next to
     * the role at roleCursor.
     */
    private void paintActionRing(Graphics g) {
        int cursorW = 10;
        int cursorH = 10;
        // The ring image holds five cells side by side. Each ring position clips one cell and
        // offsets the whole image so the wanted cell lands inside the clip.
        Image ring = ImageCache.images[this.spriteIds[3]];
        int cellW = ring.getWidth() / 5;
        int cellH = ring.getHeight();
        int ringX = 88 - cellW / 2;
        int ringY = 89;
        // The arrow images hold two halves side by side; each arrow position shows one half
        // through its clip.
        Image arrow = ImageCache.images[this.spriteIds[17]];
        int arrowW = arrow.getWidth() / 2;
        int arrowH = arrow.getHeight();
        Image arrowLit = ImageCache.images[this.spriteIds[18]];
        int litW = arrow.getWidth() / 2;
        int litH = arrow.getHeight();
        int topGap = -3;
        int bottomGap = 7;
        int shiftX = 2;
        int overlap = 0;
        // The marker is drawn next to the role at roleCursor, which is not necessarily the active
        // role.
        g.setClip(this.roles[this.roleCursor].x - 32, this.roles[this.roleCursor].y - 35, cursorW, cursorH);
        Util.drawArrowButton(g, this.roles[this.roleCursor].x - 32, this.roles[this.roleCursor].y - 35, cursorW, cursorH, 1, 16776960, 16777215);
        if (this.roles[this.activeRole].waitGauge >= 136) {
            if (this.menuCursor == 5) {
                // Cell 5 is the arrow under the ring. The image is shifted left by one half so its
                // right half falls inside the clip, and the lit image replaces the plain one while
                // the cursor is on it.
                g.setClip(ringX - shiftX, ringY + cellH + litH - bottomGap - overlap, litW, litH);
                g.drawImage(arrowLit, ringX - litW - shiftX, ringY + cellH + litH - bottomGap - overlap, 20);
            } else {
                g.setClip(ringX - shiftX, ringY + cellH + arrowH - bottomGap - overlap, arrowW, arrowH);
                g.drawImage(arrow, ringX - arrowW - shiftX, ringY + cellH + arrowH - bottomGap - overlap, 20);
            }
            // Cell 6, the arrow over the ring, shows the image's left half. It is left out for
            // enemy kind 21 on level 10, matching handleMenuKey, which will not move the cursor
            // there in that fight.
            if (this.enemies[0].kind != 21 || GameScene.levelId != 10) {
                if (this.menuCursor == 6) {
                    g.setClip(ringX - shiftX, ringY - 2 * cellH + topGap + overlap, litW, litH);
                    g.drawImage(arrowLit, ringX - shiftX, ringY - 2 * cellH + topGap + overlap, 20);
                } else {
                    g.setClip(ringX - shiftX, ringY - 2 * cellH + topGap + overlap, litW, litH);
                    g.drawImage(arrow, ringX - shiftX, ringY - 2 * cellH + topGap + overlap, 20);
                }
            }
            // The centre shows cell 2 (the image shifted by two cells), the top position cell 1,
            // the right cell 0, the bottom cell 3 and the left cell 4.
            g.setClip(ringX, ringY, cellW, cellH);
            g.drawImage(ring, ringX - 2 * cellW, ringY, 20);
            g.setClip(ringX, ringY - cellH + overlap, cellW, cellH);
            g.drawImage(ring, ringX - cellW, ringY - cellH + overlap, 20);
            g.setClip(ringX + cellW - overlap, ringY, cellW, cellH);
            g.drawImage(ring, ringX + cellW - overlap, ringY, 20);
            g.setClip(ringX, ringY + cellH - overlap, cellW, cellH);
            g.drawImage(ring, ringX - 3 * cellW, ringY + cellH - overlap, 20);
            g.setClip(ringX - cellW + overlap, ringY, cellW, cellH);
            g.drawImage(ring, ringX - cellW - 4 * cellW + overlap, ringY, 20);
            // The flashing square marks whichever ring position the cursor holds; cursor values 5
            // and 6 are shown by the lit arrow instead.
            if (this.menuCursor == 0) {
                this.paintSelection(g, ringX, ringY);
            }
            if (this.menuCursor == 2) {
                this.paintSelection(g, ringX, ringY - cellH + overlap);
            }
            if (this.menuCursor == 3) {
                this.paintSelection(g, ringX + cellW - overlap, ringY);
            }
            if (this.menuCursor == 4) {
                this.paintSelection(g, ringX, ringY + cellH - overlap);
            }
            if (this.menuCursor == 1) {
                this.paintSelection(g, ringX - cellW + overlap, ringY);
            }
        }
    }

    /**
     * Moves the ring cursor and carries out the chosen command. Keys 2, 8, 4 and 6 move up, down,
     * left and right between adjacent cells; 5 and 10 confirm; 3 switches to auto mode; 11 hands
     * control to scene state 58.
     */
    private void handleMenuKey(int key) {
        switch(key) {
            case 2:
                // Up: centre to top, bottom to centre, top to the upper arrow unless enemy kind 21
                // is fought on level 10, and lower arrow to bottom. Nothing moves up from the
                // upper arrow.
                if (this.menuCursor != 6) {
                    if (this.menuCursor == 0) {
                        this.menuCursor = 2;
                        break;
                    }
                    if (this.menuCursor == 4) {
                        this.menuCursor = 0;
                        break;
                    }
                    if (this.menuCursor == 2) {
                        if (this.enemies[0].kind == 21 && GameScene.levelId == 10) {
                            break;
                        }
                        this.menuCursor = 6;
                        break;
                    }
                    if (this.menuCursor == 5) {
                        this.menuCursor = 4;
                    }
                }
                break;
            case 3:
                // Auto mode returns to state 1 with no action committed. On the next frame
                // advanceWaits finds this role still at 136 and not ready, and lets pickAutoAction
                // choose.
                this.nextState = 1;
                this.autoFight = true;
                break;
            case 4:
                // Left only moves the centre to the left cell and the right cell back to the
                // centre.
                if (this.menuCursor != 1) {
                    if (this.menuCursor == 0) {
                        this.menuCursor = 1;
                        break;
                    }
                    if (this.menuCursor == 3) {
                        this.menuCursor = 0;
                    }
                }
                break;
            case 5:
            case 10:
                // Both target cursors start on the first living member of each side; these loops
                // rely on at least one living enemy and one living role.
                this.roleCursor = 0;
                this.enemyCursor = 0;
                for(byte idx = 0; !this.enemies[idx].isAlive(); ++idx) {
                    ++this.enemyCursor;
                }
                for(byte idx = 0; !this.roles[idx].isAlive(); ++idx) {
                    ++this.roleCursor;
                }
                switch(this.menuCursor) {
                    // Attack: waitSpeed 170 fills the charge in a single step, and target mode 0
                    // makes state 3 choose among the enemies.
                    case 0:
                        this.nextState = 3;
                        this.roles[this.activeRole].actionType = 1;
                        this.roles[this.activeRole].ready = true;
                        this.roles[this.activeRole].waitSpeed = 170;
                        this.roles[this.activeRole].targetMode = 0;
                        break;
                    // Action type 3 with waitSpeed 10 and pose 6 goes straight back to the gauges;
                    // advanceWaits ends it once its charge reaches 170.
                    case 1:
                        this.nextState = 1;
                        this.roles[this.activeRole].actionType = 3;
                        this.roles[this.activeRole].ready = true;
                        this.roles[this.activeRole].waitSpeed = 10;
                        this.roles[this.activeRole].state = 6;
                        break;
                    // Item: the scene's menu panel opens on page 1 and the scene moves to state
                    // 50, with the role already committed as type 6.
                    case 2:
                        this.game.menuPanel.reset();
                        this.game.menuPanel.page = 1;
                        this.game.state = 50;
                        this.roles[this.activeRole].actionType = 6;
                        this.roles[this.activeRole].ready = true;
                        this.roles[this.activeRole].waitSpeed = 170;
                        break;
                    // Skills: state 10 opens the skill panel; the waitSpeed comes later from
                    // loadSkillStats.
                    case 3:
                        this.nextState = 10;
                        this.roles[this.activeRole].actionType = 4;
                        this.roles[this.activeRole].ready = true;
                        break;
                    // Type 7 charges slowly, with waitSpeed 20, and then state 4 sends it to state
                    // 9, the retreat roll.
                    case 4:
                        this.nextState = 1;
                        this.roles[this.activeRole].actionType = 7;
                        this.roles[this.activeRole].ready = true;
                        this.roles[this.activeRole].waitSpeed = 20;
                        break;
                    // The lower arrow opens menu page 9 in scene state 50 and sets
                    // GameScene.dialogId to 4.
                    case 5:
                        System.out.println("item shop");
                        this.game.menuPanel.page = 9;
                        this.game.state = 50;
                        GameScene.dialogId = 4;
                        break;
                    case 6:
                        // Only key 10 activates the upper arrow; key 5 does nothing here.
                        // Selection 6 is stored on the scene, where updateSms and paintSms later
                        // read it.
                        if (key == 5) {
                            return;
                        }
                        System.out.println("kill");
                        this.game.smsSelect = 6;
                        this.game.canvas.deviceInfo.openSendDialog(this.game.smsSelect, this.game.canvas);
                        break;
                    case 7:
                        this.nextState = 1;
                        this.autoFight = true;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                // Right: centre to the right cell, and the left cell back to the centre.
                if (this.menuCursor != 3) {
                    if (this.menuCursor == 0) {
                        this.menuCursor = 3;
                        break;
                    }
                    if (this.menuCursor == 1) {
                        this.menuCursor = 0;
                    }
                }
                break;
            case 8:
                // Down: centre to bottom, top to centre, bottom to the lower arrow, and upper
                // arrow to top. Nothing moves down from the lower arrow.
                if (this.menuCursor != 5) {
                    if (this.menuCursor == 0) {
                        this.menuCursor = 4;
                        break;
                    }
                    if (this.menuCursor == 2) {
                        this.menuCursor = 0;
                        break;
                    }
                    if (this.menuCursor == 4) {
                        this.menuCursor = 5;
                        break;
                    }
                    if (this.menuCursor == 6) {
                        this.menuCursor = 2;
                    }
                }
                break;
            case 11:
                this.game.state = 58;
                break;
            default:
                break;
        }
    }

    private void closeCommand() {
    }

    private void enterTargetSelect() {
        this.blinkTick = 0;
    }

    private void updateTargetSelect() {
        ++this.blinkTick;
    }

    /**
     * Target choice shows the enemy HP bars first, then the target marker over them.
     */
    private void paintTargetSelect(Graphics g) {
        this.paintEnemyHp(g);
        this.paintTargetCursor(g);
    }

    /**
     * Handles keys in state 3. Up and down move the cursor, confirm commits the target and rolls
     * the hits, and back returns to where the action was chosen.
     */
    private void handleTargetKey(int key) {
        switch(key) {
            case 2:
                if (this.roles[this.activeRole].targetMode == 0) {
                    // The enemy cursor moves to the nearest living enemy below its index; if none
                    // is alive there, prevTarget gives back the index from before the decrement,
                    // so the cursor stays. Example: cursor 2, enemy 1 dead and enemy 0 alive;
                    // prevTarget(1) finds enemy 1 dead and returns 0.
                    if (this.enemyCursor != 0) {
                        this.enemyCursor = this.prevTarget(--this.enemyCursor);
                    }
                    break;
                }
                // The role cursor steps by one without checking whether that role is alive; the
                // skill 10 branch of updateRoleSkill acts on a dead target.
                if (this.roles[this.activeRole].targetMode == 1 && this.roleCursor != 0) {
                    --this.roleCursor;
                }
                break;
            case 5:
                // Modes 2 and 3 hit a whole side, so targetIndex is not changed for them.
                this.nextState = 1;
                if (this.roles[this.activeRole].targetMode == 0) {
                    this.roles[this.activeRole].targetIndex = this.enemyCursor;
                } else if (this.roles[this.activeRole].targetMode == 1) {
                    this.roles[this.activeRole].targetIndex = this.roleCursor;
                } else if (this.roles[this.activeRole].targetMode == 4) {
                    this.roles[this.activeRole].targetIndex = this.roleCursor;
                }
                // Hits are rolled here, before the charge. An attack hits when
                // Util.randomBelow(100) is below 95, and a skill rolls each slot from hitChance in
                // tenths.
                if (this.roles[this.activeRole].actionType == 1) {
                    this.roles[this.activeRole].hits[0] = this.rollPercent(95);
                }
                if (this.roles[this.activeRole].actionType == 4) {
                    for(int i = 0; i < this.roles[this.activeRole].hits.length; ++i) {
                        this.roles[this.activeRole].hits[i] = this.rollTenths(this.roles[this.activeRole].hitChance);
                    }
                }
                // The item leaves the inventory at confirm time, before its animation plays.
                if (this.roles[this.activeRole].actionType == 6) {
                    this.targetCursor = 0;
                    Army.removeItem(this.roles[this.activeRole].item, 1);
                }
                break;
            case 8:
                if (this.roles[this.activeRole].targetMode == 0) {
                    // Down mirrors up through nextTarget, and the last index stays where it is.
                    if (this.enemyCursor != this.enemies.length - 1) {
                        this.enemyCursor = this.nextTarget((byte)(this.enemyCursor + 1));
                    }
                    break;
                }
                if (this.roles[this.activeRole].targetMode == 1 && this.roleCursor != this.roles.length - 1) {
                    ++this.roleCursor;
                }
                break;
            case 11:
                // Back from an attack returns to the ring and undoes the commit. Back from a skill
                // reopens the skill panel. Back from any other action reopens menu page 1 in scene
                // state 50.
                if (this.roles[this.activeRole].actionType == 1) {
                    this.nextState = 2;
                    this.roles[this.activeRole].actionType = 0;
                    this.roles[this.activeRole].ready = false;
                    break;
                }
                if (this.roles[this.activeRole].actionType == 4) {
                    this.nextState = 10;
                    this.roles[this.activeRole].actionType = 4;
                    break;
                }
                this.game.menuPanel.page = 1;
                this.game.state = 50;
                this.game.menuPanel.setPage(this.game.menuPanel.page);
                this.roles[this.activeRole].actionType = 6;
                this.targetCursor = 0;
                break;
            default:
                break;
        }
    }

    private void closeTargetSelect() {
    }

    private void enterAction() {
    }

    // Picks the next battle state from the action chosen by the actor whose gauge is full.
    private void updateAction() {
        // Role actions map to states: 1 attack to 5, 4 skill to 7, 6 item to 11, and 7 retreat to
        // 9.
        if (this.roles[this.activeRole].waitGauge >= 170 && this.roles[this.activeRole].ready) {
            switch(this.roles[this.activeRole].actionType) {
                case 1:
                    this.nextState = 5;
                    break;
                case 4:
                    this.nextState = 7;
                    break;
                case 6:
                    this.nextState = 11;
                    break;
                case 7:
                    this.nextState = 9;
                    break;
                default:
                    break;
            }
        }
        // Enemy actions: 2 attack to 6 and 5 skill to 8. The enemy check runs second, so when both
        // the active role and the active enemy are full and committed, the enemy's state is the
        // one kept.
        if (this.enemies[this.activeEnemy].waitGauge >= 170 && this.enemies[this.activeEnemy].ready) {
            switch(this.enemies[this.activeEnemy].actionType) {
                case 2:
                    this.nextState = 6;
                    break;
                case 5:
                    this.nextState = 8;
                    break;
                default:
                    break;
            }
        }
    }

    private void paintAction(Graphics g) {
    }

    private void keyAction(int key) {
    }

    private void closeAction() {
    }

    /**
     * Puts the attacker into pose 5 for the attack state.
     */
    private void enterRoleAttack() {
        this.roles[this.activeRole].state = 5;
    }

    /**
     * Runs on every frame of state 5. It keeps the target valid, works out the damage and moves
     * the role next to the target; when the animation is done, it applies the hit.
     */
    private void updateRoleAttack() {
        // A dead target is replaced by the next living enemy after it, wrapping round to the first
        // living one before it. Example with three enemies: target 1 dead, 2 dead, 0 alive; the
        // forward scan reaches 3, so the wrap scan stops at 0.
        if (!this.enemies[this.roles[this.activeRole].targetIndex].isAlive()) {
            byte next;
            for(next = this.roles[this.activeRole].targetIndex; next < this.enemies.length && !this.enemies[next].isAlive(); ++next) {
            }
            if (next < this.enemies.length) {
                this.roles[this.activeRole].targetIndex = next;
            } else {
                byte first;
                for(first = 0; first < this.roles[this.activeRole].targetIndex && !this.enemies[first].isAlive(); ++first) {
                }
                this.roles[this.activeRole].targetIndex = first;
            }
        }
        this.roles[this.activeRole].targets[0] = this.enemies[this.roles[this.activeRole].targetIndex];
        // Attack damage is half of attack*10 - defense*5, plus a sixteenth of that half, plus 1.
        // Example: attack 20 and defense 10 give 150 / 2 = 75, then 75 + 4 + 1 = 80. On a miss the
        // old value is kept and the floor of 10 still applies, but no damage is subtracted.
        if (this.roles[this.activeRole].hits[0]) {
            this.roles[this.activeRole].damage[0] = (short)((this.roles[this.activeRole].attack * 10 - this.roles[this.activeRole].targets[0].defense * 5) / 2
                    + (this.roles[this.activeRole].attack * 10 - this.roles[this.activeRole].targets[0].defense * 5) / 2 / 16 + 1);
        }
        if (this.roles[this.activeRole].damage[0] < 10) {
            this.roles[this.activeRole].damage[0] = 10;
        }
        // Each hero kind from 10 to 13 stands a fixed distance to the right of its target, level
        // with it.
        if (this.roles[this.activeRole].kind == 10) {
            this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 50;
        } else if (this.roles[this.activeRole].kind == 11) {
            this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 32;
        } else if (this.roles[this.activeRole].kind == 12) {
            this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 50;
        } else if (this.roles[this.activeRole].kind == 13) {
            this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 70;
        }
        this.roles[this.activeRole].y = this.enemies[this.roles[this.activeRole].targetIndex].y;
        // First frame only: loads the effect animation and builds every effect slot as a kind 350
        // actor, 20 pixels above the target. Each starts in state 0, so it is neither updated nor
        // drawn until it is started.
        if (this.loadState == 1) {
            this.loadState = 2;
            this.loadAttackResource();
            for(int i = 0; i < this.roles[this.activeRole].effects.length; ++i) {
                this.roles[this.activeRole].effects[i] = new Actor((short)350);
                this.roles[this.activeRole].effects[i].setAnimations(this.attackLoader);
                this.roles[this.activeRole].effects[i].x = this.enemies[this.roles[this.activeRole].targetIndex].x;
                this.roles[this.activeRole].effects[i].y = this.enemies[this.roles[this.activeRole].targetIndex].y - 20;
                this.roles[this.activeRole].effects[i].setAnimation(0);
                this.roles[this.activeRole].effects[i].state = 0;
            }
        }
        // While the first effect plays, a hit target shows pose 11; otherwise it stands in pose 4.
        if (this.roles[this.activeRole].effects[0].state != 0) {
            if (this.roles[this.activeRole].hits[0]) {
                this.roles[this.activeRole].targets[0].state = 11;
            }
        } else if (this.roles[this.activeRole].hits[0]) {
            this.roles[this.activeRole].targets[0].state = 4;
        }
        // Nothing in this method sets effectActive. Once it is set, 10 frames of flashing numbers
        // follow before the result is applied.
        if (effectActive) {
            ++this.effectFrames;
            if (this.effectFrames >= 10) {
                effectActive = false;
                actionDone = true;
            }
        }
        // The action ends once: the flags and counters are reset, state 1 is requested and the
        // damage is subtracted from the target.
        if (actionDone) {
            actionDone = false;
            this.showHit = false;
            this.loadState = 1;
            this.effectFrames = 0;
            this.nextState = 1;
            byte slot = 0;
            // Finds the party slot whose hero index equals the role's kind minus 10; if none
            // matches, slot 0 is used.
            for(byte i = 0; i < Army.party.length; ++i) {
                if (Army.party[i] == this.roles[this.activeRole].kind - 10) {
                    slot = i;
                }
            }
            // A hit with one of the listed weapon ids in equipment slot 0 also pushes the target
            // back on its gauge.
            if ((Army.equipment[Army.party[slot]][0] == 28 || Army.equipment[Army.party[slot]][0] == 55 || Army.equipment[Army.party[slot]][0] == 30
                    || Army.equipment[Army.party[slot]][0] == 39 || Army.equipment[Army.party[slot]][0] == 76 || Army.equipment[Army.party[slot]][0] == 41
                    || Army.equipment[Army.party[slot]][0] == 62 || Army.equipment[Army.party[slot]][0] == 65) && this.roles[this.activeRole].hits[0]) {
                this.knockBack(true);
            }
            // resetActor restarts the attacker's gauge and also clears the shared animation
            // counters.
            this.resetActor(this.activeRole, true);
            this.roles[this.activeRole].targets[0].state = 4;
            if (this.roles[this.activeRole].hits[0]) {
                this.enemies[this.roles[this.activeRole].targetIndex].hp -= this.roles[this.activeRole].damage[0];
            }
            if (this.roles[this.activeRole].kind == 12) {
                this.roles[this.activeRole].effects[0].state = 0;
            }
            // Releasing the loader makes the next action load its own effect sprites and stops
            // these parts from being painted.
            this.releaseAttackResource();
        }
    }

    /**
     * During the 10 counted frames, draws the damage above the target, alternating red and yellow
     * each frame, or the fixed string on a miss. The hit mark sits 40 pixels right of and 15 below
     * the number.
     */
    private void paintDamage(Graphics g) {
        int clipW = 80;
        int clipH = 80;
        int markDX = 40;
        int markDY = 15;
        int textX = this.enemies[this.roles[this.activeRole].targetIndex].x - 10;
        int textY = this.enemies[this.roles[this.activeRole].targetIndex].y - 60;
        if (effectActive) {
            if (this.roles[this.activeRole].hits[0]) {
                if (this.effectFrames % 2 == 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(16776960);
                }
                g.setClip(textX, textY, clipW, clipH);
                g.drawString(String.valueOf(this.roles[this.activeRole].damage[0]), textX, textY, 20);
            } else {
                g.setClip(textX, textY, clipW, clipH);
                g.drawString("\u95ea\u907f", textX, textY, 20);
            }
        }
        if (this.showHit && this.roles[this.activeRole].hits[0]) {
            this.paintHitMark(g, textX + markDX, textY + markDY);
        }
    }

    private void keyRoleAttack(int key) {
    }

    private void closeRoleAttack() {
    }

    /**
     * Puts the attacking enemy into pose 5.
     */
    private void enterEnemyAttack() {
        this.enemies[this.activeEnemy].state = 5;
    }

    /**
     * Runs on every frame of state 6; the enemy counterpart of updateRoleAttack.
     */
    private void updateEnemyAttack() {
        if (this.loadState == 1) {
            this.loadState = 2;
            // The target is rolled afresh on the first frame, replacing any target picked when the
            // enemy committed.
            this.enemies[this.activeEnemy].targetIndex = (byte)Util.randomBelow(this.roles.length);
            this.loadAttackResource();
            for(int i = 0; i < this.enemies[this.activeEnemy].effects.length; ++i) {
                this.enemies[this.activeEnemy].effects[i] = new Actor((short)350);
                this.enemies[this.activeEnemy].effects[i].setAnimations(this.attackLoader);
                this.enemies[this.activeEnemy].effects[i].x = this.roles[this.enemies[this.activeEnemy].targetIndex].x;
                this.enemies[this.activeEnemy].effects[i].y = this.roles[this.enemies[this.activeEnemy].targetIndex].y - 30;
                this.enemies[this.activeEnemy].effects[i].setAnimation(0);
                this.enemies[this.activeEnemy].effects[i].state = 0;
            }
        }
        // The same forward-then-wrap search for a living role as in updateRoleAttack.
        if (!this.roles[this.enemies[this.activeEnemy].targetIndex].isAlive()) {
            byte next;
            for(next = this.enemies[this.activeEnemy].targetIndex; next < this.roles.length && !this.roles[next].isAlive(); ++next) {
            }
            if (next < this.roles.length) {
                this.enemies[this.activeEnemy].targetIndex = next;
            } else {
                byte first;
                for(first = 0; first < this.enemies[this.activeEnemy].targetIndex && !this.roles[first].isAlive(); ++first) {
                }
                this.enemies[this.activeEnemy].targetIndex = first;
            }
        }
        this.enemies[this.activeEnemy].effects[0].x = this.roles[this.enemies[this.activeEnemy].targetIndex].x;
        this.enemies[this.activeEnemy].effects[0].y = this.roles[this.enemies[this.activeEnemy].targetIndex].y - 30;
        // Non-boss enemies move 80 pixels to the left of their target; bosses stay at home.
        if (!this.enemies[this.activeEnemy].isBoss) {
            this.enemies[this.activeEnemy].x = this.roles[this.enemies[this.activeEnemy].targetIndex].x - 80;
            this.enemies[this.activeEnemy].y = this.roles[this.enemies[this.activeEnemy].targetIndex].y;
        }
        this.enemies[this.activeEnemy].targets[0] = this.roles[this.enemies[this.activeEnemy].targetIndex];
        if (this.enemies[this.activeEnemy].hits[0]) {
            // A target with action type 3 takes attack*10 - defense*10 with no halving: attack 20
            // and defense 10 give 100, against 80 from the normal formula.
            if (this.enemies[this.activeEnemy].targets[0].actionType == 3) {
                this.enemies[this.activeEnemy].damage[0] = (short)(this.enemies[this.activeEnemy].attack * 10 - this.enemies[this.activeEnemy].targets[0].defense * 10);
            } else {
                this.enemies[this.activeEnemy].damage[0] = (short)((this.enemies[this.activeEnemy].attack * 10 - this.enemies[this.activeEnemy].targets[0].defense * 5) / 2
                        + (this.enemies[this.activeEnemy].attack * 10 - this.enemies[this.activeEnemy].targets[0].defense * 5) / 2 / 16 + 1);
            }
        }
        if (this.enemies[this.activeEnemy].damage[0] < 10) {
            this.enemies[this.activeEnemy].damage[0] = 10;
        }
        // A type 3 target keeps pose 6 for the whole attack. Other targets show pose 11 while the
        // effect plays and the hit lands, and pose 4 otherwise.
        if (this.enemies[this.activeEnemy].targets[0].actionType != 3) {
            if (this.enemies[this.activeEnemy].effects[0].state != 0) {
                if (this.enemies[this.activeEnemy].hits[0]) {
                    this.enemies[this.activeEnemy].targets[0].state = 11;
                } else {
                    this.enemies[this.activeEnemy].targets[0].state = 4;
                }
            } else {
                this.enemies[this.activeEnemy].targets[0].state = 4;
            }
        } else {
            this.enemies[this.activeEnemy].targets[0].state = 6;
        }
        if (effectActive) {
            ++this.effectFrames;
            if (this.effectFrames >= 10) {
                effectActive = false;
                actionDone = true;
            }
        }
        if (actionDone) {
            actionDone = false;
            this.showHit = false;
            this.loadState = 1;
            this.effectFrames = 0;
            this.nextState = 1;
            // Pose 6 is left alone, so the type 3 stance survives the end of the attack.
            if (this.enemies[this.activeEnemy].targets[0].state != 6) {
                this.enemies[this.activeEnemy].targets[0].state = 4;
            }
            // Role HP is clamped at 0 after the hit.
            if (this.enemies[this.activeEnemy].hits[0]) {
                this.roles[this.enemies[this.activeEnemy].targetIndex].hp -= this.enemies[this.activeEnemy].damage[0];
                if (this.roles[this.enemies[this.activeEnemy].targetIndex].hp < 0) {
                    this.roles[this.enemies[this.activeEnemy].targetIndex].hp = 0;
                }
            }
            this.resetActor(this.activeEnemy, false);
            // A role brought to 0 HP loses every status, has its gauge and skill reset, its MP set
            // to 0 and its state set to 12. clearSkill subtracts any pending MP cost before the MP
            // is zeroed.
            if (!this.roles[this.enemies[this.activeEnemy].targetIndex].isAlive()) {
                for(int i = 0; i < this.roles[this.enemies[this.activeEnemy].targetIndex].statusIds.length; ++i) {
                    this.roles[this.enemies[this.activeEnemy].targetIndex].statusTicks[i] = 0;
                    this.roles[this.enemies[this.activeEnemy].targetIndex].statusTimes[i] = 0;
                    this.roles[this.enemies[this.activeEnemy].targetIndex].statusIds[i] = -1;
                }
                this.resetActor(this.enemies[this.activeEnemy].targetIndex, true);
                this.clearSkill(this.enemies[this.activeEnemy].targetIndex, true);
                this.roles[this.enemies[this.activeEnemy].targetIndex].mp = 0;
                this.roles[this.enemies[this.activeEnemy].targetIndex].state = 12;
            }
            this.releaseAttackResource();
        }
    }

    /**
     * The same flashing number as paintDamage, drawn 20 pixels left of the hit role, with the hit
     * mark at the number's own position.
     */
    private void paintEnemyDamage(Graphics g) {
        int clipW = 80;
        int clipH = 80;
        int textX = this.roles[this.enemies[this.activeEnemy].targetIndex].x - 20;
        int textY = this.roles[this.enemies[this.activeEnemy].targetIndex].y - 60;
        if (effectActive) {
            if (this.enemies[this.activeEnemy].hits[0]) {
                if (this.effectFrames % 2 == 0) {
                    g.setColor(16711680);
                } else {
                    g.setColor(16776960);
                }
                g.setClip(textX, textY, clipW, clipH);
                g.drawString(String.valueOf(this.enemies[this.activeEnemy].damage[0]), textX, textY, 20);
            } else {
                g.setClip(textX, textY, clipW, clipH);
                g.drawString("\u95ea\u907f", textX, textY, 20);
            }
        }
        if (this.showHit && this.enemies[this.activeEnemy].hits[0]) {
            this.paintHitMark(g, textX, textY);
        }
    }

    private void keyEnemyAttack(int key) {
    }

    private void closeEnemyAttack() {
    }

    private void enterRoleSkill() {
    }

    /**
     * Runs on every frame of state 7. targetMode picks the branch: 0 one enemy, 1 one role, 2
     * every enemy, 3 every role. Each branch loads its sprites on the first frame, plays them by
     * actionCount and applies the effect once actionDone is set.
     */
    private void updateRoleSkill() {
        // actionCount is the frame clock that playSkillFrames and updateHitFrames read.
        ++actionCount;
        if (this.roles[this.activeRole].targetMode == 0) {
            if (!this.enemies[this.roles[this.activeRole].targetIndex].isAlive()) {
                byte next;
                for(next = this.roles[this.activeRole].targetIndex; next < this.enemies.length && !this.enemies[next].isAlive(); ++next) {
                }
                if (next < this.enemies.length) {
                    this.roles[this.activeRole].targetIndex = next;
                } else {
                    byte first;
                    for(first = 0; first < this.roles[this.activeRole].targetIndex && !this.enemies[first].isAlive(); ++first) {
                    }
                    this.roles[this.activeRole].targetIndex = first;
                }
            }
            this.roles[this.activeRole].targets[0] = this.enemies[this.roles[this.activeRole].targetIndex];
            this.magical = GameData.isMagic(this.roles[this.activeRole].skillId);
            // Skill damage is (power*10 - defense*5) / 2, using magicDefense for magic skills,
            // with no extra sixteenth and no +1. Example: skill 0 with attack 20 has power 26, so
            // against defense 10 it deals (260 - 50) / 2 = 105.
            if (this.roles[this.activeRole].hits[0]) {
                if (!this.magical) {
                    this.roles[this.activeRole].damage[0] = (short)((this.roles[this.activeRole].power * 10 - this.roles[this.activeRole].targets[0].defense * 5) / 2);
                } else {
                    this.roles[this.activeRole].damage[0] = (short)((this.roles[this.activeRole].power * 10 - this.roles[this.activeRole].targets[0].magicDefense * 5) / 2);
                }
            }
            if (this.roles[this.activeRole].damage[0] < 10) {
                this.roles[this.activeRole].damage[0] = 10;
            }
            // Hero kind 10 stands nearer to or further from the target depending on the skill;
            // kinds 11 and 12 stand 100 pixels to the right of it.
            if (this.roles[this.activeRole].kind == 10) {
                if (this.roles[this.activeRole].skillId == 2) {
                    this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 8;
                } else if (this.roles[this.activeRole].skillId == 1) {
                    this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 50;
                } else if (this.roles[this.activeRole].skillId == 0) {
                    this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 100;
                } else {
                    this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 50;
                }
                this.roles[this.activeRole].y = this.enemies[this.roles[this.activeRole].targetIndex].y;
            }
            if (this.roles[this.activeRole].kind == 11 || this.roles[this.activeRole].kind == 12) {
                this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 100;
                this.roles[this.activeRole].y = this.enemies[this.roles[this.activeRole].targetIndex].y;
            }
            if (this.loadState == 1) {
                this.loadState = 2;
                // First frame: loads the skill's effect sprites, sets the caster's pose from
                // GameData.skillPose and builds one part per slot from effectSpriteFor. For skill
                // 0, part 1 is rebuilt as a kind 350 actor.
                this.loadSkillResource(this.roles[this.activeRole].skillId);
                this.roles[this.activeRole].state = GameData.skillPose(this.roles[this.activeRole].skillId);
                for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                    this.roles[this.activeRole].parts[i] = new Actor(this.effectSpriteFor(this.roles[this.activeRole].skillId));
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    if (this.roles[this.activeRole].skillId == 0 && i == 1) {
                        this.roles[this.activeRole].parts[i] = new Actor((short)350);
                        this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    }
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    this.roles[this.activeRole].parts[i].targets[0] = this.enemies[this.roles[this.activeRole].targetIndex];
                    // Parts of kinds 270 and 291 are placed relative to the caster, and kinds 350,
                    // 284, 286, 288 and 293 relative to the target; other kinds keep their default
                    // position.
                    if (this.roles[this.activeRole].parts[i].kind != 270 && this.roles[this.activeRole].parts[i].kind != 291) {
                        if (this.roles[this.activeRole].parts[i].kind == 350 || this.roles[this.activeRole].parts[i].kind == 284 || this.roles[this.activeRole].parts[i].kind == 286
                                || this.roles[this.activeRole].parts[i].kind == 288 || this.roles[this.activeRole].parts[i].kind == 293) {
                            this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, this.roles[this.activeRole].targets[0].x, this.roles[this.activeRole].skillId);
                        }
                    } else {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, this.roles[this.activeRole].x, this.roles[this.activeRole].skillId);
                    }
                    if (this.roles[this.activeRole].parts[i].kind == 270) {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, this.roles[this.activeRole].y, this.roles[this.activeRole].skillId);
                    } else if (this.roles[this.activeRole].parts[i].kind == 350 || this.roles[this.activeRole].parts[i].kind == 284 || this.roles[this.activeRole].parts[i].kind == 286
                            || this.roles[this.activeRole].parts[i].kind == 288 || this.roles[this.activeRole].parts[i].kind == 293) {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, this.roles[this.activeRole].targets[0].y, this.roles[this.activeRole].skillId);
                    }
                }
            }
            // playSkillFrames starts and stops the parts for this frame, then updateHitFrames sets
            // the hurt pose on the frames where the skill lands.
            this.playSkillFrames(true);
            this.updateHitFrames(this.roles[this.activeRole].skillId, true);
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                // Applies damage[0] once per hitCount, which loadSkillStats sets to 1 for every
                // listed skill. Skills 0, 1 and 2 also push the target back, and skill 26 takes
                // 3000 from Army.money, the amount handleSkillKey required before allowing it.
                for(int i = 0; i < this.roles[this.activeRole].hitCount; ++i) {
                    if (this.roles[this.activeRole].hits[0]) {
                        this.enemies[this.roles[this.activeRole].targetIndex].hp -= this.roles[this.activeRole].damage[0];
                        if (this.roles[this.activeRole].skillId == 0 || this.roles[this.activeRole].skillId == 1 || this.roles[this.activeRole].skillId == 2) {
                            this.knockBack(true);
                        }
                        if (this.roles[this.activeRole].skillId == 26) {
                            Army.money -= 3000;
                        }
                    }
                    this.loadState = 1;
                    this.nextState = 1;
                    this.resetActor(this.activeRole, true);
                    this.clearSkill(this.activeRole, true);
                    this.roles[this.activeRole].targets[0].state = 4;
                    this.releaseAttackResource();
                }
            }
        } else if (this.roles[this.activeRole].targetMode == 1) {
            // Single-role mode. This branch calls neither playSkillFrames nor updateHitFrames; it
            // waits for effectActive and then for the usual 10 frames.
            if (this.loadState == 1) {
                this.loadState = 2;
                this.loadSkillResource(this.roles[this.activeRole].skillId);
                this.roles[this.activeRole].state = GameData.skillPose(this.roles[this.activeRole].skillId);
                for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                    this.roles[this.activeRole].parts[i] = new Actor(this.effectSpriteFor(this.roles[this.activeRole].skillId));
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    // Only parts of kinds 277 and 280 are placed, on the target role.
                    if (this.roles[this.activeRole].parts[i].kind == 277 || this.roles[this.activeRole].parts[i].kind == 280) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, this.roles[this.roles[this.activeRole].targetIndex].x, this.roles[this.activeRole].skillId);
                    }
                    if (this.roles[this.activeRole].parts[i].kind == 277 || this.roles[this.activeRole].parts[i].kind == 280) {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, this.roles[this.roles[this.activeRole].targetIndex].y, this.roles[this.activeRole].skillId);
                    }
                }
            }
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                // Skill 8 heals a living target by 60% of its maxHp plus the caster's magicAttack,
                // capped at maxHp: maxHp 200 and magicAttack 15 give 120 + 15 = 135. Skill 10 on a
                // dead target sets its HP and MP to half their maxima and stands it in state 4.
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.roles[this.activeRole].hits[0]) {
                        switch(this.roles[this.activeRole].skillId) {
                            case 8:
                                this.roles[this.roles[this.activeRole].targetIndex].hp += this.roles[this.roles[this.activeRole].targetIndex].maxHp * 60 / 100 + this.roles[this.activeRole].magicAttack;
                                if (this.roles[this.roles[this.activeRole].targetIndex].hp > this.roles[this.roles[this.activeRole].targetIndex].maxHp) {
                                    this.roles[this.roles[this.activeRole].targetIndex].hp = this.roles[this.roles[this.activeRole].targetIndex].maxHp;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (this.roles[this.activeRole].skillId == 10) {
                    this.roles[this.roles[this.activeRole].targetIndex].hp = (short)(this.roles[this.roles[this.activeRole].targetIndex].maxHp * 50 / 100);
                    this.roles[this.roles[this.activeRole].targetIndex].mp = (short)(this.roles[this.roles[this.activeRole].targetIndex].maxMp * 50 / 100);
                    this.roles[this.roles[this.activeRole].targetIndex].state = 4;
                }
                this.loadState = 1;
                this.nextState = 1;
                this.resetActor(this.activeRole, true);
                this.clearSkill(this.activeRole, true);
                this.releaseAttackResource();
            }
        } else if (this.roles[this.activeRole].targetMode == 2) {
            // All-enemy mode: targets[i] is enemy i, and hits[i] and damage[i] are worked out per
            // enemy with the same formula as in the single-target branch.
            for(int i = 0; i < this.enemies.length; ++i) {
                this.roles[this.activeRole].targets[i] = this.enemies[i];
            }
            this.magical = GameData.isMagic(this.roles[this.activeRole].skillId);
            for(int i = 0; i < this.roles[this.activeRole].targets.length; ++i) {
                if (this.roles[this.activeRole].hits[i]) {
                    if (!this.magical) {
                        this.roles[this.activeRole].damage[i] = (short)((this.roles[this.activeRole].power * 10 - this.roles[this.activeRole].targets[i].defense * 5) / 2);
                    } else {
                        this.roles[this.activeRole].damage[i] = (short)((this.roles[this.activeRole].power * 10 - this.roles[this.activeRole].targets[i].magicDefense * 5) / 2);
                    }
                }
                if (this.roles[this.activeRole].damage[i] < 10) {
                    this.roles[this.activeRole].damage[i] = 10;
                }
            }
            if (this.loadState == 1) {
                this.loadState = 2;
                this.roles[this.activeRole].state = GameData.skillPose(this.roles[this.activeRole].skillId);
                this.loadSkillResource(this.roles[this.activeRole].skillId);
                for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                    this.roles[this.activeRole].parts[i] = new Actor(this.effectSpriteFor(this.roles[this.activeRole].skillId));
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    // Kind 350 starts from x 0 and kind 292 from x 176, and each kind 288 part
                    // starts from GameData.rainStartX(i). Kind 292 also starts at a random height
                    // near the enemy rows.
                    if (this.roles[this.activeRole].parts[i].kind == 350) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, 0, this.roles[this.activeRole].skillId);
                    } else if (this.roles[this.activeRole].parts[i].kind == 292) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, 176, this.roles[this.activeRole].skillId);
                    } else if (this.roles[this.activeRole].parts[i].kind == 288) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, GameData.rainStartX(i), this.roles[this.activeRole].skillId);
                    }
                    if (this.roles[this.activeRole].parts[i].kind != 288 && this.roles[this.activeRole].parts[i].kind != 350) {
                        if (this.roles[this.activeRole].parts[i].kind == 292) {
                            this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, Config.enemyPositions[0][1] - 50 + Util.randomBelow(Config.enemyPositions[2][1] - 100),
                                    this.roles[this.activeRole].skillId);
                        }
                    } else {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, 0, this.roles[this.activeRole].skillId);
                    }
                }
            }
            this.playSkillFrames(true);
            this.updateHitFrames(this.roles[this.activeRole].skillId, true);
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                for(int i = 0; i < this.enemies.length; ++i) {
                    if (this.enemies[i].isAlive()) {
                        if (this.roles[this.activeRole].hits[i]) {
                            this.enemies[i].hp -= this.roles[this.activeRole].damage[i];
                        }
                        // Each living enemy also rolls effectChance in tenths. On success, the
                        // status slot of the effect type is filled with the type id, ticks 0 and
                        // time 540. Skill 18 has chance 3 and type 2.
                        if (this.rollTenths(this.roles[this.activeRole].effectChance)) {
                            this.enemies[i].statusTicks[this.roles[this.activeRole].effectType] = 0;
                            this.enemies[i].statusIds[this.roles[this.activeRole].effectType] = this.roles[this.activeRole].effectType;
                            this.enemies[i].statusTimes[this.roles[this.activeRole].effectType] = 540;
                        }
                    }
                }
                this.loadState = 1;
                this.nextState = 1;
                this.resetActor(this.activeRole, true);
                this.clearSkill(this.activeRole, true);
                // Living targets return to pose 4; the caster itself is skipped.
                for(int i = 0; i < this.roles[this.activeRole].targets.length; ++i) {
                    if (this.roles[this.activeRole].targets[i] != this.roles[this.activeRole] && this.roles[this.activeRole].targets[i].isAlive()) {
                        this.roles[this.activeRole].targets[i].state = 4;
                    }
                }
                this.releaseAttackResource();
            }
        } else if (this.roles[this.activeRole].targetMode == 3) {
            // All-role mode builds one part per role, placed on that role for kinds 279 and 291.
            if (this.loadState == 1) {
                this.loadState = 2;
                this.roles[this.activeRole].state = GameData.skillPose(this.roles[this.activeRole].skillId);
                this.loadSkillResource(this.roles[this.activeRole].skillId);
                for(int i = 0; i < this.roles.length; ++i) {
                    this.roles[this.activeRole].parts[i] = new Actor(this.effectSpriteFor(this.roles[this.activeRole].skillId));
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    if (this.roles[this.activeRole].parts[i].kind == 279 || this.roles[this.activeRole].parts[i].kind == 291) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, this.roles[i].x, this.roles[this.activeRole].skillId);
                    }
                    if (this.roles[this.activeRole].parts[i].kind == 279 || this.roles[this.activeRole].parts[i].kind == 291) {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, this.roles[i].y, this.roles[this.activeRole].skillId);
                    }
                }
            }
            this.playSkillFrames(true);
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                // Skill 24 against a non-boss first enemy ends the battle at once, with no reset.
                // Since the enemies are still alive, enterResult marks the battle as not won.
                if (this.roles[this.activeRole].skillId == 24 && !this.enemies[0].isBoss) {
                    this.nextState = 13;
                    return;
                }
                for(int i = 0; i < this.roles.length; ++i) {
                    // Skill 9 heals every living role by 30% of its maxHp plus the caster's
                    // magicAttack, capped at maxHp.
                    if (this.roles[this.activeRole].skillId == 9 && this.roles[i].isAlive()) {
                        this.roles[i].hp += this.roles[i].maxHp * 30 / 100 + this.roles[this.activeRole].magicAttack;
                        if (this.roles[i].hp > this.roles[i].maxHp) {
                            this.roles[i].hp = this.roles[i].maxHp;
                        }
                        System.out.println(new StringBuffer().append("---------------running role").append(this.activeRole)
                                .append(" own skill use ").append(this.roles[this.activeRole].skillId).append("-------------").toString());
                    }
                }
                this.loadState = 1;
                this.nextState = 1;
                this.resetActor(this.activeRole, true);
                this.clearSkill(this.activeRole, true);
                this.releaseAttackResource();
            }
        }
    }

    /**
     * Draws the numbers of the running skill by target mode, flashing red and yellow with
     * effectFrames.
     */
    private void paintSkillHud(Graphics g) {
        int clipW = 80;
        int clipH = 80;
        int markDX = 40;
        int markDY = 15;
        if (this.roles[this.activeRole].targetMode == 0) {
            int textX = this.enemies[this.roles[this.activeRole].targetIndex].x - 10;
            int textY = this.enemies[this.roles[this.activeRole].targetIndex].y - 60;
            if (effectActive) {
                if (this.roles[this.activeRole].hits[0]) {
                    if (this.roles[this.activeRole].hits[0]) {
                        if (this.effectFrames % 2 == 0) {
                            g.setColor(16711680);
                        } else {
                            g.setColor(16776960);
                        }
                        g.setClip(textX, textY, clipW, clipH);
                        g.drawString(String.valueOf(this.roles[this.activeRole].damage[0]), textX, textY, 20);
                    } else {
                        g.setClip(textX, textY, clipW, clipH);
                        g.drawString("\u95ea\u907f", textX, textY, 20);
                    }
                } else {
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString("\u95ea\u907f", textX, textY, 20);
                }
            }
            if (this.showHit && this.roles[this.activeRole].hits[0]) {
                this.paintHitMark(g, textX + markDX, textY + markDY);
            }
        } else if (this.roles[this.activeRole].targetMode == 1) {
            // In single-role mode only skill 8 shows a number: the heal amount, by the same
            // formula updateRoleSkill applies, while the target is alive.
            if (this.roles[this.activeRole].skillId == 8) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                g.setClip(textX, textY, clipW, clipH);
                if (effectActive && this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxHp * 60 / 100 + this.roles[this.activeRole].magicAttack), textX, textY, 20);
                }
            }
        } else if (this.roles[this.activeRole].targetMode == 2) {
            // Every living enemy gets its own number from damage[i], or the fixed string when
            // hits[i] is false.
            for(int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].isAlive()) {
                    int textX = this.enemies[i].x - 10;
                    int textY = this.enemies[i].y - 60;
                    if (effectActive) {
                        if (this.roles[this.activeRole].hits[i]) {
                            if (this.effectFrames % 2 == 0) {
                                g.setColor(16711680);
                            } else {
                                g.setColor(16776960);
                            }
                            g.setClip(textX, textY, clipW, clipH);
                            g.drawString(String.valueOf(this.roles[this.activeRole].damage[i]), textX, textY, 20);
                            if (this.showHit) {
                                this.paintHitMark(g, textX + markDX, textY + markDY);
                            }
                        } else {
                            g.setClip(textX, textY, clipW, clipH);
                            g.drawString("\u95ea\u907f", textX, textY, 20);
                        }
                    }
                }
            }
        } else if (this.roles[this.activeRole].targetMode == 3) {
            // Over every living role, the number shown is maxHp * 30 / 100 plus the caster's
            // magicAttack, the amount skill 9 adds.
            for(int i = 0; i < this.roles.length; ++i) {
                if (this.roles[i].isAlive()) {
                    int textX = this.roles[i].x;
                    int textY = this.roles[i].y - 50;
                    g.setClip(textX, textY, clipW, clipH);
                    if (effectActive) {
                        if (this.effectFrames % 2 == 0) {
                            g.setColor(16711680);
                        } else {
                            g.setColor(16776960);
                        }
                        g.drawString(String.valueOf(this.roles[i].maxHp * 30 / 100 + this.roles[this.activeRole].magicAttack), textX, textY, 20);
                    }
                }
            }
        }
    }

    private void keyRoleSkill(int key) {
    }

    private void closeRoleSkill() {
    }

    private void enterEnemySkill() {
    }

    /**
     * Runs on every frame of state 8 for the active enemy's skill. It handles target mode 0, one
     * role, and mode 2, every role.
     */
    private void updateEnemySkill() {
        ++actionCount;
        if (this.enemies[this.activeEnemy].targetMode == 0) {
            if (!this.roles[this.enemies[this.activeEnemy].targetIndex].isAlive()) {
                byte next;
                for(next = this.enemies[this.activeEnemy].targetIndex; next < this.roles.length && !this.roles[next].isAlive(); ++next) {
                }
                if (next < this.roles.length) {
                    this.enemies[this.activeEnemy].targetIndex = next;
                } else {
                    byte first;
                    for(first = 0; first < this.enemies[this.activeEnemy].targetIndex && !this.roles[first].isAlive(); ++first) {
                    }
                    this.enemies[this.activeEnemy].targetIndex = first;
                }
            }
            this.enemies[this.activeEnemy].targets[0] = this.roles[this.enemies[this.activeEnemy].targetIndex];
            this.magical = GameData.isMagic(this.enemies[this.activeEnemy].skillId);
            // Magic skills always hit; physical ones keep the roll made at release.
            if (this.magical) {
                this.enemies[this.activeEnemy].hits[0] = true;
            }
            if (this.enemies[this.activeEnemy].hits[0]) {
                if (!this.magical) {
                    // Physical skills against a type 3 target use power*10 - defense*10 with no
                    // halving; otherwise damage is half of power*10 - defense*5, with magicDefense
                    // in place of defense for magic.
                    if (this.enemies[this.activeEnemy].targets[0].actionType == 3) {
                        this.enemies[this.activeEnemy].damage[0] = (short)(this.enemies[this.activeEnemy].power * 10 - this.enemies[this.activeEnemy].targets[0].defense * 10);
                    } else {
                        this.enemies[this.activeEnemy].damage[0] = (short)((this.enemies[this.activeEnemy].power * 10 - this.enemies[this.activeEnemy].targets[0].defense * 5) / 2);
                    }
                } else {
                    this.enemies[this.activeEnemy].damage[0] = (short)((this.enemies[this.activeEnemy].power * 10 - this.enemies[this.activeEnemy].targets[0].magicDefense * 5) / 2);
                }
            }
            if (this.enemies[this.activeEnemy].damage[0] < 10) {
                this.enemies[this.activeEnemy].damage[0] = 10;
            }
            if (!this.enemies[this.activeEnemy].isBoss && this.enemies[this.activeEnemy].targetMode == 0) {
                this.enemies[this.activeEnemy].x = this.roles[this.enemies[this.activeEnemy].targetIndex].x - 80;
                this.enemies[this.activeEnemy].y = this.roles[this.enemies[this.activeEnemy].targetIndex].y;
            }
            if (this.loadState == 1) {
                this.loadState = 2;
                this.loadSkillResource(this.enemies[this.activeEnemy].skillId);
                this.enemies[this.activeEnemy].state = GameData.skillPose(this.enemies[this.activeEnemy].skillId);
                for(int i = 0; i < this.enemies[this.activeEnemy].parts.length; ++i) {
                    this.enemies[this.activeEnemy].parts[i] = new Actor(this.effectSpriteFor(this.enemies[this.activeEnemy].skillId));
                    this.enemies[this.activeEnemy].parts[i].setAnimations(this.attackLoader);
                    // Parts of kinds 284, 286, 288, 295 and 350 are placed on the target.
                    if (this.enemies[this.activeEnemy].parts[i].kind == 284 || this.enemies[this.activeEnemy].parts[i].kind == 286 || this.enemies[this.activeEnemy].parts[i].kind == 288
                            || this.enemies[this.activeEnemy].parts[i].kind == 295 || this.enemies[this.activeEnemy].parts[i].kind == 350) {
                        this.enemies[this.activeEnemy].parts[i].x = GameData.effectX(this.enemies[this.activeEnemy].parts[i].kind, this.enemies[this.activeEnemy].targets[0].x, this.enemies[this.activeEnemy].skillId);
                    }
                    if (this.enemies[this.activeEnemy].parts[i].kind == 284 || this.enemies[this.activeEnemy].parts[i].kind == 286 || this.enemies[this.activeEnemy].parts[i].kind == 288
                            || this.enemies[this.activeEnemy].parts[i].kind == 295 || this.enemies[this.activeEnemy].parts[i].kind == 350) {
                        this.enemies[this.activeEnemy].parts[i].y = GameData.effectY(this.enemies[this.activeEnemy].parts[i].kind, this.enemies[this.activeEnemy].targets[0].y, this.enemies[this.activeEnemy].skillId);
                    }
                }
            }
            this.playSkillFrames(false);
            this.updateHitFrames(this.enemies[this.activeEnemy].skillId, false);
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                // Applies damage[0] hitCount times, clamping the role's HP at 0.
                for(int i = 0; i < this.enemies[this.activeEnemy].hitCount; ++i) {
                    if (this.enemies[this.activeEnemy].hits[0]) {
                        this.roles[this.enemies[this.activeEnemy].targetIndex].hp -= this.enemies[this.activeEnemy].damage[0];
                        if (this.roles[this.enemies[this.activeEnemy].targetIndex].hp < 0) {
                            this.roles[this.enemies[this.activeEnemy].targetIndex].hp = 0;
                        }
                    }
                }
                this.loadState = 1;
                this.nextState = 1;
                this.resetActor(this.activeEnemy, false);
                this.clearSkill(this.activeEnemy, false);
                // A living target goes back to pose 4 unless it has action type 3; a fallen one
                // gets the same clean-up as in updateEnemyAttack.
                if (this.enemies[this.activeEnemy].targets[0].isAlive()) {
                    if (this.enemies[this.activeEnemy].targets[0].actionType != 3) {
                        this.enemies[this.activeEnemy].targets[0].state = 4;
                    }
                } else {
                    for(int i = 0; i < this.enemies[this.activeEnemy].targets[0].statusIds.length; ++i) {
                        this.enemies[this.activeEnemy].targets[0].statusTicks[i] = 0;
                        this.enemies[this.activeEnemy].targets[0].statusTimes[i] = 0;
                        this.enemies[this.activeEnemy].targets[0].statusIds[i] = -1;
                    }
                    this.resetActor(this.enemies[this.activeEnemy].targetIndex, true);
                    this.clearSkill(this.enemies[this.activeEnemy].targetIndex, true);
                    this.roles[this.enemies[this.activeEnemy].targetIndex].mp = 0;
                    this.roles[this.enemies[this.activeEnemy].targetIndex].state = 12;
                }
                this.releaseAttackResource();
            }
        } else if (this.enemies[this.activeEnemy].targetMode == 2) {
            // All-role mode: targets[i] is role i, so index i in the clean-up below also indexes
            // roles.
            for(int i = 0; i < this.roles.length; ++i) {
                this.enemies[this.activeEnemy].targets[i] = this.roles[i];
            }
            this.magical = GameData.isMagic(this.enemies[this.activeEnemy].skillId);
            if (this.magical) {
                for(int i = 0; i < this.enemies[this.activeEnemy].hits.length; ++i) {
                    this.enemies[this.activeEnemy].hits[i] = true;
                }
            }
            for(int i = 0; i < this.enemies[this.activeEnemy].targets.length; ++i) {
                if (this.enemies[this.activeEnemy].hits[i]) {
                    if (!this.magical) {
                        if (this.enemies[this.activeEnemy].targets[i].actionType == 3) {
                            this.enemies[this.activeEnemy].damage[i] = (short)(this.enemies[this.activeEnemy].power * 10 - this.enemies[this.activeEnemy].targets[i].defense * 10);
                        } else {
                            this.enemies[this.activeEnemy].damage[i] = (short)((this.enemies[this.activeEnemy].power * 10 - this.enemies[this.activeEnemy].targets[i].defense * 5) / 2);
                        }
                    } else {
                        this.enemies[this.activeEnemy].damage[i] = (short)((this.enemies[this.activeEnemy].power * 10 - this.enemies[this.activeEnemy].targets[i].magicDefense * 5) / 2);
                    }
                }
                if (this.enemies[this.activeEnemy].damage[i] < 10) {
                    this.enemies[this.activeEnemy].damage[i] = 10;
                }
            }
            if (this.loadState == 1) {
                this.loadState = 2;
                this.enemies[this.activeEnemy].state = GameData.skillPose(this.enemies[this.activeEnemy].skillId);
                this.loadSkillResource(this.enemies[this.activeEnemy].skillId);
                for(int i = 0; i < this.enemies[this.activeEnemy].parts.length; ++i) {
                    this.enemies[this.activeEnemy].parts[i] = new Actor(this.effectSpriteFor(this.enemies[this.activeEnemy].skillId));
                    this.enemies[this.activeEnemy].parts[i].setAnimations(this.attackLoader);
                    if (this.enemies[this.activeEnemy].parts[i].kind == 284 || this.enemies[this.activeEnemy].parts[i].kind == 296) {
                        this.enemies[this.activeEnemy].parts[i].x = GameData.effectX(this.enemies[this.activeEnemy].parts[i].kind, 0, this.enemies[this.activeEnemy].skillId);
                    }
                    if (this.enemies[this.activeEnemy].parts[i].kind == 284 || this.enemies[this.activeEnemy].parts[i].kind == 296) {
                        this.enemies[this.activeEnemy].parts[i].y = GameData.effectY(this.enemies[this.activeEnemy].parts[i].kind, 0, this.enemies[this.activeEnemy].skillId);
                    }
                }
            }
            this.playSkillFrames(false);
            this.updateHitFrames(this.enemies[this.activeEnemy].skillId, false);
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                for(int i = 0; i < this.roles.length; ++i) {
                    if (this.roles[i].isAlive()) {
                        if (this.enemies[this.activeEnemy].hits[i]) {
                            this.roles[i].hp -= this.enemies[this.activeEnemy].damage[i];
                            if (this.roles[i].hp < 0) {
                                this.roles[i].hp = 0;
                            }
                        }
                        // Each living role rolls the skill's effectChance in tenths for a status,
                        // as in the role's all-enemy branch.
                        if (this.rollTenths(this.enemies[this.activeEnemy].effectChance)) {
                            this.roles[i].statusTicks[this.enemies[this.activeEnemy].effectType] = 0;
                            this.roles[i].statusIds[this.enemies[this.activeEnemy].effectType] = this.enemies[this.activeEnemy].effectType;
                            this.roles[i].statusTimes[this.enemies[this.activeEnemy].effectType] = 540;
                        }
                    }
                }
                this.loadState = 1;
                this.nextState = 1;
                this.resetActor(this.activeEnemy, false);
                this.clearSkill(this.activeEnemy, false);
                for(int i = 0; i < this.enemies[this.activeEnemy].targets.length; ++i) {
                    if (this.enemies[this.activeEnemy].targets[i] != this.enemies[this.activeEnemy]) {
                        if (this.enemies[this.activeEnemy].targets[i].isAlive()) {
                            if (this.enemies[this.activeEnemy].targets[i].actionType != 3) {
                                this.enemies[this.activeEnemy].targets[i].state = 4;
                            }
                        } else {
                            // A fallen role is cleared of statuses, reset, has its skill cleared,
                            // and is left in state 12 with no MP.
                            for(int j = 0; j < this.enemies[this.activeEnemy].targets[0].statusIds.length; ++j) {
                                this.enemies[this.activeEnemy].targets[i].statusTicks[j] = 0;
                                this.enemies[this.activeEnemy].targets[i].statusTimes[j] = 0;
                                this.enemies[this.activeEnemy].targets[i].statusIds[j] = -1;
                            }
                            this.resetActor(i, true);
                            this.clearSkill(i, true);
                            this.enemies[this.activeEnemy].targets[i].state = 12;
                            this.enemies[this.activeEnemy].targets[i].mp = 0;
                        }
                    }
                }
                this.releaseAttackResource();
            }
        }
    }

    /**
     * Draws the numbers of the enemy skill. The single-target hit mark only shows while the
     * target's gauge is at or below 102.
     */
    private void paintEnemyHud(Graphics g) {
        int clipW = 80;
        int clipH = 80;
        if (this.enemies[this.activeEnemy].targetMode == 0) {
            int textX = this.roles[this.enemies[this.activeEnemy].targetIndex].x - 20;
            int textY = this.roles[this.enemies[this.activeEnemy].targetIndex].y - 60;
            if (effectActive) {
                if (this.enemies[this.activeEnemy].hits[0]) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.enemies[this.activeEnemy].damage[0]), textX, textY, 20);
                } else {
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString("\u95ea\u907f", textX, textY, 20);
                }
            }
            if (this.showHit && this.enemies[this.activeEnemy].hits[0] && this.enemies[this.activeEnemy].targets[0].waitGauge <= 102) {
                this.paintHitMark(g, textX, textY);
            }
        } else if (this.enemies[this.activeEnemy].targetMode != 1 && this.enemies[this.activeEnemy].targetMode == 2) {
            for(int i = 0; i < this.roles.length; ++i) {
                if (this.roles[i].isAlive()) {
                    int textX = this.roles[i].x - 20;
                    int textY = this.roles[i].y - 60;
                    if (effectActive) {
                        if (this.enemies[this.activeEnemy].hits[i]) {
                            if (this.effectFrames % 2 == 0) {
                                g.setColor(16711680);
                            } else {
                                g.setColor(16776960);
                            }
                            g.setClip(textX, textY, clipW, clipH);
                            g.drawString(String.valueOf(this.enemies[this.activeEnemy].damage[i]), textX, textY, 20);
                        } else {
                            g.setClip(textX, textY, clipW, clipH);
                            g.drawString("\u95ea\u907f", textX, textY, 20);
                        }
                    }
                }
            }
        }
    }

    private void keyEnemySkill(int key) {
    }

    private void closeEnemySkill() {
    }

    /**
     * The enter, update and paint steps of state 10 are all delegated to the scene's menu panel.
     */
    private void openSkillPanel() {
        this.game.menuPanel.open();
    }

    private void updateSkillPanel() {
        this.game.menuPanel.update();
    }

    private void paintSkillPanel(Graphics g) {
        this.game.menuPanel.paint(g);
    }

    /**
     * Up and down go to the menu panel, confirm tries to use the selected skill, and back returns
     * to the ring and uncommits the role.
     */
    private void handleSkillKey(int key) {
        switch(key) {
            case 2:
                this.game.menuPanel.onKey(key);
                break;
            case 5:
                // The panel's selection is the index into the role's skills; a slot value of -1
                // means empty, and the press is ignored.
                this.skillCursor = (byte)this.game.menuPanel.selection;
                if (this.roles[this.activeRole].skills[this.skillCursor] != -1) {
                    this.roles[this.activeRole].skillId = this.roles[this.activeRole].skills[this.skillCursor];
                    this.loadSkillStats(this.activeRole, this.roles[this.activeRole].skillId);
                    // The skill goes on to target choice only with enough MP, and skill 26 also
                    // needs Army.money of at least 3000. Otherwise key 5 is passed on to the
                    // panel.
                    if (this.roles[this.activeRole].mp >= this.roles[this.activeRole].mpCost && (this.roles[this.activeRole].skillId != 26 || Army.money >= 3000)) {
                        this.skillCursor = 0;
                        this.nextState = 3;
                        break;
                    }
                    if (this.roles[this.activeRole].skillId == 26 && Army.money < 3000) {
                        this.game.menuPanel.onKey(5);
                        break;
                    }
                    this.game.menuPanel.onKey(5);
                }
                break;
            case 8:
                this.game.menuPanel.onKey(key);
                break;
            case 11:
                this.nextState = 2;
                this.skillCursor = 0;
                this.roles[this.activeRole].ready = false;
                break;
            default:
                break;
        }
    }

    private void forwardKey(int key) {
        this.game.menuPanel.onKeyReleased(key);
    }

    private void closeSkillPanel() {
    }

    private void enterRetreat() {
        System.out.println("---------------init retreat-------------");
    }

    /**
     * Resolves the retreat in one frame. Against a non-boss first enemy it succeeds when
     * Util.randomBelow(10) returns 5 or less and goes to the result screen; against a boss it
     * always fails. A failure shows the message for 16 frames and restarts the role's gauge.
     */
    private void updateRetreat() {
        if (!this.enemies[0].isBoss) {
            if (Util.randomBelow(10) <= 5) {
                // enterResult finds the enemies still alive, so this ends as a battle not won.
                this.nextState = 13;
                return;
            }
            this.fleeFailTimer = 16;
            this.nextState = 1;
            this.resetActor(this.activeRole, true);
            this.clearSkill(this.activeRole, true);
        } else {
            this.fleeFailTimer = 16;
            this.nextState = 1;
            this.resetActor(this.activeRole, true);
            this.clearSkill(this.activeRole, true);
        }
    }

    private void paintRetreat(Graphics g) {
    }

    private void keyRetreat(int key) {
    }

    private void closeRetreat() {
    }

    private void enterItem() {
    }

    /**
     * Runs on every frame of state 11. Mode 0 hits an enemy and mode 1 affects a role; the visuals
     * come from the skill that itemSkill maps the item to.
     */
    private void updateItem() {
        ++actionCount;
        if (this.roles[this.activeRole].targetMode == 0) {
            if (!this.enemies[this.roles[this.activeRole].targetIndex].isAlive()) {
                byte next;
                for(next = this.roles[this.activeRole].targetIndex; next < this.enemies.length && !this.enemies[next].isAlive(); ++next) {
                }
                if (next < this.enemies.length) {
                    this.roles[this.activeRole].targetIndex = next;
                } else {
                    byte first;
                    for(first = 0; first < this.roles[this.activeRole].targetIndex && !this.enemies[first].isAlive(); ++first) {
                    }
                    this.roles[this.activeRole].targetIndex = first;
                }
            }
            this.roles[this.activeRole].targets[0] = this.enemies[this.roles[this.activeRole].targetIndex];
            // The user stands 100 pixels to the right of the target, in pose 10 from the first
            // frame.
            this.roles[this.activeRole].x = this.enemies[this.roles[this.activeRole].targetIndex].x + 100;
            this.roles[this.activeRole].y = this.enemies[this.roles[this.activeRole].targetIndex].y;
            if (this.loadState == 1) {
                this.loadState = 2;
                this.roles[this.activeRole].state = 10;
                this.roles[this.activeRole].skillId = this.itemSkill(this.roles[this.activeRole], this.roles[this.activeRole].item);
                this.loadSkillResource(this.roles[this.activeRole].skillId);
                for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                    this.roles[this.activeRole].parts[i] = new Actor(this.effectSpriteFor(this.roles[this.activeRole].skillId));
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    if (this.roles[this.activeRole].parts[i].kind == 284 || this.roles[this.activeRole].parts[i].kind == 286 || this.roles[this.activeRole].parts[i].kind == 288) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, this.roles[this.activeRole].targets[0].x, this.roles[this.activeRole].skillId);
                    }
                    if (this.roles[this.activeRole].parts[i].kind == 284 || this.roles[this.activeRole].parts[i].kind == 286 || this.roles[this.activeRole].parts[i].kind == 288) {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, this.roles[this.activeRole].targets[0].y, this.roles[this.activeRole].skillId);
                    }
                }
            }
            this.playSkillFrames(true);
            this.updateHitFrames(this.roles[this.activeRole].skillId, true);
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                this.loadState = 1;
                // Item damage is a fixed 100 HP, with no defense check or hit roll.
                this.enemies[this.roles[this.activeRole].targetIndex].hp -= 100;
                this.nextState = 1;
                this.resetActor(this.activeRole, true);
                this.clearSkill(this.activeRole, true);
                this.roles[this.activeRole].skillId = -1;
                this.roles[this.activeRole].targets[0].state = 4;
                this.releaseAttackResource();
            }
        } else if (this.roles[this.activeRole].targetMode == 1) {
            if (this.loadState == 1) {
                this.loadState = 2;
                this.roles[this.activeRole].state = 10;
                this.roles[this.activeRole].skillId = this.itemSkill(this.roles[this.activeRole], this.roles[this.activeRole].item);
                this.loadSkillResource(this.roles[this.activeRole].skillId);
                for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                    this.roles[this.activeRole].parts[i] = new Actor(this.effectSpriteFor(this.roles[this.activeRole].skillId));
                    this.roles[this.activeRole].parts[i].setAnimations(this.attackLoader);
                    if (this.roles[this.activeRole].parts[i].kind == 277 || this.roles[this.activeRole].parts[i].kind == 280) {
                        this.roles[this.activeRole].parts[i].x = GameData.effectX(this.roles[this.activeRole].parts[i].kind, this.roles[this.roles[this.activeRole].targetIndex].x, this.roles[this.activeRole].skillId);
                    }
                    if (this.roles[this.activeRole].parts[i].kind == 277 || this.roles[this.activeRole].parts[i].kind == 280) {
                        this.roles[this.activeRole].parts[i].y = GameData.effectY(this.roles[this.activeRole].parts[i].kind, this.roles[this.roles[this.activeRole].targetIndex].y, this.roles[this.activeRole].skillId);
                    }
                }
            }
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 10) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                actionDone = false;
                // applyItem heals or restores the chosen role with the chosen item; skillId is
                // cleared afterwards, since it only served for the visuals.
                this.applyItem(this.roles[this.activeRole].targetIndex, this.roles[this.activeRole].item);
                this.loadState = 1;
                this.nextState = 1;
                this.resetActor(this.activeRole, true);
                this.clearSkill(this.activeRole, true);
                this.roles[this.activeRole].skillId = -1;
                this.roles[this.activeRole].targets[0].state = 4;
                this.releaseAttackResource();
            }
        } else {
            System.out.println("item selectType error!!!");
        }
    }

    /**
     * Shows the amount applyItem restores for item ids 0 to 5, flashing while the effect counts:
     * 30%, 60% or all of maxHp for ids 0 to 2, and the same shares of maxMp for 3 to 5. Other ids
     * show nothing, and nothing shows for a dead target.
     */
    private void paintItemValues(Graphics g) {
        int clipW = 50;
        int clipH = 50;
        short itemId = this.roles[this.activeRole].item.id;
        if (effectActive) {
            if (itemId == 0) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxHp * 30 / 100), textX, textY, 20);
                }
            } else if (itemId == 1) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxHp * 60 / 100), textX, textY, 20);
                }
            } else if (itemId == 2) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxHp), textX, textY, 20);
                }
            } else if (itemId == 3) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxMp * 30 / 100), textX, textY, 20);
                }
            } else if (itemId == 4) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxMp * 60 / 100), textX, textY, 20);
                }
            } else if (itemId == 5) {
                int textX = this.roles[this.roles[this.activeRole].targetIndex].x - 20;
                int textY = this.roles[this.roles[this.activeRole].targetIndex].y - 60;
                if (this.roles[this.roles[this.activeRole].targetIndex].isAlive()) {
                    if (this.effectFrames % 2 == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16776960);
                    }
                    g.setClip(textX, textY, clipW, clipH);
                    g.drawString(String.valueOf(this.roles[this.roles[this.activeRole].targetIndex].maxMp), textX, textY, 20);
                }
            }
        }
    }

    private void keyItem(int key) {
    }

    private void closeItem() {
    }

    /**
     * Enter step of state 15: fills the shared text panel with a fixed message and starts at phase
     * 0.
     */
    private void smsRun() {
        GameCanvas.textPanel.setSize(this.game.screenWidth - GameCanvas.lineHeight - GameCanvas.lineHeight / 2, this.game.screenHeight);
        GameCanvas.textPanel.setTextColor(16777215);
        GameCanvas.textPanel.setText("\u53d1\u9001\u6210\u529f\uff01%n%\u4e3a\u9632\u6b62\u6570\u636e\u4e22\u5931\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f\u3002");
        this.smsState = 0;
        System.out.println("----------------------init battle SMS--------------------");
    }

    /**
     * Phase 2 plays the flashing effect driven by actionCount; after 15 counted frames the stored
     * selection is applied.
     */
    private void updateSms() {
        if (this.smsState == 2) {
            ++actionCount;
            this.playSmsEffect();
            if (effectActive) {
                ++this.effectFrames;
                if (this.effectFrames >= 15) {
                    effectActive = false;
                    actionDone = true;
                }
            }
            if (actionDone) {
                // Selection 6 sets every enemy's HP to 0 and goes to the result screen. Any other
                // selection restores all roles to full HP and MP, clears status slots 0 to 2 and
                // 6, stands them in state 4 and resumes the gauges.
                if (this.game.smsSelect == 6) {
                    for(int i = 0; i < this.enemies.length; ++i) {
                        this.enemies[i].hp = 0;
                    }
                    this.nextState = 13;
                } else {
                    for(int i = 0; i < this.roles.length; ++i) {
                        this.roles[i].hp = this.roles[i].maxHp;
                        this.roles[i].mp = this.roles[i].maxMp;
                        for(int j = 0; j <= 2; ++j) {
                            this.roles[i].statusTicks[j] = 0;
                            this.roles[i].statusTimes[j] = 0;
                            this.roles[i].statusIds[j] = -1;
                        }
                        this.roles[i].statusTicks[6] = 0;
                        this.roles[i].statusTimes[6] = 0;
                        this.roles[i].statusIds[6] = -1;
                        this.roles[i].state = 4;
                    }
                    this.nextState = 1;
                }
                // All shared counters and flags are cleared here, since resetActor is not called
                // on this path.
                this.effectFrames = 0;
                effectActive = false;
                actionDone = false;
                actionCount = 0;
                this.skipTurn = false;
                this.escaped = false;
                this.releaseAttackResource();
            }
        }
    }

    /**
     * Phase 0 draws the scene's current popup line in a bordered box, and phase 1 the text panel.
     * Phase 2 draws a flashing number over every target: 99999 over living enemies for selection
     * 6, and each role's maxHp otherwise.
     */
    private void paintSms(Graphics g) {
        int clipW = 50;
        int clipH = 50;
        int centerX = 88;
        int top = 69;
        int width = 146;
        int height = GameCanvas.lineHeight * 5;
        int textPadX = 10;
        int textPadY = 10;
        int keyPadX = 4;
        int keyPadY = -4;
        if (this.smsState == 0) {
            g.setClip(centerX - width / 2, top, width, height);
            Util.drawBorderBox(g, centerX - width / 2, top, width, height);
            g.setFont(GameCanvas.smallFont);
            g.setColor(16777215);
            g.setClip(0, 0, 176, 208);
            if (this.game.popupLines[this.game.popupIndex] != null) {
                g.drawString(this.game.popupLines[this.game.popupIndex], centerX, top + GameCanvas.lineHeight * 2, 17);
            }
            GameCanvas.paintSoftKey(g, centerX - width / 2 + keyPadX, 0, top + height + keyPadY, (byte)1);
        } else if (this.smsState == 1) {
            g.setClip(centerX - width / 2, top, width, height);
            Util.drawBorderBox(g, centerX - width / 2, top, width, height);
            g.setFont(GameCanvas.smallFont);
            g.setColor(16777215);
            g.setClip(0, 0, 176, 208);
            GameCanvas.textPanel.drawText(g, centerX - width / 2 + textPadX, top + textPadY, 17, -1, true);
            GameCanvas.paintSoftKey(g, centerX - width / 2 + keyPadX, 0, top + height + keyPadY, (byte)1);
        } else if (this.smsState == 2) {
            if (this.game.smsSelect == 6) {
                for(int i = 0; i < this.enemies.length; ++i) {
                    if (this.enemies[i].isAlive()) {
                        int textX = this.enemies[i].x - 10;
                        int textY = this.enemies[i].y - 60;
                        if (effectActive) {
                            if (this.effectFrames % 2 == 0) {
                                g.setColor(16711680);
                            } else {
                                g.setColor(16776960);
                            }
                            g.setClip(textX, textY, clipW, clipH);
                            g.drawString(String.valueOf(99999), textX, textY, 20);
                        }
                    }
                }
            } else {
                for(int i = 0; i < this.roles.length; ++i) {
                    int textX = this.roles[i].x - 20;
                    int textY = this.roles[i].y - 60;
                    if (effectActive) {
                        if (this.effectFrames % 2 == 0) {
                            g.setColor(16711680);
                        } else {
                            g.setColor(16776960);
                        }
                        g.setClip(textX, textY, clipW, clipH);
                        g.drawString(String.valueOf(this.roles[i].maxHp), textX, textY, 20);
                    }
                }
            }
        }
    }

    /**
     * Key 10 in phase 0 clears the current popup line and shows the next one. After the last line,
     * it resets the popup counters, loads skill 8's effect sprites and starts phase 2.
     */
    private void handleSmsKey(int key) {
        switch(key) {
            case 10:
                if (this.smsState == 0) {
                    if (this.game.popupIndex >= this.game.popupCount - 1) {
                        this.game.popupCount = 0;
                        this.game.popupIndex = 0;
                        this.loadSkillResource((byte)8);
                        if (this.game.smsSelect == 5) {
                        }
                        this.smsState = 2;
                        break;
                    }
                    this.game.popupLines[this.game.popupIndex] = null;
                    ++this.game.popupIndex;
                }
                break;
            default:
                break;
        }
    }

    private void logSmsClose() {
        System.out.println("----------------------close SMS--------------------");
    }

    /**
     * Enter step of state 16: sets up the shared text panel with the prompt drawn above the two
     * options.
     */
    private void showSmsSelect() {
        GameCanvas.textPanel.setFont(GameCanvas.smallFont);
        GameCanvas.textPanel.setSize(this.boxW - 20, 200);
        GameCanvas.textPanel.setTextColor(16777215);
        GameCanvas.textPanel.setText("\u53d1\u9001\u77ed\u4fe1\u53ef\u4ee4\u60a8\u7684\u89d2\u8272\u6ee1\u72b6\u6001\u590d\u6d3b\u3002");
        System.out.println("----------------init SMS SELECT----------------");
    }

    private void updateSmsSelect() {
    }

    /**
     * Centres a panel on 88, 104. Its height is the smaller of the box height minus two lines and
     * eight lines, and is also stored in panelH. The selected option is drawn red and the other
     * white.
     */
    private void paintSmsSelect(Graphics g) {
        int width = this.boxW - 16;
        int height = this.panelH = Math.min(this.boxH - (GameCanvas.lineHeight << 1), GameCanvas.lineHeight * 8);
        int left = 88 - width / 2;
        int top = 104 - height / 2;
        int textX = left + 2;
        int textY = top + height / 6;
        int optionX = left + width / 2;
        int firstY = textY + GameCanvas.lineHeight * 2;
        int secondY = firstY + GameCanvas.lineHeight;
        Util.drawBorderBox(g, left, top, width, height);
        g.setClip(left, top, width, height);
        GameCanvas.textPanel.drawText(g, textX, textY, 17, -1, true);
        if (this.smsCursor == 0) {
            g.setColor(16711680);
        } else {
            g.setColor(16777215);
        }
        g.drawString("\u53d1\u9001\u77ed\u4fe1", optionX, firstY, 17);
        if (this.smsCursor == 1) {
            g.setColor(16711680);
        } else {
            g.setColor(16777215);
        }
        g.drawString("\u9000\u51fa\u6e38\u620f", optionX, secondY, 17);
    }

    /**
     * Up and down pick between two options. Confirm on the first opens the device's send dialog
     * with selection 5; on the second it goes to the result screen.
     */
    private void handleSmsSelectKey(int key) {
        switch(key) {
            case 2:
                if (this.smsCursor != 0) {
                    --this.smsCursor;
                }
                break;
            case 8:
                if (this.smsCursor != 1) {
                    ++this.smsCursor;
                }
                break;
            case 10:
                if (this.smsCursor == 0) {
                    this.game.smsSelect = 5;
                    this.game.canvas.deviceInfo.openSendDialog(this.game.smsSelect, this.game.canvas);
                    break;
                }
                this.nextState = 13;
                break;
            default:
                break;
        }
    }

    private void logSmsSelectClose() {
        System.out.println("----------------CLOSE SMS SELECT----------------");
    }

    // Works out experience, money and drops and builds the result text.
    private void enterResult() {
        // HP and MP go back to Army first, so the experience loop below can tell which heroes are
        // still up.
        this.saveStatus();
        int expTotal = 0;
        // Any living enemy makes this a battle not won, whatever ended it.
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isAlive()) {
                this.won = false;
            }
        }
        this.dropItems = null;
        String summary = "";
        String itemText = "";
        this.panelMode = 0;
        // Rewards are given only for a won battle with the party still standing.
        if (!this.escaped && this.won) {
            for(int i = 0; i < this.enemies.length; ++i) {
                // Enemies flagged noReward give neither their level for experience nor drops.
                if (!this.enemies[i].noReward) {
                    expTotal += this.enemies[i].level;
                }
                this.enemyDrops = null;
                if (!this.enemies[i].noReward) {
                    this.enemyDrops = GameData.dropsFor(this.enemies[i].kind);
                }
                if (this.enemyDrops != null) {
                    // Each drop is merged into dropItems when Card.compare finds an equal entry,
                    // adding its count to that entry; otherwise it is appended.
                    for(int j = this.enemyDrops.length - 1; j >= 0; --j) {
                        int merged = 0;
                        if (this.dropItems != null) {
                            for(int k = this.dropItems.length - 1; k >= 0; --k) {
                                if (Card.compare(this.dropItems[k], this.enemyDrops[j]) == 0) {
                                    merged = 1;
                                    this.dropItems[k].adjust(this.enemyDrops[j].count);
                                    break;
                                }
                            }
                        }
                        if (merged == 0) {
                            this.dropItems = Util.appendItem(this.dropItems, this.enemyDrops[j]);
                        }
                    }
                }
            }
            // average is the total level of the rewarding enemies divided by the count of all
            // enemies, noReward ones included.
            int average = expTotal / enemyCount;
            for(int i = 0; i < 4; ++i) {
                // For each party slot with a hero index from 0 to 3 and HP above 0: gain =
                // (average*40/level + 16*(average/level)/5) * enemyCount. Example: average 10,
                // level 5, two enemies give 80 + 16*2/5 = 86, times 2 = 172.
                if (Army.party[i] > -1 && Army.party[i] <= 3 && Army.hp[Army.party[i]] > 0) {
                    short gain = (short)((average * 40 / Army.heroLevels[Army.party[i]] + 16 * (average / Army.heroLevels[Army.party[i]]) / 5) * enemyCount);
                    // A gain of 0 or less falls back to Config.minExp per enemy. A boss as first
                    // enemy sets it to 1000, and item 127 in equipment slot 2 or 3 raises it by
                    // 20%.
                    if (gain <= 0) {
                        gain = (short)(Config.minExp * enemyCount);
                    }
                    if (this.enemies[0].isBoss) {
                        gain = 1000;
                    }
                    if (Army.equipment[Army.party[i]][2] == 127 || Army.equipment[Army.party[i]][3] == 127) {
                        gain = (short)(gain * 120 / 100);
                    }
                    // Heroes at level 99 gain nothing, but the amount is still recorded and shown.
                    if (Army.heroLevels[Army.party[i]] < 99) {
                        Army.exp[Army.party[i]] += gain;
                    }
                    this.expGains[Army.party[i]] = gain;
                    // Army.gainLevels sets the leveledUp flag read next; each hero that levelled
                    // up is queued for a notice.
                    Army.gainLevels(Army.party[i]);
                    if (Army.leveledUp[Army.party[i]]) {
                        this.levelUps = Util.appendByte(this.levelUps, Army.party[i]);
                    }
                }
            }
            // Money is average*20, plus a fifth of that, plus 1: average 10 gives 200 + 41 = 241.
            this.totalGold = (short)(average * 20 + (average * 20 / 5 + 1));
            Army.money += this.totalGold;
        }
        this.panelW = this.boxW - 16;
        GameCanvas.countdown = 0;
        this.levelUpCursor = -1;
        // Panel layout: an escape uses six lines centred vertically, a win up to eight lines below
        // the box's top line, and a loss two lines centred.
        if (this.escaped) {
            this.panelH = GameCanvas.lineHeight * 6;
            this.panelY = 208 - this.panelH >> 1;
        } else if (this.won) {
            this.panelH = Math.min(this.boxH - (GameCanvas.lineHeight << 1), GameCanvas.lineHeight * 8);
            for(int i = 0; i < 4; ++i) {
                if (Army.party[i] > -1 && Army.party[i] <= 3) {
                    // Each hero entry holds the name indexed by hero kind minus 10, then the
                    // experience label and amount, with %n% between the parts.
                    summary = new StringBuffer().append(summary).append(GameText.CHARACTER_NAMES[Army.heroKinds[Army.party[i]] - 10]).append("%n%")
                            .append(GameText.BATTLE_RESULTS[1]).append(this.expGains[Army.party[i]]).append("%n%").toString();
                }
            }
            if (this.totalGold > 0) {
                summary = new StringBuffer().append(summary).append(GameText.BATTLE_RESULTS[2]).append(this.totalGold).toString();
            }
            if (this.dropItems != null) {
                for(int i = 0; i < this.dropItems.length; ++i) {
                    // A count goes before the name only when it is above 1 and more than one kind
                    // of item dropped. One separator goes between earlier names and a different
                    // one before the last name.
                    if (this.dropItems[i].count > 1 && this.dropItems.length > 1) {
                        itemText = new StringBuffer().append(itemText).append(this.dropItems[i].count).append("\u4e2a").toString();
                    }
                    itemText = new StringBuffer().append(itemText).append(GameText.itemName(this.dropItems[i].id)).toString();
                    if (this.dropItems.length > 1) {
                        if (i == this.dropItems.length - 2) {
                            itemText = new StringBuffer().append(itemText).append("\u548c").toString();
                        } else if (i != this.dropItems.length - 1) {
                            itemText = new StringBuffer().append(itemText).append("\uff0c").toString();
                        }
                    }
                    // The drops go into the inventory while the text is being built.
                    Army.addItem(this.dropItems[i]);
                }
                summary = new StringBuffer().append(summary).append("%n%").append(GameText.TASK_MESSAGES[0]).append(itemText).toString();
            }
            this.panelY = this.boxY + (GameCanvas.lineHeight >> 1) + (this.boxH - (GameCanvas.lineHeight << 1) - this.panelH >> 1);
        } else {
            this.panelH = GameCanvas.lineHeight << 1;
            this.panelY = 208 - this.panelH >> 1;
        }
        this.panelPad = 0;
        this.panelX = 176 - this.panelW >> 1;
        if (this.escaped) {
            GameCanvas.textPanel.setSize(this.panelW - (GameCanvas.padding << 1), this.panelH);
        } else if (this.won) {
            // A win leaves room at the right for the scroll bar.
            this.panelPad = 8 + GameCanvas.padding;
            GameCanvas.textPanel.setSize(this.panelW - (GameCanvas.padding << 1) - this.panelPad, this.panelH);
        } else {
            GameCanvas.textPanel.setSize(this.panelW - (GameCanvas.padding << 1), GameCanvas.lineHeight << 1);
        }
        GameCanvas.textPanel.setTextColor(16777215);
        GameCanvas.textPanel.setFont(GameCanvas.smallFont);
        GameCanvas.resetScroll();
        GameCanvas.scrollOffset = 0;
        // An escape or a loss starts a 32-frame countdown, during which keys are ignored and the
        // actors stand still; a win starts none.
        if (this.escaped) {
            GameCanvas.textPanel.setText(GameText.BATTLE_RESULTS[5]);
            GameCanvas.countdownMax = 32;
            GameCanvas.countdown = GameCanvas.countdownMax;
        } else if (this.won) {
            GameCanvas.textPanel.setText(summary);
            GameCanvas.textPanel.setTextColor(16777215);
        } else {
            GameCanvas.countdown = 32;
            GameCanvas.textPanel.setText(GameText.BATTLE_RESULTS[3]);
        }
        this.game.canvas.textPage = 0;
    }

    /**
     * An escape counts down to 0 and then waits for a key. A loss counts down and then closes the
     * battle itself, returning the scene to state 41, with countdown -1 keeping this from
     * repeating. A win only scrolls the text.
     */
    private void updateResult() {
        if (this.escaped) {
            if (GameCanvas.countdown > 0) {
                --GameCanvas.countdown;
            }
        } else if (!this.won) {
            if (GameCanvas.countdown > 0) {
                --GameCanvas.countdown;
                if (GameCanvas.countdown == 0) {
                    this.game.state = 41;
                    this.closeBattle();
                    GameCanvas.countdown = -1;
                    return;
                }
            }
        } else if (this.won) {
            GameCanvas.updateScrollBounded();
        }
    }

    /**
     * The escape panel appears only after its countdown ends. A win draws either the summary with
     * a scroll bar or, in mode 1, the current level-up notice; a loss draws its two-line text.
     */
    private void paintResult(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setFont(GameCanvas.smallFont);
        if (this.escaped) {
            if (GameCanvas.countdown == 0) {
                Util.drawDialogFrameLarge(g, this.panelX, this.panelY, this.panelW, this.panelH, this.panelY);
                GameCanvas.textPanel.drawText(g, this.panelX, this.panelY, 17, this.game.canvas.textPage, true);
                GameCanvas.paintSoftKey(g, this.panelX + 4, this.panelX + this.panelW - 5, this.panelY + this.panelH - (GameCanvas.lineHeight - 14 >> 1), (byte)1);
            }
        } else {
            if (this.won) {
                if (this.panelMode == 0) {
                    Util.drawDialogFrameLarge(g, this.boxX, this.boxY, this.boxW, this.boxH, this.boxY);
                    g.setClip(this.panelX, this.panelY, this.panelW, this.panelH);
                    Util.drawTwoToneBox(g, this.panelX, this.panelY, this.panelW - this.panelPad, this.panelH, 5182976, 5182976, 1, 2);
                } else {
                    Util.drawBorderBox(g, this.panelX, this.panelY, this.panelW, this.panelH);
                }
            } else {
                Util.drawTwoToneBox(g, this.panelX, this.panelY, this.panelW, this.panelH, 5182976, 15981980, 1, 2);
            }
            g.setColor(16777215);
            if (this.won) {
                if (this.panelMode == 0) {
                    // The text is drawn offset by GameCanvas.scrollOffset inside a clip of the
                    // visible height, so scrolling slides it under the clip.
                    g.setClip(this.panelX, this.panelY, this.boxW - (GameCanvas.padding << 1), GameCanvas.textPanel.visibleHeight);
                    GameCanvas.textPanel.drawText(g, this.panelX, this.panelY + GameCanvas.textBaseline - GameCanvas.scrollOffset, 17, -1, true);
                    g.setClip(this.boxX, this.boxY, this.boxW, this.boxH);
                    Util.drawScrollBar(g, this.panelX + this.panelW - (GameCanvas.padding >> 1) - 8, this.panelY + (GameCanvas.padding << 2), 8, this.panelH - (GameCanvas.padding << 3),
                            Math.min(GameCanvas.textPanel.getContentHeight(), GameCanvas.scrollOffset), GameCanvas.textPanel.getContentHeight(), Math.min(GameCanvas.textPanel.getContentHeight(), GameCanvas.textPanel.visibleHeight));
                    GameCanvas.paintSoftKey(g, this.boxX + 4, this.boxX + this.boxW - 5, this.boxY + this.boxH - (GameCanvas.lineHeight - 14 >> 1), (byte)1);
                } else {
                    // Mode 1 draws one line: the name at index levelUps[levelUpCursor], which is a
                    // hero index, followed by BATTLE_RESULTS[4].
                    g.drawString(new StringBuffer().append(GameText.CHARACTER_NAMES[this.levelUps[this.levelUpCursor]]).append(GameText.BATTLE_RESULTS[4]).toString(),
                            this.panelX + (this.panelW >> 1), this.panelY + GameCanvas.textBaseline + 2, 17);
                    GameCanvas.paintSoftKey(g, this.panelX + 6, this.panelX + this.panelW - 7, this.panelY + this.panelH - 4, (byte)1);
                }
            } else {
                GameCanvas.textPanel.drawText(g, this.panelX, this.panelY, 17, this.game.canvas.textPage, true);
            }
        }
    }

    /**
     * Keys are ignored while a countdown runs.
     */
    private void handleResultKey(int key) {
        if (GameCanvas.countdown > 0) {
            return;
        }
        switch(key) {
            case 2:
                // Up and down scroll the win text only when it is taller than the visible area.
                if (this.won && GameCanvas.textPanel.getContentHeight() > GameCanvas.textPanel.visibleHeight) {
                    GameCanvas.adjustScrollSpeed(true, 2);
                }
                break;
            case 5:
            case 10:
                // An escape sets GameCanvas.nextState to -5 and closes the battle, which then
                // skips the level reload.
                if (this.escaped) {
                    GameCanvas.nextState = -5;
                    this.closeBattle();
                    break;
                }
                // On a win, confirm steps through levelUps first. Example with two entries: cursor
                // -1 to 0 switches to the two-line notice panel, 0 to 1 shows the second notice,
                // and the next press leaves for scene state 41.
                if (this.won && this.levelUps != null && this.levelUpCursor < this.levelUps.length - 1) {
                    ++this.levelUpCursor;
                    if (this.panelMode != 1) {
                        this.panelH = GameCanvas.lineHeight << 1;
                        this.panelY = 208 - this.panelH >> 1;
                        this.panelMode = 1;
                    }
                    break;
                }
                this.game.state = 41;
                this.closeBattle();
                break;
            case 8:
                if (this.won && GameCanvas.textPanel.getContentHeight() > GameCanvas.textPanel.visibleHeight) {
                    GameCanvas.adjustScrollSpeed(false, 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Frees everything the battle allocated, in this order: the quest check of the drops, role
     * resets, interface images, actors, loaders, the canvas background image, and finally a level
     * reload unless the party escaped. The null checks let it run on partly built or already
     * released state.
     */
    private void closeBattle() {
        this.game.checkQuestItems(this.dropItems);
        if (this.roles != null) {
            for(int i = 0; i < this.roles.length; ++i) {
                this.resetActor(i, true);
                this.clearSkill(i, true);
            }
        }
        // Each acquired cache index is released and marked -1 before the queued unloads run.
        if (this.spriteIds != null) {
            for(int i = 0; i < this.spriteIds.length; ++i) {
                ImageCache.releaseIndex(this.spriteIds[i]);
                this.spriteIds[i] = -1;
            }
            ImageCache.unloadQueued();
            this.spriteIds = null;
            System.out.println("--------------battle over close------------");
        }
        if (this.roles != null) {
            for(int i = 0; i < this.roles.length; ++i) {
                if (this.roles[i] != null) {
                    this.roles[i].release();
                }
            }
        }
        this.roles = null;
        if (this.enemies != null) {
            for(int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i] != null) {
                    this.enemies[i].release();
                }
            }
        }
        this.enemies = null;
        if (this.itemSprites != null) {
            for(int i = 0; i < this.itemSprites.length; ++i) {
                if (this.itemSprites[i] != null) {
                    this.itemSprites[i].release();
                }
            }
        }
        this.itemSprites = null;
        if (this.mainLoader != null) {
            this.mainLoader.release();
            this.mainLoader = null;
        }
        this.releaseAttackResource();
        GameScene.stageDone = false;
        if (GameCanvas.backgroundImageId > -1) {
            ImageCache.releaseIndex(GameCanvas.backgroundImageId);
        }
        GameCanvas.backgroundImageId = -1;
        if (!this.escaped) {
            this.game.reloadLevel();
        }
    }

    /**
     * Enemies are drawn first, so the roles cover them. Dead enemies are skipped, while roles are
     * drawn even when dead, in whatever state they hold.
     */
    private void paintFighters(Graphics g) {
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isAlive()) {
                this.enemies[i].paint(g, 0, 0);
            }
        }
        for(int i = 0; i < this.roles.length; ++i) {
            this.roles[i].paint(g, 0, 0);
        }
    }

    /**
     * Grey oval under each living fighter. Hero kind 10 in state 21 or 25 gets its shadow 43
     * pixels to the right of x instead of 12 to the left.
     */
    private void paintShadows(Graphics g) {
        int shadowW = 32;
        int shadowH = 11;
        for(int i = 0; i < this.roles.length; ++i) {
            if (this.roles[i].isAlive()) {
                if (this.roles[i].kind == 10 && this.roles[i].state == 21) {
                    g.setClip(0, 0, 176, 208);
                    g.setColor(4474951);
                    g.fillRoundRect(this.roles[i].x + 43, this.roles[i].y - 5, shadowW, shadowH, 25, 25);
                } else if (this.roles[i].kind == 10 && this.roles[i].state == 25) {
                    g.setClip(0, 0, 176, 208);
                    g.setColor(4474951);
                    g.fillRoundRect(this.roles[i].x + 43, this.roles[i].y - 5, shadowW, shadowH, 25, 25);
                } else {
                    g.setClip(0, 0, 176, 208);
                    g.setColor(4474951);
                    g.fillRoundRect(this.roles[i].x - 12, this.roles[i].y - 5, shadowW, shadowH, 25, 25);
                }
            }
        }
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isAlive()) {
                g.setClip(0, 0, 176, 208);
                g.setColor(4474951);
                g.fillRoundRect(this.enemies[i].x - 18, this.enemies[i].y - 5, shadowW, shadowH, 25, 25);
            }
        }
    }

    private void paintBackdrop(Graphics g) {
        if (drawBg) {
            g.setColor(Config.backdropColor);
            g.fillRect(0, 0, 176, 208);
        }
    }

    /**
     * The gauge is a 136-pixel bar for the waiting stretch followed by a 34-pixel bar for the
     * charge, matching gauge values 136 and 170. The first fades from red (255, 0, 0) at x 0 to
     * (120, 0, 135) at x 135 and is outlined in four 34-pixel sections; the second fades from blue
     * 255 down to 156.
     */
    private void paintGauge(Graphics g) {
        int left = 2;
        int top = 12;
        int barX = left;
        int barY = top + 10;
        int barW = 136;
        int barH = 4;
        int tailX = left + 137;
        int tailY = top + 10;
        int tailW = 34;
        int tailH = 4;
        for(int i = 0; i < barW; ++i) {
            g.setColor(255 - i, 0, i);
            g.fillRoundRect(barX + i, barY, 1, barH + 2, 2, 2);
        }
        for(int i = 0; i < 4; ++i) {
            g.setColor(16777215);
            g.drawRoundRect(barX + barW / 4 * i, barY, barW / 4, barH, 2, 2);
        }
        for(int i = 0; i < tailW; ++i) {
            g.setColor(0, 0, 255 - 3 * i);
            g.fillRoundRect(tailX + i, tailY, 1, tailH, 2, 2);
        }
        g.setColor(16777215);
        g.drawRoundRect(tailX, tailY, tailW, tailH, 2, 2);
    }

    // Draws each fighter's marker on the action gauge; the selected target blinks.
    private void paintGaugeIcons(Graphics g) {
        int top = 10;
        // The icon strip has five cells: a role uses the cell for its kind minus 10, and enemies
        // use the fifth cell.
        Image icons = ImageCache.images[this.spriteIds[1]];
        int iconW = icons.getWidth() / 5;
        int iconH = icons.getHeight();
        int roleDX = -11;
        int enemyDX = -2;
        int roleDY = 11;
        int enemyDY = 15;
        // Icons sit at x = waitGauge plus a small offset, so each one slides along the bar as its
        // gauge fills. Roles are drawn above the bar and enemies below it.
        for(int i = this.roles.length - 1; i >= 0; --i) {
            if (this.roles[i].isAlive()) {
                // During target choice, the icon under the cursor of the side being chosen from is
                // skipped on every fifth blinkTick.
                if (this.state == 3 && this.roles[this.activeRole].targetMode == 1) {
                    if (this.roleCursor == i) {
                        if (this.blinkTick % 5 != 0) {
                            g.setClip(this.roles[i].waitGauge + roleDX, top - roleDY, iconW, iconH);
                            g.drawImage(icons, this.roles[i].waitGauge + roleDX - 19 * (this.roles[i].kind - 10), top - roleDY, 20);
                        }
                    } else {
                        g.setClip(this.roles[i].waitGauge + roleDX, top - roleDY, iconW, iconH);
                        g.drawImage(icons, this.roles[i].waitGauge + roleDX - 19 * (this.roles[i].kind - 10), top - roleDY, 20);
                    }
                } else {
                    g.setClip(this.roles[i].waitGauge + roleDX, top - roleDY, iconW, iconH);
                    g.drawImage(icons, this.roles[i].waitGauge + roleDX - 19 * (this.roles[i].kind - 10), top - roleDY, 20);
                }
            }
        }
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].isAlive()) {
                if (this.state == 3 && this.roles[this.activeRole].targetMode == 0) {
                    if (this.enemyCursor == i) {
                        if (this.blinkTick % 5 != 0) {
                            g.setClip(this.enemies[i].waitGauge + enemyDX, top + enemyDY, iconW, iconH);
                            g.drawImage(icons, this.enemies[i].waitGauge + enemyDX - iconW * 4, top + enemyDY, 20);
                        }
                    } else {
                        g.setClip(this.enemies[i].waitGauge + enemyDX, top + enemyDY, iconW, iconH);
                        g.drawImage(icons, this.enemies[i].waitGauge + enemyDX - iconW * 4, top + enemyDY, 20);
                    }
                } else {
                    g.setClip(this.enemies[i].waitGauge + enemyDX, top + enemyDY, iconW, iconH);
                    g.drawImage(icons, this.enemies[i].waitGauge + enemyDX - iconW * 4, top + enemyDY, 20);
                }
            }
        }
    }

    /**
     * An 18-pixel square flashing yellow and red on alternate canvas ticks.
     */
    private void paintSelection(Graphics g, int x, int y) {
        g.setClip(0, 0, 176, 208);
        if (GameCanvas.tick % 2 == 0) {
            g.setColor(16776960);
        } else {
            g.setColor(16711680);
        }
        g.drawRect(x, y, 18, 18);
    }

    /**
     * Flashing mark in the medium font, alternating two colours on canvas ticks.
     */
    private void paintHitMark(Graphics g, int x, int y) {
        g.setClip(0, 0, 176, 208);
        g.setFont(GameCanvas.mediumFont);
        if (GameCanvas.tick % 2 == 0) {
            g.setColor(4969718);
        } else {
            g.setColor(65280);
        }
        g.drawString("\uff01", x, y, 20);
    }

    /**
     * Draws the target marker by mode: one enemy, one role, every living enemy or every living
     * role, and over the acting role for any other mode.
     */
    private void paintTargetCursor(Graphics g) {
        int cursorW = 10;
        int cursorH = 10;
        if (this.roles[this.activeRole].targetMode == 0) {
            g.setClip(this.enemies[this.enemyCursor].x + 10, this.enemies[this.enemyCursor].y - 35, cursorW, cursorH);
            Util.drawArrowButton(g, this.enemies[this.enemyCursor].x + 10, this.enemies[this.enemyCursor].y - 35, cursorW, cursorH, 3, 16776960, 16777215);
        } else if (this.roles[this.activeRole].targetMode == 1) {
            g.setClip(this.roles[this.roleCursor].x - 32, this.roles[this.roleCursor].y - 35, cursorW, cursorH);
            Util.drawArrowButton(g, this.roles[this.roleCursor].x - 32, this.roles[this.roleCursor].y - 35, cursorW, cursorH, 1, 16776960, 16777215);
        } else if (this.roles[this.activeRole].targetMode == 2) {
            for(int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].isAlive()) {
                    g.setClip(this.enemies[i].x + 10, this.enemies[i].y - 35, cursorW, cursorH);
                    Util.drawArrowButton(g, this.enemies[i].x + 10, this.enemies[i].y - 35, cursorW, cursorH, 3, 16776960, 16777215);
                }
            }
        } else if (this.roles[this.activeRole].targetMode == 3) {
            for(int i = 0; i < this.roles.length; ++i) {
                if (this.roles[i].isAlive()) {
                    g.setClip(this.roles[i].x - 32, this.roles[i].y - 35, cursorW, cursorH);
                    Util.drawArrowButton(g, this.roles[i].x - 32, this.roles[i].y - 35, cursorW, cursorH, 1, 16776960, 16777215);
                }
            }
        } else {
            g.setClip(this.roles[this.activeRole].x - 32, this.roles[this.activeRole].y - 35, cursorW, cursorH);
            Util.drawArrowButton(g, this.roles[this.activeRole].x - 32, this.roles[this.activeRole].y - 35, cursorW, cursorH, 1, 16776960, 16777215);
        }
    }

    /**
     * The box runs from x -20 with width 216, reaching 20 pixels past each side of the 176-pixel
     * screen. It holds one of two fixed lines, picked by autoFight.
     */
    private void paintAutoHint(Graphics g) {
        int left = -20;
        int top = 153;
        Util.drawBorderBox(g, left, top, 216, GameCanvas.lineHeight);
        g.setFont(GameCanvas.smallFont);
        g.setColor(16777215);
        if (!this.autoFight) {
            g.drawString("\u63093\u8fdb\u5165\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f", 88, top + GameCanvas.textBaseline + 1, 17);
        } else {
            g.drawString("\u63095\u9000\u51fa\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f", 88, top + GameCanvas.textBaseline + 1, 17);
        }
    }

    // Party status at the bottom: face, HP and MP bars with numbers.
    private void paintPartyStatus(Graphics g) {
        // The panel sits 5 pixels above the bottom edge and is as tall as the face strip.
        int top = 208 - ImageCache.images[this.spriteIds[13]].getHeight() - 5;
        Image faces = ImageCache.images[this.spriteIds[13]];
        int faceW = faces.getWidth() / 4;
        int faceH = faces.getHeight();
        int barW = 35;
        int offsetX = 0;
        int offsetY = 0;
        int barX = 17;
        int hpY = 4;
        int mpY = 16;
        int numberX = 35;
        int hpNumberY = -4;
        int mpNumberY = 8;
        int marginX = 2;
        int slotW = 56;
        int barH = 6;
        // Slot i starts at x = 59*i + 2 (56 pixels wide plus a 3-pixel gap); the face strip has
        // four cells, picked by kind minus 10.
        for(int i = 0; i < this.roles.length; ++i) {
            g.setClip(slotW * i + 3 * i + offsetX + marginX, top + offsetY, faceW, faceH);
            g.drawImage(faces, slotW * i + 3 * i + marginX + offsetX - (this.roles[i].kind - 10) * faceW, top + offsetY, 20);
            g.setClip(0, 0, 176, 208);
            g.setColor(1706533);
            g.fillRoundRect(slotW * i + 3 * i + marginX + barX, top + hpY, barW, barH, 3, 3);
            g.setColor(16711680);
            // Bar width is barW*hp*100/maxHp/100: hp 50 of 200 gives 35*50*100 = 175000, / 200 =
            // 875, / 100 = 8 pixels.
            g.fillRect(slotW * i + 3 * i + marginX + barX, top + hpY, barW * this.roles[i].hp * 100 / this.roles[i].maxHp / 100, 4);
            g.setColor(16777215);
            g.drawRoundRect(slotW * i + 3 * i + marginX + barX, top + hpY, barW, 4, 3, 3);
            g.setColor(1706533);
            g.fillRoundRect(slotW * i + 3 * i + marginX + barX, top + mpY, barW, barH, 3, 3);
            g.setColor(4969718);
            g.fillRect(slotW * i + 3 * i + marginX + barX, top + mpY, barW * this.roles[i].mp * 100 / this.roles[i].maxMp / 100, 4);
            g.setColor(16777215);
            g.drawRoundRect(slotW * i + 3 * i + marginX + barX, top + mpY, barW, 4, 3, 3);
            g.setClip(slotW * i + 3 * i + marginX + barX, top + hpY - ImageCache.images[this.spriteIds[4]].getHeight() / 2,
                    ImageCache.images[this.spriteIds[4]].getWidth(), ImageCache.images[this.spriteIds[4]].getHeight() / 2);
            g.drawImage(ImageCache.images[this.spriteIds[4]], slotW * i + 3 * i + marginX + barX, top + hpY - ImageCache.images[this.spriteIds[4]].getHeight() / 2, 20);
            // Numbers are right-aligned to three digits by shifting one cell per missing digit.
            // Values below their maximum use the digit image with 11 cells, and full values the
            // one with 10 cells.
            int hpDigits = GameData.digitCount(this.roles[i].hp);
            if (this.roles[i].hp < this.roles[i].maxHp) {
                Util.drawNumber(g, ImageCache.images[this.spriteIds[6]], this.roles[i].hp,
                        slotW * i + 3 * i + marginX + numberX + (3 - hpDigits) * ImageCache.images[this.spriteIds[6]].getWidth() / 11, top + hpNumberY,
                        ImageCache.images[this.spriteIds[6]].getWidth() / 11, 0, 0, 20);
            } else {
                Util.drawNumber(g, ImageCache.images[this.spriteIds[8]], this.roles[i].hp,
                        slotW * i + 3 * i + marginX + numberX + (3 - hpDigits) * ImageCache.images[this.spriteIds[8]].getWidth() / 10, top + hpNumberY,
                        ImageCache.images[this.spriteIds[8]].getWidth() / 10, 0, 0, 20);
            }
            g.setClip(slotW * i + 3 * i + marginX + barX, top + mpY - ImageCache.images[this.spriteIds[4]].getHeight() / 2,
                    ImageCache.images[this.spriteIds[4]].getWidth(), ImageCache.images[this.spriteIds[4]].getHeight() / 2);
            g.drawImage(ImageCache.images[this.spriteIds[4]], slotW * i + 3 * i + marginX + barX, top + mpY - ImageCache.images[this.spriteIds[4]].getHeight(), 20);
            int mpDigits = GameData.digitCount(this.roles[i].mp);
            if (this.roles[i].mp < this.roles[i].maxMp) {
                Util.drawNumber(g, ImageCache.images[this.spriteIds[6]], this.roles[i].mp,
                        slotW * i + 3 * i + marginX + numberX + (3 - mpDigits) * ImageCache.images[this.spriteIds[6]].getWidth() / 11, top + mpNumberY,
                        ImageCache.images[this.spriteIds[6]].getWidth() / 11, 0, 0, 20);
            } else {
                Util.drawNumber(g, ImageCache.images[this.spriteIds[8]], this.roles[i].mp,
                        slotW * i + 3 * i + marginX + numberX + (3 - mpDigits) * ImageCache.images[this.spriteIds[8]].getWidth() / 10, top + mpNumberY,
                        ImageCache.images[this.spriteIds[8]].getWidth() / 10, 0, 0, 20);
            }
        }
    }

    /**
     * A 39 by 7 black bar 60 pixels above the enemy, filled red across its 35-pixel inner width in
     * proportion to hp/maxHp.
     */
    private void paintEnemyHp(Graphics g) {
        int barW = 39;
        int barH = 7;
        int padX = 2;
        int padY = 2;
        short innerW = (short)(barW - 4);
        short innerH = (short)(barH - 4);
        if (this.roles[this.activeRole].targetMode == 0) {
            int barX = this.enemies[this.enemyCursor].x - 10;
            int barY = this.enemies[this.enemyCursor].y - 60;
            g.setColor(0);
            g.setClip(barX, barY, barW, barH);
            g.fillRect(barX, barY, barW, barH);
            g.setColor(16711680);
            g.setClip(barX + padX, barY + padY, innerW, innerH);
            g.fillRect(barX + padX, barY + padY, innerW * this.enemies[this.enemyCursor].hp / this.enemies[this.enemyCursor].maxHp, innerH);
        } else if (this.roles[this.activeRole].targetMode == 2) {
            for(int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].isAlive()) {
                    int barX = this.enemies[i].x - 10;
                    int barY = this.enemies[i].y - 60;
                    g.setColor(0);
                    g.setClip(barX, barY, barW, barH);
                    g.fillRect(barX, barY, barW, barH);
                    g.setColor(16711680);
                    g.setClip(barX + padX, barY + padY, innerW, innerH);
                    g.fillRect(barX + padX, barY + padY, innerW * this.enemies[i].hp / this.enemies[i].maxHp, innerH);
                }
            }
        }
    }

    private void paintFleeFail(Graphics g) {
        int top = 52;
        int offset = 7 + GameCanvas.textBaseline;
        if (GameCanvas.tick % 2 == 0) {
            g.setColor(16777215);
        } else {
            g.setColor(16711680);
        }
        g.setFont(GameCanvas.smallFont);
        g.setClip(0, 0, 176, 208);
        g.drawString("\u9003\u8dd1\u5931\u8d25", 88, top + offset, 17);
    }

    /**
     * Stops at -1, so paint's check for a value above 0 ends the message after 16 frames.
     */
    private void countDownFleeFail() {
        if (this.fleeFailTimer >= 0) {
            --this.fleeFailTimer;
        }
    }

    // Moves the cursor to the nearest living target at or before the index.
    private byte prevTarget(byte index) {
        boolean found = false;
        if (this.roles[this.activeRole].targetMode == 0) {
            for(int i = 0; i <= index; ++i) {
                if (this.enemies[i].isAlive()) {
                    found = true;
                }
            }
            // With no living target at or before index, index + 1 is returned, which in
            // handleTargetKey undoes its decrement and leaves the cursor in place.
            if (!found) {
                return (byte)(index + 1);
            }
            // Otherwise it steps down recursively; the scan above ensures a living target is
            // reached before index passes 0.
            if (!this.enemies[index].isAlive()) {
                return this.prevTarget((byte)(index - 1));
            }
            return index;
        }
        // Any mode other than 0 searches the roles the same way.
        for(int i = 0; i <= index; ++i) {
            if (this.roles[i].isAlive()) {
                found = true;
            }
        }
        if (!found) {
            return (byte)(index + 1);
        }
        if (!this.roles[index].isAlive()) {
            return this.prevTarget((byte)(index - 1));
        }
        return index;
    }

    // Moves the cursor to the nearest living target at or after the index.
    private byte nextTarget(byte index) {
        boolean found = false;
        if (this.roles[this.activeRole].targetMode == 0) {
            for(int i = this.enemies.length - 1; i >= index; --i) {
                if (this.enemies[i].isAlive()) {
                    found = true;
                }
            }
            // Mirror of prevTarget: with no living target at or after index, index - 1 is
            // returned, undoing the caller's increment.
            if (!found) {
                return (byte)(index - 1);
            }
            if (!this.enemies[index].isAlive()) {
                return this.nextTarget((byte)(index + 1));
            }
            return index;
        }
        for(int i = this.roles.length - 1; i >= index; --i) {
            if (this.roles[i].isAlive()) {
                found = true;
            }
        }
        if (!found) {
            return (byte)(index - 1);
        }
        if (!this.roles[index].isAlive()) {
            return this.nextTarget((byte)(index + 1));
        }
        return index;
    }

    /**
     * True when Util.randomBelow(10) is below chance, so chance counts in tenths. If the call
     * yields 0 to 9, chance 9 passes on 9 of the 10 values and 10 or more on all of them.
     */
    private boolean rollTenths(int chance) {
        if (Util.randomBelow(10) < chance) {
            return true;
        }
        return false;
    }

    /**
     * The same test out of 100; handleTargetKey and pickAutoAction use 95 for plain attacks.
     */
    private boolean rollPercent(int chance) {
        if (Util.randomBelow(100) < chance) {
            return true;
        }
        return false;
    }

    /**
     * Sends a fighter home after its action: back to its home position, with a new random gauge
     * start from Util.randomBelow(34) kept as waitBase, counters zeroed, the action uncommitted,
     * pose 4 and pending actions cleared. It also resets the shared animation flags and counters,
     * so it must run only once the current action is done with them.
     */
    private void resetActor(int index, boolean isRole) {
        if (isRole) {
            this.roles[index].x = this.roles[index].homeX;
            this.roles[index].y = this.roles[index].homeY;
            this.roles[index].waitGauge = (short)Util.randomBelow(34);
            this.roles[index].waitBase = this.roles[index].waitGauge;
            this.roles[index].waitTicks = 0;
            this.roles[index].ready = false;
            this.roles[index].actionType = 0;
            this.roles[index].state = 4;
            for(int i = 0; i < this.roles[index].pendingActions.length; ++i) {
                this.roles[index].pendingActions[i] = -1;
            }
        } else {
            this.enemies[index].x = this.enemies[index].homeX;
            this.enemies[index].y = this.enemies[index].homeY;
            this.enemies[index].waitGauge = (short)Util.randomBelow(34);
            this.enemies[index].waitBase = this.enemies[index].waitGauge;
            this.enemies[index].waitTicks = 0;
            this.enemies[index].ready = false;
            this.enemies[index].actionType = 0;
            this.enemies[index].state = 4;
            for(int i = 0; i < this.enemies[index].pendingActions.length; ++i) {
                this.enemies[index].pendingActions[i] = -1;
            }
        }
        this.effectFrames = 0;
        effectActive = false;
        actionDone = false;
        actionCount = 0;
        for(int i = 0; i < this.hitCounts.length; ++i) {
            this.hitCounts[i] = 0;
        }
    }

    // Clears the used skill and pays its MP cost.
    private void clearSkill(int index, boolean isRole) {
        if (isRole) {
            this.roles[index].skillId = -1;
            this.roles[index].effectType = -1;
            // Example: 30 MP with mpCost 15 leaves 15. mpCost is then zeroed, so a second call
            // costs nothing.
            this.roles[index].mp -= this.roles[index].mpCost;
            this.roles[index].mpCost = 0;
            this.roles[index].chargeTicks = 0;
        } else {
            this.enemies[index].skillId = -1;
            this.enemies[index].effectType = -1;
            this.enemies[index].mp -= this.enemies[index].mpCost;
            this.enemies[index].mpCost = 0;
            this.enemies[index].chargeTicks = 0;
        }
    }

    // Equipment bonuses that restore HP or MP at the start of a role's turn.
    private void applyTurnRegen() {
        // Finds the active role's party slot as updateRoleAttack does; only equipment slots 2 and
        // 3 are checked.
        byte slot = 0;
        if (this.roles[this.activeRole].isAlive()) {
            for(byte i = 0; i < Army.party.length; ++i) {
                if (Army.party[i] == this.roles[this.activeRole].kind - 10) {
                    slot = i;
                }
            }
            // Ids 113 and 115 restore 5% and 8% of maxHp, 114 and 116 5% and 8% of maxMp, and 117
            // 10% of both, each capped at the maximum. When the share rounds down to 0, 1 point is
            // restored instead: maxHp 15 gives 15*5/100 = 0, so +1, while maxHp 200 gives +10.
            if (Army.equipment[Army.party[slot]][2] == 113 || Army.equipment[Army.party[slot]][3] == 113) {
                if (this.roles[this.activeRole].maxHp * 5 / 100 <= 0) {
                    ++this.roles[this.activeRole].hp;
                } else {
                    this.roles[this.activeRole].hp += this.roles[this.activeRole].maxHp * 5 / 100;
                }
                if (this.roles[this.activeRole].hp > this.roles[this.activeRole].maxHp) {
                    this.roles[this.activeRole].hp = this.roles[this.activeRole].maxHp;
                }
            }
            if (Army.equipment[Army.party[slot]][2] == 114 || Army.equipment[Army.party[slot]][3] == 114) {
                if (this.roles[this.activeRole].maxMp * 5 / 100 <= 0) {
                    ++this.roles[this.activeRole].mp;
                } else {
                    this.roles[this.activeRole].mp += this.roles[this.activeRole].maxMp * 5 / 100;
                }
                if (this.roles[this.activeRole].mp > this.roles[this.activeRole].maxMp) {
                    this.roles[this.activeRole].mp = this.roles[this.activeRole].maxMp;
                }
            }
            if (Army.equipment[Army.party[slot]][2] == 115 || Army.equipment[Army.party[slot]][3] == 115) {
                if (this.roles[this.activeRole].maxHp * 8 / 100 <= 0) {
                    ++this.roles[this.activeRole].hp;
                } else {
                    this.roles[this.activeRole].hp += this.roles[this.activeRole].maxHp * 8 / 100;
                }
                if (this.roles[this.activeRole].hp > this.roles[this.activeRole].maxHp) {
                    this.roles[this.activeRole].hp = this.roles[this.activeRole].maxHp;
                }
            }
            if (Army.equipment[Army.party[slot]][2] == 116 || Army.equipment[Army.party[slot]][3] == 116) {
                if (this.roles[this.activeRole].maxMp * 8 / 100 <= 0) {
                    ++this.roles[this.activeRole].mp;
                } else {
                    this.roles[this.activeRole].mp += this.roles[this.activeRole].maxMp * 8 / 100;
                }
                if (this.roles[this.activeRole].mp > this.roles[this.activeRole].maxMp) {
                    this.roles[this.activeRole].mp = this.roles[this.activeRole].maxMp;
                }
            }
            if (Army.equipment[Army.party[slot]][2] == 117 || Army.equipment[Army.party[slot]][3] == 117) {
                if (this.roles[this.activeRole].maxHp * 10 / 100 <= 0) {
                    ++this.roles[this.activeRole].hp;
                } else {
                    this.roles[this.activeRole].hp += this.roles[this.activeRole].maxHp * 10 / 100;
                }
                if (this.roles[this.activeRole].hp > this.roles[this.activeRole].maxHp) {
                    this.roles[this.activeRole].hp = this.roles[this.activeRole].maxHp;
                }
                if (this.roles[this.activeRole].maxMp * 10 / 100 <= 0) {
                    ++this.roles[this.activeRole].mp;
                } else {
                    this.roles[this.activeRole].mp += this.roles[this.activeRole].maxMp * 10 / 100;
                }
                if (this.roles[this.activeRole].mp > this.roles[this.activeRole].maxMp) {
                    this.roles[this.activeRole].mp = this.roles[this.activeRole].maxMp;
                }
            }
        }
    }

    /**
     * Maps a skill id to the sprite kind of its effect parts; ids not listed give 0.
     */
    private short effectSpriteFor(byte skill) {
        int sprite = 0;
        switch(skill) {
            case 0:
                sprite = 270;
                break;
            case 1:
                sprite = 350;
                break;
            case 2:
                sprite = 276;
                break;
            case 8:
                sprite = 277;
                break;
            case 9:
                sprite = 279;
                break;
            case 10:
                sprite = 280;
                break;
            case 16:
                sprite = 284;
                break;
            case 17:
                sprite = 286;
                break;
            case 18:
                sprite = 288;
                break;
            case 24:
                sprite = 291;
                break;
            case 25:
                sprite = 292;
                break;
            case 26:
                sprite = 293;
                break;
            case 53:
                sprite = 350;
                break;
            case 56:
                sprite = 295;
                break;
            case 57:
                sprite = 296;
                break;
            default:
                break;
        }
        return (short)sprite;
    }

    /**
     * Picks the visual skill for an item by id: 0 to 11 and 18 to 25 use skill 8, 12 to 14 skill
     * 10, 15 skill 16, and every other id skill 17.
     */
    private byte itemSkill(Actor actor, Card item) {
        int skill = 0;
        short itemId = item.id;
        if (item != null) {
            if (itemId <= 5) {
                skill = 8;
            } else if (itemId > 5 && itemId <= 11) {
                skill = 8;
            } else if (itemId > 11 && itemId <= 14) {
                skill = 10;
            } else if (itemId >= 18 && itemId <= 25) {
                skill = 8;
            } else if (itemId == 15) {
                skill = 16;
            } else {
                skill = 17;
            }
        }
        return (byte)skill;
    }

    /**
     * Ids 0 to 2 heal 30%, 60% or all of maxHp and ids 3 to 5 do the same for MP; 13 restores both
     * to full. Each works only on a living target, while 14 acts only on a dead one, setting half
     * HP and MP and state 4. Other ids change nothing.
     */
    private void applyItem(byte target, Card item) {
        short itemId = item.id;
        System.out.println(new StringBuffer().append("currentItemName = ").append(itemId).toString());
        switch(itemId) {
            case 0:
                if (this.roles[target].isAlive()) {
                    this.roles[target].hp += this.roles[target].maxHp * 30 / 100;
                    if (this.roles[target].hp > this.roles[target].maxHp) {
                        this.roles[target].hp = this.roles[target].maxHp;
                    }
                }
                break;
            case 1:
                if (this.roles[target].isAlive()) {
                    this.roles[target].hp += this.roles[target].maxHp * 60 / 100;
                    if (this.roles[target].hp > this.roles[target].maxHp) {
                        this.roles[target].hp = this.roles[target].maxHp;
                    }
                }
                break;
            case 2:
                if (this.roles[target].isAlive()) {
                    this.roles[target].hp = this.roles[target].maxHp;
                }
                break;
            case 3:
                if (this.roles[target].isAlive()) {
                    this.roles[target].mp += this.roles[target].maxMp * 30 / 100;
                    if (this.roles[target].mp > this.roles[target].maxMp) {
                        this.roles[target].mp = this.roles[target].maxMp;
                    }
                }
                break;
            case 4:
                if (this.roles[target].isAlive()) {
                    this.roles[target].mp += this.roles[target].maxMp * 60 / 100;
                    if (this.roles[target].mp > this.roles[target].maxMp) {
                        this.roles[target].mp = this.roles[target].maxMp;
                    }
                }
                break;
            case 5:
                if (this.roles[target].isAlive()) {
                    this.roles[target].mp = this.roles[target].maxMp;
                }
                break;
            case 13:
                if (this.roles[target].isAlive()) {
                    this.roles[target].hp = this.roles[target].maxHp;
                    this.roles[target].mp = this.roles[target].maxMp;
                }
                break;
            case 14:
                if (!this.roles[target].isAlive()) {
                    this.roles[target].hp = (short)(this.roles[target].maxHp * 50 / 100);
                    this.roles[target].mp = (short)(this.roles[target].maxMp * 50 / 100);
                    this.roles[target].state = 4;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies each role's HP and MP back to Army by hero index, kind minus 10, for kinds 10 to 13.
     */
    private void saveStatus() {
        for(int i = 0; i < roleCount; ++i) {
            if (this.roles[i].kind >= 10 && this.roles[i].kind <= 13) {
                Army.hp[this.roles[i].kind - 10] = this.roles[i].hp;
                Army.mp[this.roles[i].kind - 10] = this.roles[i].mp;
            }
        }
    }

    /**
     * Fills in a skill's cost, hit count, target mode, charge speed, hit chance in tenths, status
     * chance and type, and power. Ids up to 26 write to roles[index], and ids 53, 56 and 57 to
     * enemies[index]. Power is a percentage of attack or magicAttack: skill 1 with attack 20 gives
     * 20*150/100 = 30, and skill 26 uses a fixed 500.
     */
    private void loadSkillStats(int index, byte skill) {
        switch(skill) {
            case 0:
                this.roles[index].mpCost = 10;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 0;
                // waitSpeed sets the charge rate: 15 adds 15*2*1000/10000 = 3 per step, so the
                // 34-point charge takes 12 steps.
                this.roles[index].waitSpeed = 15;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = (short)(this.roles[index].attack * 130 / 100);
                break;
            case 1:
                this.roles[index].mpCost = 15;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 0;
                this.roles[index].waitSpeed = 12;
                this.roles[index].hitChance = 9;
                this.roles[index].effectChance = 5;
                this.roles[index].effectType = -1;
                this.roles[index].power = (short)(this.roles[index].attack * 150 / 100);
                break;
            case 2:
                this.roles[index].mpCost = 20;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 0;
                this.roles[index].waitSpeed = 12;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = (short)(this.roles[index].attack * 180 / 100);
                break;
            case 8:
                this.roles[index].mpCost = 10;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 1;
                this.roles[index].waitSpeed = 8;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = 0;
                break;
            case 9:
                this.roles[index].mpCost = 30;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 3;
                this.roles[index].waitSpeed = 6;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = 0;
                break;
            case 10:
                this.roles[index].mpCost = 20;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 1;
                this.roles[index].waitSpeed = 5;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = 0;
                break;
            case 16:
                this.roles[index].mpCost = 15;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 0;
                this.roles[index].waitSpeed = 7;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = (short)(this.roles[index].magicAttack * 130 / 100);
                break;
            case 17:
                this.roles[index].mpCost = 20;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 0;
                this.roles[index].waitSpeed = 7;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 1;
                this.roles[index].power = (short)(this.roles[index].magicAttack * 120 / 100);
                break;
            case 18:
                this.roles[index].mpCost = 35;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 2;
                this.roles[index].waitSpeed = 6;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 3;
                this.roles[index].effectType = 2;
                this.roles[index].power = (short)(this.roles[index].magicAttack * 140 / 100);
                break;
            case 24:
                this.roles[index].mpCost = 5;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 3;
                this.roles[index].waitSpeed = 20;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = 0;
                break;
            case 25:
                this.roles[index].mpCost = 35;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 2;
                this.roles[index].waitSpeed = 6;
                this.roles[index].hitChance = 8;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = (short)(this.roles[index].attack * 80 / 100);
                break;
            case 26:
                this.roles[index].mpCost = 50;
                this.roles[index].hitCount = 1;
                this.roles[index].targetMode = 0;
                this.roles[index].waitSpeed = 8;
                this.roles[index].hitChance = 10;
                this.roles[index].effectChance = 0;
                this.roles[index].effectType = -1;
                this.roles[index].power = 500;
                break;
            case 53:
                this.enemies[index].mpCost = 20;
                this.enemies[index].hitCount = 1;
                this.enemies[index].targetMode = 0;
                this.enemies[index].waitSpeed = 30;
                this.enemies[index].hitChance = 9;
                this.enemies[index].effectChance = 0;
                this.enemies[index].effectType = -1;
                this.enemies[index].power = (short)(this.enemies[index].attack * 140 / 100);
                break;
            case 56:
                this.enemies[index].mpCost = 20;
                this.enemies[index].hitCount = 1;
                this.enemies[index].targetMode = 0;
                this.enemies[index].waitSpeed = 30;
                this.enemies[index].hitChance = 9;
                this.enemies[index].effectChance = 0;
                this.enemies[index].effectType = -1;
                this.enemies[index].power = (short)(this.enemies[index].attack * 130 / 100);
                break;
            case 57:
                this.enemies[index].mpCost = 40;
                this.enemies[index].hitCount = 1;
                this.enemies[index].targetMode = 2;
                this.enemies[index].waitSpeed = 15;
                this.enemies[index].hitChance = 8;
                this.enemies[index].effectChance = 0;
                this.enemies[index].effectType = -1;
                this.enemies[index].power = (short)(this.enemies[index].magicAttack * 170 / 100);
                break;
            default:
                break;
        }
    }

    // Advances the effect sprites of the running skill frame by frame.
    public void playSkillFrames(boolean isRole) {
        if (isRole) {
            // Skill 0: the hit mark shows from frame 10 to 18, and part 1 starts on frame 18.
            if (this.roles[this.activeRole].skillId == 0) {
                if (actionCount == 10) {
                    this.showHit = true;
                }
                if (actionCount == 19) {
                    this.showHit = false;
                }
                if (actionCount == 18) {
                    this.roles[this.activeRole].parts[1].state = 2;
                    syncSpriteFrame(this.roles[this.activeRole].parts[1]);
                }
            } else if (this.roles[this.activeRole].skillId == 1) {
                if (actionCount == 10) {
                    this.showHit = true;
                }
                if (actionCount == 19) {
                    this.showHit = false;
                }
                if (actionCount == 18) {
                    this.roles[this.activeRole].parts[0].state = 7;
                    syncSpriteFrame(this.roles[this.activeRole].parts[0]);
                }
                if (actionCount == 21) {
                    this.roles[this.activeRole].parts[0].state = 0;
                    syncSpriteFrame(this.roles[this.activeRole].parts[0]);
                    effectActive = true;
                }
            } else if (this.roles[this.activeRole].skillId == 2) {
                if (actionCount == 10) {
                    this.showHit = true;
                }
                if (actionCount == 19) {
                    this.showHit = false;
                }
                if (actionCount == 22) {
                    effectActive = true;
                }
            } else if (this.roles[this.activeRole].skillId == 16) {
                byte[] frames = null;
                int endFrame = 0;
                if (this.roles[this.activeRole].actionType == 4) {
                    frames = new byte[]{26, 29, 33};
                    endFrame = 35;
                } else if (this.roles[this.activeRole].actionType == 6) {
                    frames = new byte[]{8, 11, 15};
                    endFrame = 17;
                }
                short[] offsets = {-15, -30, 15, -30, 0, 0};
                for(int i = 0; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.roles[this.activeRole].parts[i].x += offsets[i * 2];
                        this.roles[this.activeRole].parts[i].y += offsets[i * 2 + 1];
                        this.roles[this.activeRole].parts[i].state = 12;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                }
                if (actionCount == endFrame) {
                    for(int i = 0; i < frames.length; ++i) {
                        this.roles[this.activeRole].parts[i].state = 0;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                    effectActive = true;
                }
            } else if (this.roles[this.activeRole].skillId == 17) {
                byte[] frames = null;
                int endFrame = 0;
                if (this.roles[this.activeRole].actionType == 4) {
                    frames = new byte[]{26, 29, 33, 35};
                    endFrame = 39;
                } else if (this.roles[this.activeRole].actionType == 6) {
                    frames = new byte[]{8, 11, 15, 17};
                    endFrame = 21;
                }
                short[] offsets = {0, -25, 15, 0, 0, 25, -15, 0};
                for(int i = 0; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.roles[this.activeRole].parts[i].x += offsets[i * 2];
                        this.roles[this.activeRole].parts[i].y += offsets[i * 2 + 1];
                        this.roles[this.activeRole].parts[i].state = 2;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                }
                if (actionCount == endFrame) {
                    for(int i = 0; i < frames.length; ++i) {
                        this.roles[this.activeRole].parts[i].state = 0;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                    effectActive = true;
                }
            } else if (this.roles[this.activeRole].skillId == 18) {
                int endFrame = 0;
                byte[] frames = {26, 30, 33, 36, 39, 41, 45, 48, 50, 52, 55, 57, 60, 61, 63};
                for(int i = 0; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.roles[this.activeRole].parts[i].state = 2;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                }
                for(int i = 0; i < this.roles[this.activeRole].parts.length; ++i) {
                    int floor = GameData.rainFloor(i);
                    if (this.roles[this.activeRole].parts[i].y > floor && this.roles[this.activeRole].parts[i].state == 2) {
                        this.roles[this.activeRole].parts[i].state = 12;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    } else if (this.roles[this.activeRole].parts[i].y <= floor && this.roles[this.activeRole].parts[i].state == 2) {
                        this.roles[this.activeRole].parts[i].x -= 15;
                        this.roles[this.activeRole].parts[i].y += 30;
                    }
                }
                if (actionCount == 1) {
                    drawBg = false;
                }
                if (actionCount == 75) {
                    for(int i = 0; i < frames.length; ++i) {
                        this.roles[this.activeRole].parts[i].state = 0;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                    drawBg = true;
                    effectActive = true;
                }
            } else if (this.roles[this.activeRole].skillId == 24) {
                if (actionCount == 15) {
                    actionDone = true;
                }
            } else if (this.roles[this.activeRole].skillId == 25) {
                byte[] frames = {8, 12, 13, 16, 20, 21, 22, 25, 28, 30};
                for(int i = 0; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.roles[this.activeRole].parts[i].state = 2;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                }
                if (actionCount == 33) {
                    for(int i = 0; i < frames.length; ++i) {
                        this.roles[this.activeRole].parts[i].state = 0;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                    effectActive = true;
                }
            } else if (this.roles[this.activeRole].skillId == 26) {
                byte[] frames = {14, 18, 22, 26, 30, 34, 38, 42};
                short[] offsets = {-10, 0, 10, 0, -12, 0, -25, 0, 12, 0, 20, 0, 25, 0, 0, 0};
                for(int i = 1; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.roles[this.activeRole].parts[i].x += offsets[i * 2];
                        this.roles[this.activeRole].parts[i].y += offsets[i * 2 + 1];
                        this.roles[this.activeRole].parts[i].state = 2;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                }
                if (actionCount == 50) {
                    for(int i = 1; i < frames.length; ++i) {
                        this.roles[this.activeRole].parts[i].state = 0;
                        syncSpriteFrame(this.roles[this.activeRole].parts[i]);
                    }
                    effectActive = true;
                }
            }
        } else {
            // Enemy skill 53 starts five parts in state 7 between frames 8 and 16 and stops them
            // at 18.
            if (this.enemies[this.activeEnemy].skillId == 53) {
                byte[] frames = {8, 10, 12, 14, 16};
                short[] offsets = {5, -3, 0, 0, -10, -10, 10, -10, 0, -5};
                for(int i = 0; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.enemies[this.activeEnemy].parts[i].x += offsets[i * 2];
                        this.enemies[this.activeEnemy].parts[i].y += offsets[i * 2 + 1];
                        this.enemies[this.activeEnemy].parts[i].state = 7;
                        syncSpriteFrame(this.enemies[this.activeEnemy].parts[i]);
                    }
                }
                if (actionCount == 18) {
                    for(int i = 0; i < frames.length; ++i) {
                        this.enemies[this.activeEnemy].parts[i].state = 0;
                        syncSpriteFrame(this.enemies[this.activeEnemy].parts[i]);
                    }
                    effectActive = true;
                }
            }
            // Skill 56 starts all three parts on frame 5, stacked 0, 20 and 40 pixels up; it shows
            // the hit mark from frame 5 to 12 and stops at 13.
            if (this.enemies[this.activeEnemy].skillId == 56) {
                byte[] frames = {5, 5, 5};
                short[] offsets = {-5, 0, -5, -20, -5, -40};
                if (actionCount == 5) {
                    this.showHit = true;
                }
                if (actionCount == 13) {
                    this.showHit = false;
                }
                for(int i = 0; i < frames.length; ++i) {
                    if (frames[i] == actionCount) {
                        this.enemies[this.activeEnemy].parts[i].x += offsets[i * 2];
                        this.enemies[this.activeEnemy].parts[i].y += offsets[i * 2 + 1];
                        this.enemies[this.activeEnemy].parts[i].state = 2;
                        syncSpriteFrame(this.enemies[this.activeEnemy].parts[i]);
                    }
                }
                if (actionCount == 13) {
                    for(int i = 0; i < frames.length; ++i) {
                        this.enemies[this.activeEnemy].parts[i].state = 0;
                        syncSpriteFrame(this.enemies[this.activeEnemy].parts[i]);
                    }
                    effectActive = true;
                }
            } else if (this.enemies[this.activeEnemy].skillId == 57) {
                short[] xs = new short[this.roles.length];
                short[] ys = new short[this.roles.length];
                for(short i = 0; i < this.roles.length; ++i) {
                    xs[i] = (short)this.roles[i].x;
                    ys[i] = (short)this.roles[i].y;
                }
                if (actionCount == 12) {
                    for(int i = 0; i < this.roles.length; ++i) {
                        if (this.roles[i].isAlive()) {
                            this.enemies[this.activeEnemy].parts[i].x = xs[i];
                            this.enemies[this.activeEnemy].parts[i].y = ys[i];
                            this.enemies[this.activeEnemy].parts[i].state = 2;
                            syncSpriteFrame(this.enemies[this.activeEnemy].parts[i]);
                        }
                    }
                }
                if (actionCount == 40) {
                    for(int i = 0; i < this.enemies[this.activeEnemy].parts.length; ++i) {
                        this.enemies[this.activeEnemy].parts[i].state = 0;
                        syncSpriteFrame(this.enemies[this.activeEnemy].parts[i]);
                    }
                    effectActive = true;
                }
            }
        }
    }

    // Maps an actor's state to the animation it plays.
    public static void syncSpriteFrame(Actor actor) {
        // Effect kinds 270 to 305, fighter kinds 0 to 99 and kind 350 each have their own table
        // from state to animation, and a state missing from a table leaves the animation
        // unchanged. Example: state 12 picks animation 9 in both of the first two tables.
        if (actor.kind >= 270 && actor.kind <= 305) {
            if (actor.state == 2) {
                actor.setAnimation(1);
            } else if (actor.state == 13) {
                actor.setAnimation(2);
            } else if (actor.state == 14) {
                actor.setAnimation(3);
            } else if (actor.state == 15) {
                actor.setAnimation(4);
            } else if (actor.state == 16) {
                actor.setAnimation(5);
            } else if (actor.state == 5) {
                actor.setAnimation(6);
            } else if (actor.state == 12) {
                actor.setAnimation(9);
            } else if (actor.state == 7) {
                actor.setAnimation(10);
            } else if (actor.state == 8) {
                actor.setAnimation(11);
            } else if (actor.state == 9) {
                actor.setAnimation(12);
            } else if (actor.state == 10) {
                actor.setAnimation(13);
            }
        }
        if (actor.kind >= 0 && actor.kind <= 99) {
            if (actor.state == 4) {
                actor.setAnimation(1);
            } else if (actor.state == 5) {
                actor.setAnimation(6);
            } else if (actor.state == 6) {
                actor.setAnimation(7);
            } else if (actor.state == 11) {
                actor.setAnimation(8);
            } else if (actor.state == 12) {
                actor.setAnimation(9);
            } else if (actor.state == 7) {
                actor.setAnimation(10);
            } else if (actor.state == 8) {
                actor.setAnimation(11);
            } else if (actor.state == 9) {
                actor.setAnimation(12);
            } else if (actor.state == 10) {
                actor.setAnimation(13);
            } else if (actor.state == 22) {
                actor.setAnimation(14);
            } else if (actor.state == 17) {
                actor.setAnimation(16);
            } else if (actor.state == 18) {
                actor.setAnimation(17);
            } else if (actor.state == 19) {
                actor.setAnimation(18);
            } else if (actor.state == 20) {
                actor.setAnimation(19);
            } else if (actor.state == 21) {
                actor.setAnimation(20);
            } else if (actor.state == 23) {
                actor.setAnimation(21);
            } else if (actor.state == 24) {
                actor.setAnimation(22);
            } else if (actor.state == 25) {
                actor.setAnimation(23);
            }
        }
        if (actor.kind == 350) {
            if (actor.state == 2) {
                actor.setAnimation(1);
            } else if (actor.state == 7) {
                actor.setAnimation(10);
            } else if (actor.state == 8) {
                actor.setAnimation(11);
            }
        }
    }

    // Shows the hurt pose of the targets on the frames where a skill lands.
    private void updateHitFrames(byte skill, boolean isRole) {
        if (isRole) {
            if (skill == 0) {
                // Skill 0 lands by position rather than by frame: while part 0's x lies between 10
                // and 30.
                if (this.roles[this.activeRole].parts[0].x <= 30 && this.roles[this.activeRole].parts[0].x >= 10) {
                    this.flashTarget();
                }
            } else if (this.roles[this.activeRole].skillId == 1) {
                if (actionCount == 19) {
                    this.flashTarget();
                }
            } else if (this.roles[this.activeRole].skillId == 2) {
                if (actionCount == 19) {
                    this.flashTarget();
                }
            } else if (skill == 16) {
                if (actionCount >= 26 && actionCount <= 33) {
                    this.flashTarget();
                }
            } else if (skill == 17) {
                if (actionCount >= 30 && actionCount <= 33) {
                    this.flashTarget();
                }
            } else if (skill == 18) {
                if (actionCount >= 33 && actionCount <= 34) {
                    this.flashAllEnemies();
                }
            } else if (skill == 26) {
                if (actionCount >= 45 && actionCount <= 47) {
                    this.flashTarget();
                }
            } else if (skill == 25 && actionCount >= 17 && actionCount <= 30) {
                this.flashAllEnemies();
            }
        } else if (this.enemies[this.activeEnemy].skillId == 53) {
            if (actionCount == 11) {
                this.flashEnemyTarget();
            }
        } else if (this.enemies[this.activeEnemy].skillId == 56 && actionCount == 11) {
            this.flashEnemyTarget();
        }
    }

    /**
     * Sets hurt pose 11 on the active role's single target, unless that target is the role itself
     * or the hit roll failed.
     */
    private void flashTarget() {
        if (this.roles[this.activeRole].targets[0] != this.roles[this.activeRole] && this.roles[this.activeRole].hits[0]) {
            this.roles[this.activeRole].targets[0].state = 11;
        }
    }

    /**
     * Sets pose 11 on every living enemy whose hit slot succeeded.
     */
    private void flashAllEnemies() {
        for(int i = 0; i < this.enemies.length; ++i) {
            if (this.roles[this.activeRole].hits[i] && this.enemies[i].isAlive()) {
                this.enemies[i].state = 11;
            }
        }
    }

    /**
     * Enemy counterpart of flashTarget; a target with action type 3 shows pose 6 instead of 11.
     */
    private void flashEnemyTarget() {
        if (this.enemies[this.activeEnemy].targets[0] != this.enemies[this.activeEnemy] && this.enemies[this.activeEnemy].hits[0]) {
            if (this.enemies[this.activeEnemy].targets[0].actionType != 3) {
                this.enemies[this.activeEnemy].targets[0].state = 11;
            } else {
                this.enemies[this.activeEnemy].targets[0].state = 6;
            }
        }
    }

    // Pushes the hit target back on the action gauge.
    private void knockBack(boolean byRole) {
        if (byRole) {
            // An enemy at or past 102 is set back to 102 and uncommitted, with waitTicks
            // recomputed as 1020000 / (speed*1000), so the gauge formula gives 102 again with
            // waitBase 0. Example: speed 6 gives waitTicks 170, and 6*170*1000/10000 = 102. Below
            // 102, only a negative gauge is raised to 0.
            if (this.enemies[this.roles[this.activeRole].targetIndex].waitGauge >= 102) {
                this.enemies[this.roles[this.activeRole].targetIndex].waitTicks = (short)(1020000 / (this.enemies[this.roles[this.activeRole].targetIndex].speed * 1000));
                this.enemies[this.roles[this.activeRole].targetIndex].chargeTicks = 0;
                this.enemies[this.roles[this.activeRole].targetIndex].waitBase = 0;
                this.enemies[this.roles[this.activeRole].targetIndex].ready = false;
                this.enemies[this.roles[this.activeRole].targetIndex].waitGauge = 102;
            } else if (this.enemies[this.roles[this.activeRole].targetIndex].waitGauge <= 0) {
                this.enemies[this.roles[this.activeRole].targetIndex].waitGauge = 0;
            }
        } else if (this.roles[this.enemies[this.activeEnemy].targetIndex].waitGauge >= 102) {
            this.roles[this.enemies[this.activeEnemy].targetIndex].waitTicks = (short)(1020000 / (this.roles[this.enemies[this.activeEnemy].targetIndex].speed * 1000));
            this.roles[this.enemies[this.activeEnemy].targetIndex].chargeTicks = 0;
            this.roles[this.enemies[this.activeEnemy].targetIndex].waitBase = 0;
            this.roles[this.enemies[this.activeEnemy].targetIndex].ready = false;
            this.roles[this.enemies[this.activeEnemy].targetIndex].waitGauge = 102;
            this.roles[this.enemies[this.activeEnemy].targetIndex].state = 4;
            this.roles[this.enemies[this.activeEnemy].targetIndex].actionType = 0;
        } else {
            this.roles[this.enemies[this.activeEnemy].targetIndex].waitTicks = (short)(this.hitCounts[0] * 10000 / (this.roles[this.enemies[this.activeEnemy].targetIndex].speed * 1000));
            this.roles[this.enemies[this.activeEnemy].targetIndex].chargeTicks = 0;
            this.roles[this.enemies[this.activeEnemy].targetIndex].waitBase = 0;
            this.roles[this.enemies[this.activeEnemy].targetIndex].ready = false;
            if (this.roles[this.enemies[this.activeEnemy].targetIndex].waitGauge <= 0) {
                this.roles[this.enemies[this.activeEnemy].targetIndex].waitGauge = 0;
            }
        }
    }

    // Index of the living enemy with the lowest HP.
    private byte weakestEnemy() {
        int[] candidates = null;
        if (this.enemies != null) {
            // A lone enemy is returned without checking whether it is alive.
            if (this.enemies.length == 1) {
                return 0;
            }
            for(int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].isAlive()) {
                    candidates = Util.appendInt(candidates, i);
                }
            }
            if (candidates != null) {
                // Pairwise swaps put the lowest HP first. A swap needs strictly more HP, so among
                // equals the lowest index wins; with no living enemy the result is 0.
                for(int i = 0; i < candidates.length - 1; ++i) {
                    for(int j = i + 1; j < candidates.length; ++j) {
                        if (this.enemies[candidates[i]].hp > this.enemies[candidates[j]].hp) {
                            int swap = candidates[i];
                            candidates[i] = candidates[j];
                            candidates[j] = swap;
                        }
                    }
                }
                return (byte)candidates[0];
            }
        }
        return 0;
    }

    // Chooses the action of a role in auto-fight mode.
    private void pickAutoAction(int index) {
        int action = 0;
        this.activeRole = index;
        // Below 30% HP, with more than one item in Army, the role uses the first item whose id is
        // 0, 1, 2 or 13, on itself.
        if (this.roles[index].hp < this.roles[index].maxHp * 30 / 100 && Army.itemCount > 1) {
            int found = -1;
            for(int i = 0; i < Army.items.length; ++i) {
                if (Army.items[i].id == 0 || Army.items[i].id == 1 || Army.items[i].id == 2 || Army.items[i].id == 13) {
                    found = i;
                    break;
                }
            }
            if (found != -1) {
                action = 2;
                this.roles[index].item = Army.items[found];
            }
        }
        if (action != 2) {
            // Otherwise it targets the living enemy with the lowest HP.
            this.roles[index].targetIndex = this.weakestEnemy();
            if (Util.randomBelow(80) >= 100 && this.roles[index].mp >= 1) {
                this.roles[index].skillId = this.roles[index].skills[0];
                this.loadSkillStats(index, this.roles[index].skillId);
                if (this.roles[index].mp < this.roles[index].mpCost) {
                    action = 0;
                } else {
                    action = 1;
                }
            } else {
                action = 0;
            }
        }
        // The plain attack is committed just as the command ring does it: a 95% hit roll and
        // waitSpeed 170.
        if (action == 0) {
            this.roles[index].actionType = 1;
            this.roles[this.activeRole].hits[0] = this.rollPercent(95);
            this.roles[index].waitSpeed = 170;
            this.roles[index].targetMode = 0;
        } else if (action == 1) {
            this.roles[index].actionType = 4;
            this.loadSkillStats(index, this.roles[this.activeRole].skillId);
            for(int i = 0; i < this.roles[index].hits.length; ++i) {
                this.roles[index].hits[i] = this.rollTenths(this.roles[index].hitChance);
            }
            this.roles[index].waitGauge = 136;
            this.roles[index].targetMode = 0;
        } else if (action == 2) {
            this.roles[index].actionType = 6;
            this.roles[index].waitGauge = 136;
            this.roles[index].waitSpeed = 170;
            this.roles[index].targetIndex = (byte)index;
            this.roles[index].targetMode = 1;
            Army.removeItem(this.roles[index].item, 1);
        }
        // Being ready lets advanceWaits go straight on to the charge on the next frame.
        this.roles[index].ready = true;
    }

    /**
     * For selections 5 and 6, the backdrop blinks on alternate frames from actionCount 2 to 49 and
     * stays on from 50. At 50, effectActive starts the final 15 counted frames in updateSms.
     */
    public void playSmsEffect() {
        if (this.game.smsSelect == 6 || this.game.smsSelect == 5) {
            byte[] frames = {2, 4, 6, 9, 11, 6, 7, 11, 5, 7, 3, 12, 13, 5, 4};
            if (actionCount >= frames[0]) {
                if (actionCount % 2 == 0) {
                    drawBg = true;
                } else {
                    drawBg = false;
                }
            }
            if (actionCount >= 50) {
                drawBg = true;
            }
            if (actionCount == 50) {
                effectActive = true;
            }
        }
    }

    /**
     * Loads only sprite kind 350 into attackLoader, creating the loader if needed, and loads the
     * queued images so parts can be built straight after.
     */
    private void loadAttackResource() {
        System.out.println("------------loadAttackResource---------------");
        this.effectSpriteIds = new short[1];
        this.effectSpriteIds[0] = 350;
        if (this.attackLoader == null) {
            this.attackLoader = new LoadedAnimations();
        }
        this.attackLoader.load(this.effectSpriteIds.length, this.effectSpriteIds);
        GameCanvas.imageBank.loadQueued();
    }

    /**
     * Sizes the kind list with GameData.countFor and fills its first entry with the skill's effect
     * kind, plus a second entry, kind 350, for skill 0. It then loads them as loadAttackResource
     * does.
     */
    private void loadSkillResource(byte skill) {
        System.out.println("------------loadSkillResource---------------");
        this.effectSpriteIds = new short[GameData.countFor(skill)];
        switch(skill) {
            case 0:
                this.effectSpriteIds[0] = 270;
                this.effectSpriteIds[1] = 350;
                break;
            case 1:
                this.effectSpriteIds[0] = 350;
                break;
            case 2:
                this.effectSpriteIds[0] = 350;
                break;
            case 8:
                this.effectSpriteIds[0] = 277;
                break;
            case 9:
                this.effectSpriteIds[0] = 279;
                break;
            case 10:
                this.effectSpriteIds[0] = 280;
                break;
            case 16:
                this.effectSpriteIds[0] = 284;
                break;
            case 17:
                this.effectSpriteIds[0] = 286;
                break;
            case 18:
                this.effectSpriteIds[0] = 288;
                break;
            case 24:
                this.effectSpriteIds[0] = 291;
                break;
            case 25:
                this.effectSpriteIds[0] = 292;
                break;
            case 26:
                this.effectSpriteIds[0] = 293;
                break;
            case 53:
                this.effectSpriteIds[0] = 350;
                break;
            case 56:
                this.effectSpriteIds[0] = 295;
                break;
            case 57:
                this.effectSpriteIds[0] = 296;
                break;
            default:
                break;
        }
        if (this.attackLoader == null) {
            this.attackLoader = new LoadedAnimations();
        }
        this.attackLoader.load(this.effectSpriteIds.length, this.effectSpriteIds);
        GameCanvas.imageBank.loadQueued();
    }

    /**
     * Clearing the field after release stops the parts and effects from being updated and drawn,
     * and makes the next load create a fresh loader.
     */
    private void releaseAttackResource() {
        if (this.attackLoader != null) {
            this.attackLoader.release();
            this.attackLoader = null;
        }
    }
}
