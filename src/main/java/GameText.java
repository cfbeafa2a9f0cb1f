/**
 * Static text constants used throughout the game.
 */
public class GameText {

    // --- Newline tokens ---
    public static final String NEWLINE = "%n%";

    // --- Prompt ---
    /** "按任意键继续" */
    public static final String ANY_KEY_PROMPT = "\u6309\u4efb\u610f\u952e\u7ee7\u7eed";

    // --- Version / about ---
    /** Version and customer service info */
    public static final String VERSION_INFO = "\u7248\u672c:1.0" + NEWLINE + "\u5ba2\u670d\u7535\u8bdd\u4fe1\u606f\uff1a000-00000000 %n%\u5ba2\u670dEMAIL\uff1asupport@game.example%n%\u6837\u672c\u4f20\u5a92\u6388\u6743\uff0c\u793a\u4f8b\u5de5\u4f5c\u5ba4\u51fa\u54c1%n%";

    // --- Game rules ---
    /** Long multi-line game rules text */
    public static final String GAME_RULES = "\u6e38\u620f\u89c4\u5219%n%\u6e38\u620f\u6309\u7167\u5267\u60c5\u53d1\u5c55\u8fdb\u884c\uff0c\u901a\u8fc7\u6218\u6597\u5347\u7ea7\u4eba\u7269\u548c\u6280\u80fd\uff0c\u901a\u8fc7\u5b8c\u6210\u4efb\u52a1\u6765\u5f00\u542f\u5267\u60c5\uff0c\u901a\u8fc7\u5404\u7c7b\u9053\u5177\u5408\u6210\u88c5\u5907\u548c\u9053\u5177\u3002%n%%n%\u64cd\u4f5c%n%\u5267\u60c5\u5192\u9669\u4e2d%n%\u65b9\u5411\u952e\u30012/4/6/8\u952e\u2014\u2014\u4eba\u7269\u79fb\u52a8%n%5\u952e\u2014\u2014\u5bf9\u8bdd%n%0\u952e\u2014\u2014\u4e0d\u9047\u654c\u672f%n%\u5de6\u8f6f\u952e\u2014\u2014\u7cfb\u7edf\u83dc\u5355%n%\u53f3\u8f6f\u952e\u2014\u2014\u77ed\u4fe1\u5546\u5e97%n%\u6218\u6597\u4e2d%n%\u65b9\u5411\u952e\u3001%n%2/4/6/8\u952e\u2014\u2014\u9009\u62e9\u6307\u4ee4%n%5\u952e\u2014\u2014\u786e\u5b9a/\u9000\u51fa\u81ea\u52a8\u6218\u6597%n%3\u952e\u2014\u2014\u81ea\u52a8\u6218\u6597%n%\u65b9\u5411\u952e-\u79fb\u52a8%n%5\u952e-\u5bf9\u8bdd/\u9009\u62e9%n%\u5ba2\u670d\u7535\u8bdd\u4fe1\u606f\uff1a%n%000-00000000 %n%\u5ba2\u670dEMAIL\uff1a%n%support@game.example%n%";

    // --- Sound ---
    /** "音乐" */
    public static final String MUSIC_LABEL = "\u97f3\u4e50";
    /** "开" / "关" — used as on/off option labels */
    public static final String[] ON_OFF_OPTIONS = { "\u5f00", "\u5173" };
    /** "是否打开声音？" */
    public static final String SOUND_ON_PROMPT = "\u662f\u5426\u6253\u5f00\u58f0\u97f3\uff1f";
    /** "正在加载" */
    public static final String LOADING_TEXT = "\u6b63\u5728\u52a0\u8f7d";
    /** "退出游戏？" */
    public static final String EXIT_GAME_PROMPT = "\u9000\u51fa\u6e38\u620f\uff1f";
    /** "是" */
    public static final String YES = "\u662f";
    /** "否" */
    public static final String NO = "\u5426";
    /** "开" */
    public static final String ON = "\u5f00";
    /** "关" */
    public static final String OFF = "\u5173";
    /** Thank-you message shown on exit */
    public static final String THANKS_FOR_USING = "\u611f\u8c22\u4f7f\u7528\u793a\u4f8b\u5de5\u4f5c\u5ba4";
    /** "按左软键返回" */
    public static final String PRESS_LEFT_SOFTKEY_RETURN = "\u6309\u5de6\u8f6f\u952e\u8fd4\u56de";
    /** "- 新记录 -" */
    public static final String NEW_RECORD = "- \u65b0\u8bb0\u5f55 -";
    /** "确认" */
    public static final String CONFIRM = "\u786e\u8ba4";
    /** "返回" */
    public static final String BACK = "\u8fd4\u56de";
    /** "菜单" */
    public static final String MENU = "\u83dc\u5355";

    // --- System menu ---
    /** In-game system menu options */
    public static final String[] SYSTEM_MENU_OPTIONS = {
            "\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u97f3\u4e50\u5f00\u5173", "\u9000\u51fa\u6e38\u620f", "\u79ef\u5206\u4e0a\u4f20"
    };

    // --- Game menu items ---
    /** In-game menu items and the titles of its pages */
    public static final String[] GAME_MENU_ITEMS = {
            "\u4eba\u7269\u72b6\u6001", // 0: 人物状态
            "\u6b66\u5668\u88c5\u5907", // 1: 武器装备
            "\u9053\u5177\u7269\u54c1", // 2: 道具物品
            "\u5185\u529f\u5fc3\u6cd5", // 3: 内功心法
            "\u77ed\u4fe1\u5546\u57ce", // 4: 短信商城
            "\u79ef\u5206\u4e0a\u4f20", // 5: 积分上传
            "",
            "\u7cfb\u7edf\u83dc\u5355", "",
            "\u79ef\u5206\u4e0a\u4f20", // 9: 积分上传
            "\u79ef\u5206\u5217\u8868" // 10: 积分列表
    };

    // --- Item action buttons ---
    /** Item action buttons in inventory */
    public static final String[] ITEM_ACTIONS = {
            "\u4f7f\u7528", "\u53d6\u6d88", "\u4e22\u5f03", "\u5408\u6210", "\u4fdd\u5b58",
            "\u5220\u9664", "\u8bfb\u53d6", "\u88c5\u5907", "\u5378\u4e0b"
    };

    // --- Battle stat names (short) ---
    /** Short stat names: 攻击/法术/防御/护法/速度 */
    public static final String[] BATTLE_STAT_NAMES = {
            "\u653b\u51fb", "\u6cd5\u672f", "\u9632\u5fa1", "\u62a4\u6cd5", "\u901f\u5ea6"
    };

    // --- Shop action buttons ---
    /** Shop buy/sell */
    public static final String[] SHOP_ACTIONS = {
            "\u8d2d\u4e70", "\u51fa\u552e"
    };

    // --- Action buttons ---
    /** "对话" */
    public static final String TALK = "\u5bf9\u8bdd";
    /** "取消" */
    public static final String CANCEL = "\u53d6\u6d88";
    /** "完成" */
    public static final String FINISH = "\u5b8c\u6210";

    // --- Quest / task ---
    /** "需要:" */
    public static final String REQUIRED_LABEL = "\u9700\u8981:";
    /** "数量:" */
    public static final String QUANTITY_LABEL = "\u6570\u91cf:";
    /** "没有足够的金钱" */
    public static final String NOT_ENOUGH_MONEY = "\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1";
    /** "任务描述:" */
    public static final String TASK_DESCRIPTION_LABEL = "\u4efb\u52a1\u63cf\u8ff0:";
    /** "任务进展:" */
    public static final String TASK_PROGRESS_LABEL = "\u4efb\u52a1\u8fdb\u5c55:";
    /** "物品奖励:" */
    public static final String ITEM_REWARD_LABEL = "\u7269\u54c1\u5956\u52b1:";
    /** "金钱奖励:" */
    public static final String MONEY_REWARD_LABEL = "\u91d1\u94b1\u5956\u52b1:";
    /** "经验奖励:" */
    public static final String EXP_REWARD_LABEL = "\u7ecf\u9a8c\u5956\u52b1:";
    /** "『任选一』" */
    public static final String CHOOSE_ONE_TITLE = "\u300e\u4efb\u9009\u4e00\u300f";

    // --- Save/Load ---
    /** Save/Load related labels */
    public static final String[] SAVE_LOAD_LABELS = {
            "\u4fdd\u5b58", // 0: 保存
            "\u8bfb\u53d6", // 1: 读取
            "\u5220\u9664", // 2: 删除
            "\u8fd4\u56de", // 3: 返回
            "\u662f\u5426\u8981\u4fdd\u5b58\uff1f", // 4: 是否要保存？
            "\u662f\u5426\u8981\u8bfb\u53d6\uff1f", // 5: 是否要读取？
            "\u662f\u5426\u8981\u5220\u9664\uff1f" // 6: 是否要删除？
    };

    // --- Skill tooltips ---
    // 4 categories x 3 skills = 12 tooltip strings
    // [category][skill]: category = 招式类别, skill = 具体技能
    /** Skill tooltip text: [category][skill] = description with MP cost */
    public static final String[][] SKILL_TOOLTIPS = {
            {
                    "\u5bf9\u654c\u65b9\u5355\u4f53\u53d1\u52a8\u653b\u51fb  MP:"
                            + GameData.mpCostOf((byte) 0) + "\uff0c\u6253\u9000\u6548\u679c\u3002", // 对敌方单体发动攻击
                                                                                                    // MP:N，打退效果。
                    "\u5bf9\u654c\u65b9\u5355\u4f53\u53d1\u52a8\u653b\u51fb  MP:"
                            + GameData.mpCostOf((byte) 1) + "\uff0c\u6253\u9000\u6548\u679c\u3002", // 对敌方单体发动攻击
                                                                                                    // MP:N，打退效果。
                    "\u5bf9\u654c\u65b9\u5355\u4f53\u53d1\u52a8\u653b\u51fb,\u5fc5\u5b9a\u547d\u4e2d  MP:"
                            + GameData.mpCostOf((byte) 2) + "\uff0c\u6253\u9000\u6548\u679c\u3002" // 对敌方单体发动攻击,必定命中
                                                                                              // MP:N，打退效果。
            },
            {
                    "\u6211\u65b9\u5355\u4f53\u6062\u590d\u4e00\u5b9a\u4f53\u529b  MP:"
                            + GameData.mpCostOf((byte) 8), // 我方单体恢复一定体力 MP:N
                    "\u6211\u65b9\u5168\u4f53\u6062\u590d\u4e00\u5b9a\u4f53\u529b  MP:"
                            + GameData.mpCostOf((byte) 9), // 我方全体恢复一定体力 MP:N
                    "\u6211\u65b9\u5355\u4f53\u590d\u6d3b  MP:"
                            + GameData.mpCostOf((byte) 10) // 我方单体复活 MP:N
            },
            {
                    "\u5bf9\u654c\u65b9\u5355\u4f53\u53d1\u52a8\u6cd5\u672f\u4f24\u5bb3  MP:"
                            + GameData.mpCostOf((byte) 16), // 对敌方单体发动法术伤害 MP:N
                    "\u5bf9\u654c\u65b9\u5355\u4f53\u53d1\u52a8\u6cd5\u672f\u4f24\u5bb3  MP:"
                            + GameData.mpCostOf((byte) 17), // 对敌方单体发动法术伤害 MP:N
                    "\u5bf9\u654c\u65b9\u5168\u4f53\u53d1\u52a8\u6cd5\u672f\u4f24\u5bb3  MP:"
                            + GameData.mpCostOf((byte) 18) // 对敌方全体发动法术伤害 MP:N
            },
            {
                    "\u4ece\u6218\u6597\u4e2d\u9003\u8131  MP:"
                            + GameData.mpCostOf((byte) 24), // 从战斗中逃脱 MP:N
                    "\u5bf9\u654c\u65b9\u5168\u4f53\u53d1\u52a8\u653b\u51fb  MP:"
                            + GameData.mpCostOf((byte) 25), // 对敌方全体发动攻击 MP:N
                    "\u5bf9\u654c\u65b9\u5355\u4f53\u53d1\u52a8\u56fa\u5b9a\u4f24\u5bb3  MP:"
                            + GameData.mpCostOf((byte) 26)
                            + "\uff08\u6d88\u80173000\u91d1\u5e01\uff09" // 对敌方单体发动固定伤害 MP:N（消耗3000金币）
            }
    };

    // --- Generic ---
    /** "复活" */
    public static final String RECOVER = "\u590d\u6d3b";
    /** "使用无效" */
    public static final String INVALID_USE = "\u4f7f\u7528\u65e0\u6548";

    // --- Character names ---
    /** Character names. */
    public static final String[] CHARACTER_NAMES = {
            "\u59ec\u4e91", // 0: 姬云
            "\u67f3\u6708", // 1: 柳月
            "\u5b8b\u6c5f", // 2: 宋江
            "\u6b66\u677e", // 3: 武松
            "\u674e\u9035", // 4: 李逵
            "\u9c81\u667a\u6df1", // 5: 鲁智深
            "\u6797\u51b2", // 6: 林冲
            "\u6248\u4e09\u5a18", // 7: 扈三娘
            "\u897f\u95e8\u5e86", // 8: 西门庆
            "\u5434\u7528", // 9: 吴用
            "\u6c6a\u957f\u8001", // 10: 汪长老
            "\u6b27\u8d24\u8005", // 11: 欧贤者
            "\u94b1\u950b", // 12: 钱锋
            "\u7530\u539f", // 13: 田原
            "\u4fde\u704f\u660e", // 14: 俞灏明
            "\u5c0f\u91d1", // 15: 小金
            "\u6d69\u4e8c", // 16: 浩二
            "\u8001\u4eba", // 17: 老人
            "\u9752\u5e74", // 18: 青年
            "\u4e2d\u5e74", // 19: 中年
            "\u5c0f\u5b69", // 20: 小孩
            "\u5987\u5973", // 21: 妇女
            "???", // 22: ???
            "\u4e3b\u4eba\u516c", // 23: 主人公
            "", // 24
            "\u88c5\u5907\u5e97", // 25: 装备店
            "\u9053\u5177\u5e97", // 26: 道具店
            "\u65c5\u5e97", // 27: 旅店
            "\u6751\u6c111", // 28: 村民1
            "\u6751\u6c112", // 29: 村民2
            "\u674e\u9b3c", // 30: 李鬼
            "\u59b9\u59b9", // 31: 妹妹
            "\u674e\u8fbe", // 32: 李达
            "\u9547\u5173\u897f", // 33: 镇关西
            "\u6028\u7075", // 34: 怨灵
            "\u9ad8\u4fc5", // 35: 高俅
            "\u5e7b\u5f71", // 36: 幻影
            "\u86a9\u5c24", // 37: 蚩尤
            "\u5b98\u5175", // 38: 官兵
            "\u7384\u6b66", // 39: 玄武
            "\u730e\u6237\u7532", // 40: 猎户甲
            "\u730e\u6237\u4e59", // 41: 猎户乙
            "\u9752\u9f99", // 42: 青龙
            "\u767d\u864e", // 43: 白虎
            "\u6731\u96c0", // 44: 朱雀
            "\u4f17\u4eba", // 45: 众人
            "\u59ec\u6587", // 46: 姬文
            "\u6155\u5bb9\u6a31" // 47: 慕容樱
    };

    // --- Equip messages ---
    /** "没人可装备" */
    public static final String NO_ONE_CAN_EQUIP = "\u6ca1\u4eba\u53ef\u88c5\u5907";
    /** "是否卸下装备" */
    public static final String CONFIRM_UNEQUIP = "\u662f\u5426\u5378\u4e0b\u88c5\u5907";

    // --- Magic skill names ---
    /** Magic skill names. 4 types x 3 levels = 12 magic skills. */
    public static final String[][] MAGIC_SKILL_NAMES = {
            { "\u71d5\u8fd4", "\u5341\u5b57\u65a9", "\u65f6\u7a7a\u65a9" }, // 攻击技能
            { "\u56de\u590d\u672f", "\u5168\u4f53\u56de\u590d\u672f", "\u56de\u9b42\u672f" }, // 治疗技能
            { "\u7206\u88c2\u672f", "\u96f7\u7535\u672f", "\u51b0\u96e8\u672f" }, // 法术攻击
            { "\u70df\u96fe\u5f39", "\u5251\u5203\u98ce\u66b4", "\u91d1\u94b1\u96e8" } // 固定伤害
    };

    // --- Party member names ---
    /** Party member names: 10 characters. */
    public static final String[] PARTY_MEMBER_NAMES = {
            "\u59ec\u4e91", "\u67f3\u6708", "\u5b8b\u6c5f", "\u6b66\u677e", "\u674e\u9035",
            "\u9c81\u667a\u6df1", "\u6797\u51b2", "\u5434\u7528", "\u6248\u4e09\u5a18", "\u897f\u95e8\u5e86"
    };

    // --- Party event messages ---
    /** Party event messages. Empty = no message. */
    public static final String[] PARTY_EVENT_MESSAGES = {
            "\u67f3\u6708 \u5b8b\u6c5f\u52a0\u5165", // 0: 柳月 宋江加入
            "", // 1
            "\u5f97\u52301000\u91d1", // 2: 得到1000金
            "", // 3
            "", // 4
            "", // 5
            "\u5b8b\u6c5f\u79bb\u5f00", // 6: 宋江离开
            "", // 7
            "", // 8
            "", // 9
            "\u67f3\u6708 \u5b8b\u6c5f\u79bb\u5f00", // 10: 柳月 宋江离开
            "\u5b8b\u6c5f\u52a0\u5165", // 11: 宋江加入
            "\u67f3\u6708\u52a0\u5165", // 12: 柳月加入
            "", // 13
            "", // 14
            "\u67f3\u6708\u79bb\u5f00", // 15: 柳月离开
            "\u6b66\u677e\u52a0\u5165", // 16: 武松加入
            "", // 17
            "", // 18
            "\u5b8b\u6c5f\u79bb\u5f00" // 19: 宋江离开
    };

    // --- Task messages ---
    /**
     * Task status messages: 获得了 + 任务『 + name + 』+ status.
     */
    public static final String[] TASK_MESSAGES = {
            "\u83b7\u5f97\u4e86", // 0: 获得了
            "\u4efb\u52a1\u300e", // 1: 任务『
            "\u300f\u63a5\u53d7", // 2: 』接受
            "\u300f\u5b8c\u6210", // 3: 』完成
            "\u300f\u5931\u8d25" // 4: 』失败
    };

    // --- Empty string array ---
    /** Empty string array */
    public static final String[] EMPTY_STRING_ARRAY = {};

    // --- Shop menu options ---
    /** "住宿", "买", "卖", "返回" */
    public static final String[] SHOP_MENU_OPTIONS = {
            "\u4f4f\u5bbf", "\u4e70", "\u5356", "\u8fd4\u56de"
    };

    // --- Location names ---
    /** Location names: indices 0-23. */
    public static String[] LOCATION_NAMES = {
            "", //  0: (empty)
            "\u5b8b\u6c5f\u5bb6", //  1: 宋江家
            "\u5b8b\u6c5f\u95e8\u53e3", //  2: 宋江门口
            "\u6881\u5c71", //  3: 梁山
            "\u5e0c\u671b\u4e4b\u6751", //  4: 希望之村
            "\u51b0\u6676\u6d1e\u7a9f\u4e00", //  5: 冰晶洞窟一
            "\u51b0\u6676\u6d1e\u7a9f\u4e8c", //  6: 冰晶洞窟二
            "\u51b0\u6676\u6d1e\u7a9f\u4e09", //  7: 冰晶洞窟三
            "\u5e0c\u671b\u5e73\u539f\u4e00", //  8: 希望平原一
            "\u5e0c\u671b\u5e73\u539f\u4e8c", //  9: 希望平原二
            "\u51e4\u6816\u6751", // 10: 凤栖村
            "\u9057\u8ff9\u6d1e\u7a9f\u4e00", // 11: 遗迹洞窟一
            "\u9057\u8ff9\u6d1e\u7a9f\u4e8c", // 12: 遗迹洞窟二
            "\u9057\u8ff9\u6d1e\u7a9f\u4e09", // 13: 遗迹洞窟三
            "\u6b66\u9633\u5188\u4e00", // 14: 武阳冈一
            "\u6b66\u9633\u5188\u4e8c", // 15: 武阳冈二
            "\u6b66\u9633\u5188\u4e09", // 16: 武阳冈三
            "\u9690\u671b\u5e73\u539f", // 17: 隐望平原
            "\u897f\u95e8\u5e86\u7684\u4f4f\u6240", // 18: 西门庆的住所
            "\u72e9\u730e\u5e73\u539f\u4e00", // 19: 狩猎平原一
            "\u72e9\u730e\u5e73\u539f\u4e8c", // 20: 狩猎平原二
            "\u9ad8\u4fc5\u7684\u57ce\u5821\u4e00", // 21: 高俅的城堡一
            "\u9ad8\u4fc5\u7684\u57ce\u5821\u4e8c", // 22: 高俅的城堡二
            "\u9ad8\u4fc5\u7684\u57ce\u5821\u4e09" // 23: 高俅的城堡三
    };

    /**
     * Unlike nearly every other field here, this one is neither final nor given text: it starts as
     * null and no method in this class assigns it. Any code that reads it has to handle null until
     * some other code stores an array. Because it is public, static and mutable, whatever array is
     * stored is shared by every caller in the process, and replacing it changes what every reader
     * sees at once.
     */
    public static String[] CACHED_TEXT = null;

    // --- Map messages ---
    /** "睡的很好。" */
    public static final String SLEEP_WELL_MESSAGE = "\u7761\u7684\u5f88\u597d\u3002";

    // --- Menu messages ---
    /** "只能在战斗中使用" */
    public static final String ONLY_IN_BATTLE = "\u53ea\u80fd\u5728\u6218\u6597\u4e2d\u4f7f\u7528";
    /** "魔法不够" */
    public static final String MAGIC_NOT_ENOUGH = "\u9b54\u6cd5\u4e0d\u591f";
    /** "金钱不足" */
    public static final String MONEY_NOT_ENOUGH = "\u91d1\u94b1\u4e0d\u8db3";

    // --- Battle messages ---
    /** "战斗读取中……" */
    public static final String BATTLE_LOADING = "\u6218\u6597\u8bfb\u53d6\u4e2d\u2026\u2026";
    /** "闪避" */
    public static final String DODGE = "\u95ea\u907f";
    /** "按3进入自动攻击模式" */
    public static final String AUTO_BATTLE_ON_HINT = "\u63093\u8fdb\u5165\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f";
    /** "按5退出自动攻击模式" */
    public static final String AUTO_BATTLE_OFF_HINT = "\u63095\u9000\u51fa\u81ea\u52a8\u653b\u51fb\u6a21\u5f0f";

    // --- Title menu ---
    /** Title menu entries */
    public static final String[] MAIN_MENU_ENTRIES = {
            "\u7ee7\u7eed\u6e38\u620f", // 继续游戏
            "\u65b0\u6e38\u620f", // 新游戏
            "\u6e38\u620f\u8bbe\u7f6e", // 游戏设置
            "\u6e38\u620f\u5e2e\u52a9", // 游戏帮助
            "\u5173\u4e8e\u6211\u4eec", // 关于我们
            "\u7ed3\u675f\u6e38\u620f", // 结束游戏
            "\u79ef\u5206\u67e5\u5bfb", // 积分查寻
            "QQ\u6e38\u620f\u4e2d\u5fc3" // QQ游戏中心
    };

    /** "完" — tiny text */
    public static final String DONE = "\u5b8c";
    /**
     * Separator characters: '/', ' ', ' '
     */
    public static final char[][] SEPARATOR_CHARS = { { '/' }, { ' ' }, { ' ' } };

    /** "- 空 -" — empty slot */
    public static final String EMPTY_SLOT = "- \u7a7a -";

    /** "确认合成吗？" */
    public static final String CONFIRM_COMPOSE = "\u786e\u8ba4\u5408\u6210\u5417\uff1f";

    /** "没有足够的资源" */
    public static final String NOT_ENOUGH_RESOURCES = "\u6ca1\u6709\u8db3\u591f\u7684\u8d44\u6e90";

    /** "金,住宿吗？" */
    public static final String GOLD_LODGING_PROMPT = "\u91d1,\u4f4f\u5bbf\u5417\uff1f";

    /** "已达道具数量极限" */
    public static final String MAX_ITEMS_REACHED = "\u5df2\u8fbe\u9053\u5177\u6570\u91cf\u6781\u9650";

    /** "购买" */
    public static final String BUY = "\u8d2d\u4e70";
    /** "出售" */
    public static final String SELL = "\u51fa\u552e";

    /** "总共:" */
    public static final String TOTAL_LABEL = "\u603b\u5171:";

    /** "x " — quantity prefix */
    public static final String QUANTITY_PREFIX = "x ";

    /** "单价" — unit price */
    public static final String UNIT_PRICE = "\u5355\u4ef7";

    /** Item category names */
    public static final String[] ITEM_CATEGORIES = { "\u9053\u5177", "\u6b66\u5668", "\u7d20\u6750", "\u8d35\u91cd\u7269\u54c1", "\u9632\u5177", "\u9970\u54c1" };
    // 道具 武器 素材 贵重物品 防具 饰品
    /** "按6键切换到选择物品" */
    public static final String SWITCH_TO_ITEM_HINT = "\u63096\u952e\u5207\u6362\u5230\u9009\u62e9\u7269\u54c1";

    /** Separator "，" */
    public static final String COMMA = "\uff0c";
    /** "和" */
    public static final String AND = "\u548c";
    /** "个" */
    public static final String UNIT_SUFFIX = "\u4e2a";

    /** "逃跑失败" */
    public static final String ESCAPE_FAILED = "\u9003\u8dd1\u5931\u8d25";
    /** Battle result texts */
    public static final String[] BATTLE_RESULTS = {
            "\u80dc\u5229", // 0: 胜利
            "\u83b7\u5f97\u7ecf\u9a8c:", // 1: 获得经验:
            "\u83b7\u5f97\u91d1\u94b1:", // 2: 获得金钱:
            "\u6210\u529f\u9003\u8131", // 3: 成功逃脱
            "\u5347\u7ea7\u4e86", // 4: 升级了
            "\u9664\u4e86\u52c7\u6c14\uff0c\u4f60\u8fd8\u6b20\u7f3a\u5b9e\u529b\uff0c\u518d\u63a5\u518d\u5389\u5427\u3002"
            // 除了勇气，你还缺欠实力，再接再厉吧。
    };

    /** Character stat names */
    public static final String[] STAT_NAMES = {
            "\u751f\u547d", // 0: 生命
            "\u6cd5\u529b", // 1: 法力
            "\u653b\u51fb\u529b", // 2: 攻击力
            "\u6cd5\u672f\u529b", // 3: 法术力
            "\u7269\u7406\u9632\u5fa1\u529b", // 4: 物理防御力
            "\u6cd5\u672f\u9632\u5fa1\u529b", // 5: 法术防御力
            "\u884c\u52a8\u529b" // 6: 行动力
    };

    /** "级" */
    public static final String LEVEL_SUFFIX = "\u7ea7";

    /** "全体生命回复" */
    public static final String FULL_HEAL = "\u5168\u4f53\u751f\u547d\u56de\u590d";
    /** "生命回复：" */
    public static final String HEAL_PREFIX = "\u751f\u547d\u56de\u590d\uff1a";

    /** Special item effect names */
    public static final String[] SPECIAL_ITEM_NAMES = {
            "\u6b63\u7248\u6545\u4e8b", // 0: 正版故事
            "\u8d35\u5bbe\u5361", // 1: 贵宾卡
            "\u91d1\u94b1\u5927\u793c\u5305", // 2: 金钱大礼包
            "\u8fde\u5347\u4e09\u7ea7", // 3: 连升三级
            "\u4e0d\u9047\u654c\u672f" // 4: 不遇敌术
    };

    /** Full-version unlock prompt */
    public static final String DEMON_PATH_PROMPT = "\u4e00\u8def\u5996\u9b54\uff0c\u60ca\u9669\u523a\u6fc0\uff0c\u662f\u5426\u613f\u610f\u6253\u5f00\u9664\u9b54\u4e4b\u8def\uff1f\u4e3a\u62a5\u7236\u6bcd\u4e4b\u4ec7\uff0c\u5f00\u542f\u5b8c\u6574\u7248\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u7740\u4f60\uff01";
    // 一路妖魔，惊险刺激，是否愿意打开除魔之路？为报父母之仇，开启完整版，更多精彩等着你！
    /** "确定" */
    public static final String CONFIRM_OK = "\u786e\u5b9a";
    /** "发送短信" */
    public static final String SEND_SMS = "\u53d1\u9001\u77ed\u4fe1";
    /** "退出游戏" */
    public static final String QUIT_GAME = "\u9000\u51fa\u6e38\u620f";
    /** "返回游戏" */
    public static final String RETURN_TO_GAME = "\u8fd4\u56de\u6e38\u620f";

    /** "发送短信可令您的角色满状态复活。" */
    public static final String SMS_HINT = "\u53d1\u9001\u77ed\u4fe1\u53ef\u4ee4\u60a8\u7684\u89d2\u8272\u6ee1\u72b6\u6001\u590d\u6d3b\u3002";

    /**
     * A zero-length compile-time constant. A String field that is static, final and set from a
     * literal is interned, so this is the same instance as BLANK_LINE and as every other empty
     * literal in the program. The == operator and equals therefore agree when both sides come from
     * literals, but strings built at run time still need equals or isEmpty.
     */
    public static final String EMPTY_TEXT = "";
    /**
     * Holds the same zero-length text as EMPTY_TEXT. The two are separate constants, so editing
     * one leaves the other as it was; any call site that depends on them matching has to be
     * changed in step.
     */
    public static final String BLANK_LINE = "";

    // --- Shop item detail texts ---
    public static final String[] HELP_TEXTS = {
            "\u4e3a\u62a5\u7236\u6bcd\u4e4b\u4ec7\uff0c\u4e00\u8def\u884c\u4fa0\u4ed7\u4e49\uff0c\u65a9\u5996\u9664\u9b54\u3002\u8c1c\u5e95\u4e00\u5c42\u5c42\u88ab\u63ed\u5f00\uff0c\u662f\u5426\u7ee7\u7eed\u63a2\u7d22\u795e\u8bdd\u6c34\u6d52\u4e16\u754c\u7684\u60ca\u5929\u5927\u79d8\u5bc6\uff0c\u5f00\u542f\u5b8c\u6574\u7248\u5267\u60c5\uff0c\u66f4\u591a\u7cbe\u5f69\u7b49\u7740\u4f60\uff01%n%\u91cd\u65b0\u6e38\u620f\uff0c\u6b64\u529f\u80fd\u4efb\u7136\u5b58\u5728\u3002",
            "\u6240\u6709\u51fa\u552e\u7684\u5546\u54c1\u6c38\u4e45\u60276\u6298\uff01%n%\u91cd\u65b0\u6e38\u620f\uff0c\u6b64\u529f\u80fd\u4efb\u7136\u5b58\u5728\u3002",
            "\u7acb\u5373\u83b7\u5f9720000\u91d1\u5e01\uff01%n%",
            "\u7acb\u5373\u5c06\u4eba\u7269\u63d0\u53473\u7ea7\uff01%n%",
            "\u65e0\u9650\u6b21\u4f7f\u7528[\u65f6\u7a7a\u4e4b\u73af]\uff0c\u8ba9\u89d2\u8272\u53ef\u4ee5\u7a7f\u900f\u5996\u9b54\u800c\u4e0d\u8fdb\u5165\u6218\u6597\u3002\u63099\u952e\u5f00\u542f\uff0c\u518d\u63099\u952e\u5173\u95ed\u3002%n%\u91cd\u65b0\u6e38\u620f\uff0c\u6b64\u529f\u80fd\u4efb\u7136\u5b58\u5728\u3002",
            "\u7acb\u5373\u5728\u539f\u5730\u4ee5\u6ee1\u8840\u6ee1\u80fd\u91cf\u72b6\u6001\u590d\u6d3b\uff0c\u5e76\u4e14\u8d60\u90015000\u91d1\uff01%n%",
            "\u4f7f\u7528[\u4e94\u96f7\u8f70\u9876]\uff0c\u77ac\u95f4\u6d88\u706d\u6240\u6709\u7684\u5996\u9b54\uff01\u5e76\u8d60\u9001[\u4ed9\u836f]\u548c[\u4ed9\u6c14\u9b42]\u54042\u4e2a\uff01%n%\u91cd\u65b0\u6e38\u620f\uff0c\u6b64\u529f\u80fd\u4efb\u7136\u5b58\u5728\u3002"
    };

    /** "按0进入不遇敌状态" */
    public static final String NO_ENCOUNTER_ON = "\u63090\u8fdb\u5165\u4e0d\u9047\u654c\u72b6\u6001";
    /** "按0恢复普通状态" */
    public static final String NO_ENCOUNTER_OFF = "\u63090\u6062\u590d\u666e\u901a\u72b6\u6001";

    /** "发送成功！%n%为防止数据丢失，请及时保存游戏。" */
    public static final String SEND_SUCCESS = "\u53d1\u9001\u6210\u529f\uff01%n%\u4e3a\u9632\u6b62\u6570\u636e\u4e22\u5931\uff0c\u8bf7\u53ca\u65f6\u4fdd\u5b58\u6e38\u620f\u3002";

    /**
     * A one-character constant with no spaces or NEWLINE tokens around it, so any spacing when it
     * is joined to other text, such as a number, must come from the code that joins them. Because
     * it is a static final String set from a literal, Java copies its value into every class that
     * uses it at compile time. Changing it therefore needs those classes recompiled too, not only
     * this one.
     */
    public static final String YUAN = "\u5143";
    /** Shop item descriptions */
    public static final String[] VIP_PACK_DESCRIPTIONS = {
            "\u5f00\u542f\u6e38\u620f\u6240\u6709\u5173\u5361\u3002", // 开启游戏所有关卡。
            "\u6240\u6709\u5546\u54c1\u62536\u6298\u3002", // 所有商品打6折。
            "\u8d2d\u4e7020000\u91d1\u5e01\u3002", // 购买20000金币。
            "\u76f4\u63a5\u63d0\u5347\u4eba\u7269\u7b49\u7ea73\u7ea7\u3002", // 直接提升人物等级3级。
            "\u5f00\u542f\u65e0\u89c6\u6240\u6709\u654c\u4eba\u3002" // 开启无视所有敌人。
    };

    /** Reward descriptions */
    public static final String[] GOLD_REWARD_DESCRIPTIONS = {
            "\u5f97\u523020000\u91d1\u5e01\u3002", // 得到20000金币。
            "\u5f97\u52303\u4e2a\u5168\u80fd\u836f\u5242\u3002", // 得到3个全能药剂。
            "\u5f97\u523010\u4e2a\u56de\u9b42\u836f\u3002", // 得到10个回魂药。
            "\u5f97\u523010\u4e2a\u5149\u8f89\u7ed3\u6676\u3002", // 得到10个光辉结晶。
            "\u5f97\u52302\u4e2a\u4ed9\u836f\u3002", // 得到2个仙药。
            "\u5f97\u52302\u4e2a\u4ed9\u6c14\u9b42\u3002", // 得到2个仙气魂。
            "\u5f97\u52305000\u91d1\u5e01\u3002" // 得到5000金币。
    };

    /** Score ranking menu options */
    public static final String[] RANKING_MENU_ITEMS = {
            "\u79ef\u5206\u699c\u5355", // 积分榜单
            "\u79ef\u5206\u4e0a\u4f20", // 积分上传
            "\u8054\u7f51\u6311\u6218" // 联网挑战
    };

    /** Score category labels */
    public static final String[] STATS_MENU_ITEMS = {
            "\u6b66\u5668\u6536\u96c6", // 武器收集: Weapons collected
            "\u9632\u5177\u6536\u96c6", // 防具收集: Armour collected
            "\u9970\u54c1\u6536\u96c6", // 饰品收集: Accessories collected
            "\u4e3b\u7ebf\u4efb\u52a1", // 主线任务: Main quest progress
            "\u6700\u9ad8\u7b49\u7ea7", // 最高等级: Highest level
            "\u603b\u5206" // 总分: Total score
    };

    /** 积分上传, 返回 */
    public static final String[] UPLOAD_MENU = { "\u79ef\u5206\u4e0a\u4f20", "\u8fd4\u56de" };

    /** "您的积分已上升到" */
    public static final String SCORE_UPLOADED_PREFIX = "\u60a8\u7684\u79ef\u5206\u5df2\u4e0a\u5347\u5230";
    /** 分，是否上传积分，赢取大奖？ */
    public static final String SCORE_UPLOAD_CONFIRM = "\u5206\uff0c\u662f\u5426\u4e0a\u4f20\u79ef\u5206\uff0c\u8d62\u53d6\u5927\u5956\uff1f";
    /** 免费上传（不含通信费） */
    public static final String FREE_UPLOAD_NOTE = "\u514d\u8d39\u4e0a\u4f20\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09";

    /** "积分榜" */
    public static final String[] RANKING_LIST_ITEMS = { "\u79ef\u5206\u699c" };


    /** "未开启不遇敌，请进入商店开启。" */
    public static final String NO_ENCOUNTER_LOCKED = "\u672a\u5f00\u542f\u4e0d\u9047\u654c\uff0c\u8bf7\u8fdb\u5165\u5546\u5e97\u5f00\u542f\u3002";

    /**
     * Maps an item id to its display name through a switch over 46 sparse ids: 0 to 5, 13, 14, 25,
     * 28, 30, 36, 38 to 42, 50, 52, 54, 55, 62, 64, 65, 77, 78, 81, 82, 86, 87, 100 to 102, 104 to
     * 109, 113 to 117, 122 and 127. Every other value, including every negative short, reaches the
     * default. That is the same literal itemEffect and locationName return for unknown ids, so a
     * miss can only be told apart from a real name by comparing against that literal. Each case
     * returns a literal, so no new String is created per call.
     */
    public static String itemName(short id) {
        // The parameter is a short, so an int id must be cast first and wraps modulo 65536. For
        // example, (short) 65564 becomes 28 and selects the same case as 28, while (short) 40000
        // becomes -25536 and falls to default. This set of case labels must stay identical to the
        // one in itemEffect. Adding an id to one switch and not the other pairs a real name with
        // the fallback description, or the reverse.
        switch (id) {
            // The text for id 0 ends with a trailing space, as do the texts for ids 13 and 39.
            // Their length is one more than their visible characters, and code that pads, centres
            // or compares names with equals sees that extra space.
            case 0: return "\u8349\u836f ";
            case 1: return "\u4e39\u836f";
            case 2: return "\u4ed9\u836f";
            case 3: return "\u6cd5\u529b\u788e\u7247";
            case 4: return "\u6cd5\u529b\u5b9d\u77f3";
            case 5: return "\u4ed9\u6c14\u9b42";
            // Second of the three names with a trailing space. itemEffect for the same id has no
            // such space, so the two returned texts differ in that respect.
            case 13: return "\u5149\u8f89\u7ed3\u6676 ";
            case 14: return "\u56de\u9b42\u836f";
            case 25: return "\u5168\u80fd\u836f\u5242";
            case 28: return "\u94c1\u5251";
            case 30: return "\u5fc5\u6740\u5251";
            case 36: return "\u516b\u6b67\u5251";
            case 38: return "\u4e0a\u65b9\u5b9d\u5251";
            // Third and last name with a trailing space, after ids 0 and 13. The other 43 cases
            // and the default return text with no trailing space.
            case 39: return "\u6d41\u661f\u5251 ";
            case 40: return "\u7eb8\u4f1e";
            case 41: return "\u82b1\u795e\u4f1e";
            case 42: return "\u94f6\u86c7\u4e4b\u4f1e";
            case 50: return "\u6df7\u6c8c\u4e4b\u4f1e";
            case 52: return "\u8d24\u8005\u4e4b\u4f1e";
            case 54: return "\u94c1\u722a";
            case 55: return "\u5355\u5203\u722a";
            case 62: return "\u4e00\u95ea";
            case 64: return "\u6b7b\u4ea1\u98de\u722a";
            case 65: return "\u547d\u8fd0\u4e4b\u722a";
            case 77: return "\u5e73\u6c11\u5e03\u8863";
            case 78: return "\u4e1d\u7ef8\u4e4b\u888d";
            case 81: return "\u9752\u94dc\u94e0\u7532";
            case 82: return "\u51b3\u6597\u94e0\u7532";
            case 86: return "\u706b\u9f99\u88c5\u675f";
            case 87: return "\u5251\u5ba2\u88c5\u675f";
            case 100: return "\u6218\u795e\u94e0\u7532";
            case 101: return "\u8d24\u8005\u5916\u5957";
            case 102: return "\u65f6\u7a7a\u5916\u5957";
            case 104: return "\u94c1\u6307\u73af";
            case 105: return "\u94f6\u6307\u73af";
            case 106: return "\u91d1\u6307\u73af";
            case 107: return "\u7ed3\u754c\u6307\u73af";
            case 108: return "\u5e7b\u94f6\u6307\u73af";
            case 109: return "\u5f3a\u653b\u6307\u73af";
            case 113: return "\u6062\u590d\u6307\u73af";
            case 114: return "\u795d\u798f\u6307\u73af";
            case 115: return "\u82f1\u96c4\u6307\u73af";
            case 116: return "\u8d24\u8005\u6307\u73af";
            case 117: return "\u65f6\u7a7a\u6307\u73af";
            case 122: return "\u75be\u98ce\u62a4\u7b26";
            case 127: return "\u4fee\u884c\u6307\u73af";
            // Reached for every id outside the 46 cases above. Because itemEffect returns the same
            // literal for the same ids, a caller asking for both the name and the description of
            // an unknown id gets this text twice.
            default: return "\u672a\u627e\u5230";
        }
    }

    /**
     * Returns the description for an item id using exactly the same 46 case labels as itemName, so
     * name and description stay paired; every other id, including negatives, returns the shared
     * fallback literal. Figures inside these texts, such as 30, 60, +2, +10 or -5, are fixed parts
     * of the literals. SKILL_TOOLTIPS builds its MP numbers from GameData.mpCostOf when the class
     * initialises, but nothing here is computed. A change to an item's real effect elsewhere
     * therefore leaves its description as written.
     */
    public static String itemEffect(short id) {
        // As in itemName, the id is a short, so the caller must cast any larger value and it
        // wraps; an id added to itemName but not here shows the fallback literal as its
        // description. The switch holds no state and reads no field, so calls need no particular
        // order and may come from any thread.
        switch (id) {
            // Descriptions for ids 0, 1, 3, 4, 14 and 113 to 117 contain a literal percent sign
            // after a number. In each, the percent is followed by a non-Latin character, never by
            // n and another percent, so searching these strings for the %n% NEWLINE token finds
            // nothing. Their percent figures are ordinary text.
            case 0:
                return "\u56de\u590d30%\u4f53\u529b";
            case 1:
                return "\u56de\u590d60%\u4f53\u529b";
            case 2:
                return "\u4f53\u529b\u5168\u6062\u590d";
            case 3:
                return "\u56de\u590d30%\u6cd5\u529b";
            case 4:
                return "\u56de\u590d60%\u6cd5\u529b";
            case 5:
                return "\u6cd5\u529b\u5168\u6062\u590d";
            case 13:
                return "\u4f53\u529b,\u6cd5\u529b\u5168\u56de\u590d";
            case 14:
                return "\u89e3\u9664\u6b7b\u4ea1\u72b6\u6001,\u56de\u590d50%\u4f53\u529b,50%\u6cd5\u529b";
            case 25:
                // The longest description in this switch. It holds the figures 50, 10, 3 and 1 as
                // fixed text, separates its clauses with ASCII commas and contains no NEWLINE
                // token. Any line breaking for display therefore has to be applied to this one
                // long string from outside.
                return "\u4f53\u529b\u589e\u52a050\u70b9,\u6cd5\u529b\u589e\u52a010\u70b9,\u653b\u51fb\u529b,\u6cd5\u672f\u529b,\u7269\u7406\u9632\u5fa1\u529b,\u6cd5\u672f\u9632\u5fa1\u529b\u5404\u589e\u52a03\u70b9,\u884c\u52a8\u529b\u589e\u52a01\u70b9";
            case 28:
                // The texts for ids 28, 30, 39, 41, 55, 62 and 65 all end with an ASCII space
                // followed by the same four characters. Those four characters also appear in the
                // first row of SKILL_TOOLTIPS after each MP figure. The tail is written out inside
                // each literal rather than shared through a constant, so rewording it means
                // editing all seven cases and that row separately.
                return "\u94c1\u77ff\u77f3\u505a\u7684\u5251 \u6253\u9000\u6548\u679c";
            case 30:
                return "\u62e5\u6709\u5fc5\u6740\u80fd\u529b\u7684\u5251 \u6253\u9000\u6548\u679c";
            case 36:
                return "\u62e5\u6709\u516b\u4e2a\u5206\u5c94\u7684\u5947\u602a\u7684\u5251";
            case 38:
                return "\u636e\u8bf4\u4f69\u5e26\u6b64\u5251\u62e5\u6709\u65e0\u4e0a\u7684\u6743\u5229";
            case 39:
                return "\u6d41\u661f\u9668\u843d\u4e4b\u5730,\u7247\u8349\u4e0d\u751f,\u60df\u72ec\u4e00\u628a\u5251\u5c79\u7acb\u5176\u4e2d \u6253\u9000\u6548\u679c";
            case 40:
                return "\u5ba3\u7eb8\u505a\u7684\u4f1e";
            case 41:
                return "\u4f20\u8bf4\u6b64\u4f1e\u4e00\u5c55\u5f00\u5c31\u80fd\u8ba9\u56db\u5468\u5145\u6ee1\u82b1\u9999 \u6253\u9000\u6548\u679c";
            case 42:
                return "\u94f6\u8272\u7684\u4f1e\u9762,\u4e0a\u9762\u6709\u76d8\u86c7\u7684\u82b1\u7eb9";
            case 50:
                return "\u4e3a\u4e16\u754c\u5e26\u6765\u6df7\u6c8c\u7684\u4f1e";
            case 52:
                return "\u53e4\u4ee3\u8d24\u8005\u6240\u6301\u6709\u7684\u4f1e";
            case 54:
                return "\u666e\u901a\u7684\u91d1\u5c5e\u722a,\u5a01\u529b\u7a0d\u6709\u63d0\u5347";
            case 55:
                return "\u5355\u7247\u5200\u5203\u505a\u7684\u722a,\u867d\u7136\u4e0d\u600e\u4e48\u575a\u786c,\u4f46\u6781\u5176\u950b\u5229 \u6253\u9000\u6548\u679c";
            case 62:
                return "\u8ff7\u4e00\u6837\u7684\u722a,\u8be1\u5f02\u7684\u5916\u578b\u4e0b\u4e5f\u9690\u85cf\u7740\u5de8\u5927\u7684\u7834\u574f\u529b \u6253\u9000\u6548\u679c";
            case 64:
                return "\u6b64\u722a\u4e00\u51fa,\u5bf9\u624b\u5fc5\u6b7b\u65e0\u7591";
            case 65:
                return "\u4e16\u4e0a\u6700\u9003\u4e0d\u5f00\u7684\u662f\u547d\u8fd0 \u6253\u9000\u6548\u679c";
            case 77:
                return "\u5e73\u6c11\u767e\u59d3\u7a7f\u7684\u8863\u670d";
            case 78:
                return "\u7528\u4e1d\u7ef8\u5236\u6210\u7684\u8863\u670d\u5f88\u67d4\u6ed1";
            case 81:
                return "\u94dc\u5236\u7684\u94e0\u7532";
            case 82:
                return "\u4e3a\u51b3\u6597\u58eb\u4eec\u51c6\u5907\u7684\u94e0\u7532";
            case 86:
                return "\u53d7\u5230\u706b\u9f99\u52a0\u62a4\u7684\u8863\u670d";
            case 87:
                return "\u5251\u5ba2\u4f7f\u7528\u7684\u88c5\u675f,\u975e\u5e38\u8f7b\u76c8";
            case 100:
                return "\u6218\u795e\u7684\u94e0\u7532,\u62e5\u6709\u65e0\u5c1a\u7684\u8363\u8a89";
            case 101:
                return "\u53e4\u4ee3\u8d24\u8005\u6240\u7a7f\u7740\u7684\u5916\u5957";
            case 102:
                return "\u62e5\u6709\u65f6\u7a7a\u4e4b\u529b\u7684\u5916\u5957";
            case 104:
                // Ids 104 to 106 return a label plus a signed figure: +2, +3 and +5. The label is
                // the same text as STAT_NAMES[4] and the label for 107 matches STAT_NAMES[5], but
                // both are written out here rather than read from that array. Renaming a stat in
                // STAT_NAMES leaves these descriptions unchanged.
                return "\u7269\u7406\u9632\u5fa1\u529b+2";
            case 105:
                return "\u7269\u7406\u9632\u5fa1\u529b+3";
            case 106:
                return "\u7269\u7406\u9632\u5fa1\u529b+5";
            case 107:
                return "\u6cd5\u672f\u9632\u5fa1\u529b+10";
            case 108:
                // Joins the STAT_NAMES[4] label and the STAT_NAMES[5] label, each followed by +8,
                // with an ASCII comma between them.
                return "\u7269\u7406\u9632\u5fa1\u529b+8,\u6cd5\u672f\u9632\u5fa1\u529b+8";
            case 109:
                return "\u7269\u7406\u653b\u51fb\u529b+10";
            case 113:
                // Ids 113 to 117 share the same leading characters and differ in their percentage
                // figures: 5, 5, 8 and 8, then 10 twice for 117, and in the characters after each
                // figure. Because every entry is a whole literal, changing a rate means editing
                // the text of that case.
                return "\u6bcf\u56de\u5408\u56de\u590d5%\u7684\u4f53\u529b\u503c";
            case 114:
                return "\u6bcf\u56de\u5408\u56de\u590d5%\u7684\u6cd5\u529b\u503c";
            case 115:
                return "\u6bcf\u56de\u5408\u56de\u590d8%\u7684\u4f53\u529b\u503c";
            case 116:
                return "\u6bcf\u56de\u5408\u56de\u590d8%\u7684\u6cd5\u529b\u503c";
            case 117:
                return "\u6bcf\u56de\u5408\u56de\u590d10%\u7684\u4f53\u529b\u503c\u548c10%\u7684\u6cd5\u529b\u503c";
            case 122:
                // The label before +10 matches STAT_NAMES[6] character for character. As with ids
                // 104 to 107, it is copied into the literal rather than taken from the array.
                return "\u884c\u52a8\u529b+10";
            case 127:
                // The only description here with a negative figure. Fullwidth commas, the
                // character held by COMMA, separate its first four labels, and an ASCII comma
                // follows the -5, so splitting on one comma character alone does not give all of
                // its parts.
                return "\u7269\u7406\u653b\u51fb\u529b\uff0c\u6cd5\u672f\u653b\u51fb\u529b\uff0c\u7269\u7406\u9632\u5fa1\u529b\uff0c\u6cd5\u672f\u9632\u5fa1\u529b-5,\u51cf\u4f4e\u80fd\u529b\u7684\u540c\u65f6\u63d0\u9ad8\u7ecf\u9a8c\u503c\u7684\u83b7\u53d6";
            default:
                return "\u672a\u627e\u5230";
        }
    }

    /**
     * Returns a location name for ids 0 to 23, a contiguous range that mirrors the indices of
     * LOCATION_NAMES. Ids outside it, negatives included, return the shared fallback literal
     * instead of throwing; indexing LOCATION_NAMES with such a value throws
     * ArrayIndexOutOfBoundsException. The two sources agree for ids 2 to 23 but not for 0 and 1,
     * so which one a caller uses changes the text shown for those two. LOCATION_NAMES is not final
     * and can be replaced at run time, which has no effect on this method.
     */
    public static String locationName(int id) {
        // Takes an int, unlike itemName and itemEffect, so no cast is needed. For example,
        // locationName(17) returns the same text as LOCATION_NAMES[17], while locationName(24) or
        // locationName(-1) goes to default.
        switch (id) {
            case 0:
                // Returns non-empty text with a trailing space, whereas LOCATION_NAMES[0] is
                // empty. An equals check between the two sources fails for id 0.
                return "\u4e0d\u7528\u7684 ";
            case 1:
                // Has one character more than LOCATION_NAMES[1], inserted in the middle, so the
                // two are not equal. Every later case through 23 matches its array entry character
                // for character.
                return "\u5b8b\u6c5f\u7684\u5bb6";
            case 2:
                return "\u5b8b\u6c5f\u95e8\u53e3";
            case 3:
                return "\u6881\u5c71";
            case 4:
                return "\u5e0c\u671b\u4e4b\u6751";
            case 5:
                return "\u51b0\u6676\u6d1e\u7a9f\u4e00";
            case 6:
                return "\u51b0\u6676\u6d1e\u7a9f\u4e8c";
            case 7:
                return "\u51b0\u6676\u6d1e\u7a9f\u4e09";
            case 8:
                return "\u5e0c\u671b\u5e73\u539f\u4e00";
            case 9:
                return "\u5e0c\u671b\u5e73\u539f\u4e8c";
            case 10:
                return "\u51e4\u6816\u6751";
            case 11:
                return "\u9057\u8ff9\u6d1e\u7a9f\u4e00";
            case 12:
                return "\u9057\u8ff9\u6d1e\u7a9f\u4e8c";
            case 13:
                return "\u9057\u8ff9\u6d1e\u7a9f\u4e09";
            case 14:
                return "\u6b66\u9633\u5188\u4e00";
            case 15:
                return "\u6b66\u9633\u5188\u4e8c";
            case 16:
                return "\u6b66\u9633\u5188\u4e09";
            case 17:
                return "\u9690\u671b\u5e73\u539f";
            case 18:
                return "\u897f\u95e8\u5e86\u7684\u4f4f\u6240";
            case 19:
                return "\u72e9\u730e\u5e73\u539f\u4e00";
            case 20:
                return "\u72e9\u730e\u5e73\u539f\u4e8c";
            case 21:
                return "\u9ad8\u4fc5\u7684\u57ce\u5821\u4e00";
            case 22:
                return "\u9ad8\u4fc5\u7684\u57ce\u5821\u4e8c";
            case 23:
                return "\u9ad8\u4fc5\u7684\u57ce\u5821\u4e09";
            default:
                // Covers every id above 23 or below 0. It is the same literal itemName and
                // itemEffect return for unknown item ids, so a caller cannot tell from the text
                // alone which lookup missed.
                return "\u672a\u627e\u5230";
        }
    }

    /**
     * Returns the dialogue and narration lines of one story id as a newly built array. Each call
     * constructs a fresh copy, so a caller may change or keep the result without affecting later
     * calls. Only ids 1, 2, 3, 4, 7, 10, 13, 16, 17, 18 and 23 have text, and every other id, 0
     * and negatives included, gets null. In every returned array index 0 is an empty entry, so the
     * first real line of a scene is at index 1 and the last at length - 1.
     */
    public static String[] storyLines(int storyId) {
        // Array lengths differ by id: 27 for 1, 24 for 2, 30 for 3, 24 for 4, 6 for 7, 53 for 10,
        // 7 for 13, 6 for 16, 2 for 17, 53 for 18 and 8 for 23. A line index is only valid below
        // the length of its own scene. For example, index 30 exists for ids 10 and 18 but throws
        // for id 3, whose highest index is 29.
        switch (storyId) {
            // Twenty-seven entries, indices 0 to 26. Index 1 begins with an ASCII space before its
            // text. Entries 19 and 20 share one source line, as do 24 and 25, so counting source
            // lines under-counts entries; count the commas instead when finding an index.
            case 1:
                return new String[] {
                        "",
                        " \u5317\u5b8b\u672b\u5e74\uff0c\u7687\u4e0a\u660f\u5eb8\uff0c\u5978\u81e3\u9ad8\u4fc5\u7978\u56fd\u6b83\u6c11\uff0c\u628a\u6301\u671d\u653f\uff0c\u8feb\u5bb3\u5fe0\u826f\uff0c\u6c11\u4e0d\u804a\u751f\u3002\u6070\u9022\u957f\u8679\u8d2f\u7a7f\u7d2b\u5fae\u661f\u7684\u90a3\u591c\uff0c\u4e2d\u571f\u53d1\u751f\u4e86\u4e00\u573a\u8d85\u7ea7\u5927\u5730\u9707\u3002 \u8fd9\u573a\u5730\u9707\u4e0d\u4ec5\u6bc1\u4e86\u8bb8\u591a\u65e0\u8f9c\u4eba\u6c11\u7684\u5bb6\u56ed\u548c\u751f\u547d\uff0c\u5e76\u4e14\u707e\u5384\u4e4b\u540e\u5929\u4e0b\u9b54\u7269\u56db\u8d77\u3002 \u65f6\u5c71\u4e1c\u6709\u4e00\u6c5f\u6e56\u4eba\u79f0\u53ca\u65f6\u96e8\u5b8b\u6c5f\uff0c\u4e3a\u4eba\u4ed7\u4e49\uff0c\u7cbe\u901a\u9053\u672f\uff0c\u5c45\u4e8e\u6881\u5c71\u4e4b\u4e0a\u3002\u8fd9\u4e00\u65e5\uff0c\u5b8b\u6c5f\u6b63\u5728\u5c71\u4e0a\u6563\u6b65\uff0c\u5374\u610f\u5916\u53d1\u73b0\u4e00\u4e2a\u4f24\u52bf\u4e25\u91cd\u7684\u5c11\u5e74\u2026\u2026",
                        "\uff08\u5934\u597d\u75db\u2026\u2026\u6211\u5728\u54ea\uff1f\uff09",
                        "\u4f60\u7ec8\u4e8e\u9192\u4e86\u3002",
                        "\u8fd9\u91cc\u662f\u54ea\u91cc\uff1f\u8bf7\u95ee\u59d1\u5a18\u662f\uff1f",
                        "\u6211\u53eb\u67f3\u6708\u3002\u8fd9\u91cc\u662f\u6881\u5c71\u3002\u4f60\u5462\uff1f\u600e\u4e48\u4f1a\u53d7\u4f24\u660f\u5012\u5728\u5c71\u4e0a\uff1f",
                        "\u6211\u53eb\u59ec\u4e91\u3002\u6211\u2026\u2026\uff08\u4e0d\u597d\u2026\u2026\u7239\u4ed6\uff0c\u6211\u8981\u53bb\u6740\u4e86\u90a3\u4e2a\u5996\u602a\u3002\uff09",
                        "\u5c0f\u5144\u5f1f\u4f60\u7684\u4f24\u8fd8\u672a\u75ca\u6108\uff0c\u4e0d\u8981\u4e71\u8dd1\u3002",
                        "\u4f60\u662f\uff1f\uff01",
                        "\u5728\u4e0b\u5b8b\u6c5f\u3002\u770b\u6765\u4f60\u662f\u53d7\u4e86\u60ca\u5413\u3002\u53d1\u751f\u4e86\u4ec0\u4e48\u4e8b\uff1f",
                        "\u6211\u5728\u7684\u6751\u5b50\u88ab\u5927\u7fa4\u7684\u9b54\u7269\u88ad\u51fb\u3002\u4e0d\u884c\uff0c\u6211\u5f97\u5feb\u56de\u53bb\u2026\u2026",
                        "\u522b\u52a8\u3002\u4f60\u7684\u4f24\u53e3\u624d\u597d\u4e00\u70b9\u3002\u6211\u660e\u767d\u4f60\u7684\u5fc3\u60c5\uff0c\u4e0d\u8fc7\u4f60\u5df2\u7ecf\u660f\u8ff7\u4e86\u4e24\u5929\uff0c\u8fd9\u4e2a\u6837\u5b50\u56de\u53bb\u6050\u6015\u4e5f\u4e8e\u4e8b\u65e0\u8865\uff0c\u53ea\u80fd\u662f\u9001\u6b7b\u3002",
                        "\u6211\u2026\u2026\uff08\u53ef\u6076\u2026\u2026\u5168\u8eab\u65e0\u529b\u3002\uff09",
                        "\u597d\u4e86\uff0c\u6682\u65f6\u5b89\u5fc3\u5728\u6211\u8fd9\u597d\u751f\u8c03\u517b\u5427\u3002\u7b49\u4f24\u597d\u4e86\u518d\u505a\u51b3\u5b9a\u4e0d\u8fdf\u3002",
                        "\u5c31\u8fd9\u6837\u5728\u67f3\u6708\u548c\u5b8b\u6c5f\u7684\u7cbe\u5fc3\u7167\u6599\u4e0b\uff0c\u59ec\u4e91\u6e10\u6e10\u5730\u6062\u590d\u4e86\u5065\u5eb7\u3002\u6570\u65e5\u540e\u2026\u2026",
                        "\u5b8b\u5927\u54e5\uff0c\u6751\u91cc\u4eba\u5f85\u6211\u6069\u91cd\u5982\u5c71\uff0c\u6211\u4e0d\u80fd\u518d\u7559\u5728\u8fd9\u91cc\u4e86\uff0c\u6211\u8981\u56de\u6751\u5b50\u53bb\u770b\u770b\u3002",
                        "\u51b3\u5b9a\u4e86\u5417\uff1f\u4e5f\u597d\u3002\u53ea\u4e0d\u8fc7\u51e4\u6816\u6751\u79bb\u8fd9\u91cc\u8def\u9014\u9065\u8fdc\uff0c\u82e5\u53bb\u9700\u505a\u597d\u4e07\u5168\u51c6\u5907\u3002",
                        "\u6211\u8981\u548c\u4e91\u54e5\u54e5\u4e00\u8d77\u53bb\u3002",
                        "\u73b0\u5728\u5c71\u4e0b\u7684\u4e16\u754c\uff0c\u4e00\u5b9a\u6bd4\u6881\u5c71\u4e0a\u5371\u9669\u7684\u591a\u3002\u5c0f\u6708\u4e5f\u53bb\u7684\u8bdd\u6211\u62c5\u5fc3\u2026\u2026",
                        "\u6ca1\u4e8b\uff0c\u4e0d\u8fd8\u6709\u6211\u561b\u3002", "\u5b8b\u5927\u54e5\uff1f",
                        "\u597d\u8036\uff01\u4e09\u4e2a\u4eba\u4e00\u8d77\u4e0b\u5c71\u3002",
                        "\u6211\u65e9\u6709\u4e0b\u5c71\u4e4b\u610f\uff0c\u53ea\u662f\u5fcc\u60ee\u5c0f\u6708\u7684\u5b89\u5371\u3002\u73b0\u5728\u8fd9\u5c71\u4e0a\u4e5f\u4e0d\u5b89\u5168\u4e86\uff0c\u5728\u6b64\u7edd\u975e\u957f\u8fdc\u4e4b\u8ba1\u3002\u6211\u4eec\u4e09\u4eba\u4e00\u540c\u4e0b\u5c71\uff0c\u8def\u4e0a\u4e5f\u597d\u6709\u4e2a\u7167\u5e94\u3002\u9664\u4e86\u966a\u4f60\u56de\u6751\u5b50\u770b\u770b\uff0c\u6211\u4e5f\u60f3\u8981\u627e\u51fa\u9b54\u7269\u4f5c\u4e71\u7684\u6839\u6e90\u3002",
                        "\u592a\u597d\u4e86\uff0c\u8d76\u5feb\u6536\u62fe\u4e00\u4e0b\uff0c\u4e0b\u5c71\u54af\u3002",
                        "\u5c0f\u6708\u771f\u662f\u4e2a\u6025\u6027\u5b50\u3002", "\u563b\u563b\uff01",
                        "\u5c31\u8fd9\u6837\u4e8b\u60c5\u7531\u5982\u6fc0\u6d6a\u4e00\u822c\u5feb\u901f\u5730\u5411\u524d\u63a8\u884c\uff0c\u7136\u800c\u751f\u6d3b\u7684\u5947\u5999\u5c31\u5728\u4e8e\u4f60\u6c38\u8fdc\u4e5f\u4e0d\u77e5\u9053\u4e0b\u4e00\u79d2\u4f1a\u53d1\u751f\u4ec0\u4e48\u3002"
                };
            // Twenty-four entries, indices 0 to 23. Index 1 embeds the markers %c0% and %c% inside
            // its text, and String.length counts their characters like any other. Entries 6, 7 and
            // 8 sit on one source line.
            case 2:
                return new String[] {
                        "",
                        "\u5c71\u811a\u4e0b\u6709\u4e2a%c0%\u5e0c\u671b\u4e4b\u6751%c%\uff0c\u6211\u4eec\u5230\u90a3\u91cc\u6b63\u597d\u53ef\u4ee5\u6b47\u606f\u4e00\u4e0b\u3002\u51fa\u53d1\u5427\u3002",
                        "\u521a\u624d\u597d\u5371\u9669\u3002",
                        "\u5e78\u597d\u6211\u6765\u7684\u53ca\u65f6\u2026\u2026\u4f60\u4eec\u90fd\u6ca1\u4e8b\u3002",
                        "\u591a\u8c22\u5144\u53f0\u76f8\u6551\uff0c\u6562\u95ee\u9601\u4e0b\u662f\uff1f",
                        "\u5fd8\u4e86\u81ea\u6211\u4ecb\u7ecd\uff0c\u6211\u53eb\u6b66\u677e\u3002\u6c6a\u957f\u8001\u62c5\u5fc3\u5404\u4f4d\u5b89\u5371\uff0c\u8ba9\u6211\u8d76\u6765\u52a9\u5927\u5bb6\u4e00\u81c2\u4e4b\u529b\uff0c\u8fd8\u597d\u6211\u6ca1\u6709\u6765\u665a\u3002",
                        "\u2026\u2026", "\u5b8b\u6c5f\u7a81\u7136\u660f\u4e86\u8fc7\u53bb\u3002", "\u5b8b\u6c5f\uff1f\uff01",
                        "\u4f17\u4eba\u628a\u5b8b\u6c5f\u5b89\u7f6e\u5230\u4e86\u6881\u5c71\u5bb6\u4e2d\uff0c\u5e76\u8bf7\u4e86\u5927\u592b\u7ed9\u4ed6\u770b\u75c5\u3002",
                        "\u5b8b\u6c5f\u7684\u8eab\u5fc3\u770b\u6765\u5df2\u662f\u5177\u75b2\uff0c\u518d\u52a0\u4e0a\u53d7\u4e86\u4f24\uff0c\u9700\u8981\u597d\u597d\u4f11\u517b\u3002",
                        "\u53ef\u662f\u86a9\u5c24\u7684\u529b\u91cf\u6b63\u5728\u6e10\u6e10\u6062\u590d\uff0c\u65f6\u65e5\u4e0d\u591a\u4e86\u3002\u4e0d\u8d81\u73b0\u5728\u6253\u5012\u4ed6\u6050\u6015\u2026\u2026",
                        "\u4e91\u54e5\u54e5\u8bf4\u7684\u6ca1\u9519\u3002\u53ef\u662f\u5b8b\u6c5f\u4ed6\u2026\u2026",
                        "\u6211\u6b64\u6765\u5c31\u662f\u5e2e\u52a9\u4f60\u4eec\u7684\uff0c\u5c31\u8ba9\u5b8b\u6c5f\u5728\u6b64\u597d\u751f\u4f11\u517b\u3002\u4e8b\u4e0d\u5b9c\u8fdf\uff0c\u6211\u4eec\u9a6c\u4e0a\u51fa\u53d1\u53bb\u897f\u95e8\u5e86\u57ce\u5821\u3002",
                        "\u597d\uff0c\u5e26\u4e0a\u5b8b\u5927\u54e5\u7684\u4efd\u4e00\u5b9a\u8981\u6d88\u706d\u86a9\u5c24\u3002",
                        "\u81ea\u86a9\u5c24\u4f0f\u8bdb\uff0c\u5929\u4e0b\u5404\u5730\u5b9b\u5982\u60ca\u5f13\u4e4b\u9e1f\uff0c\u5404\u7acb\u95e8\u6d3e\uff0c\u5404\u62e5\u795e\u7075\uff0c\u4ee5\u527f\u706d\u6b8b\u4f59\u9b54\u4f17\u4e3a\u540d\uff0c\u6697\u4e2d\u79ef\u84c4\u5b9e\u529b\u4e3a\u5b9e\uff0c\u5404\u81ea\u72ec\u9738\u4e00\u65b9\uff0c\u767e\u59d3\u4e0d\u582a\u5176\u6270\u3002\u671d\u5ef7\u4e0a\u5978\u81e3\u4f9d\u65e7\u5f53\u9053\uff0c\u7687\u4e0a\u660f\u5eb8\u65e0\u80fd\uff0c\u65e0\u6cd5\u638c\u63a7\u5c40\u52bf\u3002\u6211\u60f3\u9080\u8bf7\u5929\u4e0b\u8c6a\u6770\u5728\u6b64\u6881\u5c71\u5171\u8944\u5927\u4e49\uff0c\u6551\u4e07\u6c11\u4e8e\u6c34\u706b\u4e4b\u4e2d\u3002",
                        "\u5b8b\u5927\u54e5\uff0c\u59ec\u4e91\u4e0d\u559c\u6b22\u6253\u6253\u6740\u6740\u7684\u65e5\u5b50\uff0c\u7239\u4e34\u6b7b\u524d\u4ea4\u4ee3\u8fc7\u6211\uff0c\u8981\u627e\u56de\u4ece\u5c0f\u5931\u6563\u591a\u5e74\u7684\u59b9\u59b9\u3002\u59ec\u4e91\u60f3\u8981\u4e0b\u5c71\u4e91\u6e38\u56db\u65b9\u53bb\u3002",
                        "\u4e5f\u597d\uff0c\u5e74\u8f7b\u4eba\u5e94\u8be5\u51fa\u53bb\u95ef\u95ef\uff0c\u591a\u89c1\u4e16\u9762\u3002\u53ea\u4e0d\u8fc7\u4f60\u6c5f\u6e56\u7ecf\u9a8c\u5c1a\u6d45\uff0c\u8fd8\u662f\u4e0d\u592a\u8ba9\u4eba\u653e\u5fc3\uff0c\u6709\u4ec0\u4e48\u4e0d\u987a\u7684\u5c3d\u7ba1\u56de\u6765\u627e\u6211\u3002",
                        "\u5927\u54e5\u653e\u5fc3\uff0c\u59ec\u4e91\u81ea\u6709\u5206\u5bf8\u3002",
                        "\u6211\u4e5f\u8981\u548c\u4e91\u54e5\u54e5\u4e00\u8d77\u53bb\u3002",
                        "\u5475\u5475\uff0c\u5973\u5927\u4e0d\u4e2d\u7559\u554a\u3002\u4e5f\u7f62\uff0c\u4f60\u957f\u5927\u4e86\uff0c\u5c71\u4e0b\u7684\u4e16\u754c\u4e0d\u540c\u5c71\u4e0a\uff0c\u8ddf\u7740\u4f60\u4e91\u54e5\u54e5\u4e00\u5b9a\u8981\u5c0f\u5fc3\u3002",
                        "\u90a3\u4e48\u5b8b\u5927\u54e5\uff0c\u544a\u8f9e\u4e86\u3002\u540e\u4f1a\u6709\u671f\u3002",
                        "\u4e91\u54e5\u54e5\uff0c\u7b49\u7b49\u6211\u3002",
                        "\u81ea\u6b64\uff0c\u59ec\u4e91\u548c\u67f3\u6708\u4e00\u540c\u4e91\u6e38\u5929\u4e0b\uff0c\u5728\u6c5f\u6e56\u9500\u58f0\u533f\u8ff9\u3002\u800c\u591a\u5e74\u540e\u5b8b\u6c5f\u5728\u6881\u5c71\u53ec\u96c6\u4e86108\u5c06\uff0c\u505a\u4e86\u4e49\u519b\u9996\u9886\u3002"
                };
            // Thirty entries, indices 0 to 29. Several source lines hold two entries each: 3 and
            // 4, 9 and 10, 16 and 17, 18 and 19, and 25 and 26. Those pairs are where an index
            // counted by lines goes wrong.
            case 3:
                return new String[] {
                        "",
                        "\u5e0c\u671b\u4e4b\u6751\u5c31\u5728\u524d\u9762\u4e0d\u8fdc\u4e86\u3002",
                        "\u5bf9\u4e86\uff0c\u6211\u4e00\u76f4\u5947\u602a\u5b8b\u5927\u54e5\u548c\u5c0f\u6708\u662f\u4ec0\u4e48\u5173\u7cfb\uff1f",
                        "\u6211\u662f\u5b8b\u6c5f\u7684\u4e49\u5973\u3002", "\u4e49\u5973\uff1f",
                        "\u5c0f\u6708\u4e5f\u662f\u6211\u5728\u5c71\u4e0a\u7ec3\u529f\u65f6\u6361\u5230\u7684\uff0c\u90a3\u65f6\u5979\u8fd8\u5f88\u5c0f\u3002",
                        "\u6211\u4e0d\u8bb0\u5f97\u4e86\u3002",
                        "\u539f\u6765\u662f\u8fd9\u6837\uff0c\u5c0f\u6708\u548c\u6211\u4e00\u6837\u4e5f\u4e0d\u77e5\u9053\u4eb2\u751f\u7236\u6bcd\u662f\u8c01\uff0c\u6709\u627e\u8fc7\u4ed6\u4eec\u4e48\uff1f",
                        "\u5929\u4e0b\u4e4b\u5927\uff0c\u96be\u5982\u5927\u6d77\u635e\u9488\u3002\u6211\u5728\u5c71\u4e0a\u53d1\u73b0\u5c0f\u6708\u7684\u65f6\u5019\uff0c\u5979\u88ab\u653e\u5728\u4e00\u4e2a\u7bee\u5b50\u91cc\uff0c\u53ef\u60dc\u91cc\u9762\u4ec0\u4e48\u4e5f\u6ca1\u6709\uff0c\u65e0\u4ece\u627e\u8d77\u3002\u600e\u4e48\u6837\uff0c\u59ec\u4e91\uff0c\u8981\u4e0d\u8981\u4e5f\u505a\u6211\u7684\u4e49\u5b50\uff1f",
                        "\u8fd8\u662f\u7b97\u4e86\u3002", "\u563b\u563b\uff0c\u660e\u667a\u7684\u9009\u62e9\u3002",
                        "\u2026\u2026\u597d\u5427\u3002",
                        "\uff08\u611f\u89c9\u5230\u4e86\u719f\u6089\u7684\u6c14\u606f\uff0c\u53ea\u662f\u4eba\u7c7b\u3002\u770b\u6765\u662f\u9519\u89c9\u3002\u7b49\u7b49\uff0c\u8fd9\u5973\u5b69\uff1f\uff09",
                        "\u8fd9\u2026\u8fd9\u662f\uff1f\u611f\u5230\u4e00\u80a1\u597d\u5f3a\u7684\u529b\u91cf\u3002",
                        "\u2026\u2026\u6211\u4e5f\u611f\u89c9\u5230\u4e86\u3002",
                        "\u8fd9\u79cd\u538b\u8feb\u7684\u611f\u89c9\uff0c\u4ece\u6765\u6ca1\u6709\u8fc7\u3002",
                        "\u4e91\u54e5\u54e5\u6ca1\u4e8b\u5427\uff1f", "\u5148\u4e0b\u624b\u4e3a\u5f3a\uff01",
                        "\u2026\u2026\u5c0f\u5fc3\uff01", "\u5c45\u7136\u65e0\u6548\uff1f\uff01",
                        "\u8fd9\u662f\uff1f\uff01\u6211\u7684\u529b\u91cf\u2026\u2026\u4ece\u8eab\u4f53\u91cc\u6e10\u6e10\u6d88\u5931\u4e86\u3002\u8eab\u4f53\u4e0d\u80fd\u52a8\u5f39\u3002",
                        "\u4f4f\u624b\uff01\uff01",
                        "\uff08\u53ef\u6076\uff0c\u5b64\u4e0d\u80fd\u4ee5\u5143\u795e\u7684\u5f62\u6001\u5728\u4eba\u754c\u592a\u4e45\uff0c\u6682\u4e14\u5148\u56de\u53bb\u3002\uff09",
                        "\u522b\u8d70\uff01\u628a\u6211\u7684\u529b\u91cf\u8fd8\u7ed9\u6211\uff01",
                        "\u5b8b\u6c5f\u7a81\u7136\u660f\u4e86\u8fc7\u53bb\uff0c\u5931\u53bb\u4e86\u610f\u8bc6\u3002",
                        "\u5b8b\u6c5f\uff01\uff1f", "\u5b8b\u5927\u54e5\uff01\uff1f",
                        "\u4ed6\u660f\u8fc7\u53bb\u4e86\uff0c\u4e91\u54e5\u54e5\uff0c\u6211\u4eec\u8be5\u600e\u4e48\u529e\u2026\u2026",
                        "\u4e8b\u4e0d\u5b9c\u8fdf\u3002\u6211\u4eec\u8d76\u5feb\u628a\u4ed6\u5e26\u53bb\u5e0c\u671b\u4e4b\u6751\u627e\u5927\u592b\u533b\u6cbb\u3002",
                        "\u59ec\u4e91\u548c\u67f3\u6708\u5e26\u7740\u660f\u8ff7\u4e0d\u9192\u7684\u5b8b\u6c5f\u6765\u5230\u4e86\u5e0c\u671b\u4e4b\u6751\uff0c\u5f97\u5230\u4e86\u62e5\u6709\u4e00\u526f\u4fa0\u4e49\u5fc3\u80a0\u7684\u6797\u51b2\u76f8\u52a9\u3002\u4e09\u5929\u540e\u2026\u2026"
                };
            // Twenty-four entries, indices 0 to 23. Index 7 is empty as well as index 0, so an
            // empty entry does not mark the start or end of this scene inside the array; only the
            // length does. Indices 17 to 19 are the same literals as indices 27 to 29 of case 10,
            // so rewording them means editing both cases.
            case 4:
                return new String[] {
                        "",
                        "\u5b8b\u5927\u54e5\u8fd8\u6ca1\u9192\uff0c\u8fd9\u5df2\u7ecf\u662f\u7b2c\u4e09\u5929\u4e86\u3002",
                        "\u6700\u8fd1\u6751\u5b50\u56db\u5468\u9b54\u7269\u56db\u8d77\uff0c\u5f88\u591a\u4eba\u90fd\u5f97\u4e86\u8fd9\u79cd\u602a\u75c5\u3002\u5927\u592b\u8bf4\u4ed6\u8eab\u4f53\u548c\u5fc3\u667a\u7686\u6781\u5ea6\u865a\u5f31\uff0c\u80fd\u4e0d\u80fd\u6062\u590d\u5c31\u8981\u770b\u4ed6\u81ea\u5df1\u7684\u610f\u5fd7\u4e86\u3002",
                        "\u96be\u9053\u6ca1\u6709\u529e\u6cd5\u4e86\u5417?",
                        "\u5357\u8fb9\u7684\u6d1e\u7a9f\u6df1\u5904\u6709\u4e00\u79cd\u540d\u53eb\u51b0\u4e4b\u82b1\u7684\u795e\u5947\u690d\u7269\u80fd\u591f\u5524\u9192\u4eba\u7684\u5fc3\u667a\uff0c\u4f46\u6709\u5343\u5e74\u86c7\u7cbe\u9547\u5b88\uff0c\u51ed\u6211\u4e00\u4eba\u4e4b\u529b\u65e0\u6cd5\u53d6\u5f97\u3002",
                        "\u592a\u597d\u4e86\uff0c\u6211\u8fd9\u5c31\u53bb\u5bfb\u627e\u3002",
                        "\u8bf7\u4e00\u5b9a\u8981\u5c0f\u5fc3\u90a3\u53ea\u5996\u602a\u3002", "",
                        "\u8fd9\u91cc\u662f\u54ea\uff1f", "\u4f60\u7ec8\u4e8e\u9192\u4e86\uff01",
                        "\u6b22\u8fce\u56de\u6765\uff01\u5b8b\u6c5f\u3002",
                        "\u770b\u6765\u5df2\u7ecf\u6ca1\u4e8b\u4e86\u3002\u5404\u4f4d\u53ef\u4ee5\u5728\u8fd9\u7a0d\u4f5c\u6b47\u606f\u518d\u4e0a\u8def\u3002",
                        "\u771f\u4e0d\u77e5\u9053\u600e\u4e48\u611f\u6fc0\u4f60\u3002",
                        "\u4eba\u751f\u5728\u4e16\uff0c\u56f0\u96be\u4e4b\u65f6\u5c31\u5e94\u8be5\u4e92\u76f8\u5e2e\u52a9\u3002",
                        "\u8bf4\u5f97\u597d\uff0c\u591a\u8c22\u597d\u6c49\u76f8\u52a9\u3002\u4f46\u4e0d\u77e5\u7531\u6b64\u5904\u51fa\u53d1\uff0c\u6211\u4eec\u600e\u4e48\u624d\u80fd\u5230\u51e4\u6816\u6751\u53bb\uff1f",
                        "\u5404\u4f4d\u5f80\u897f\u7a7f\u8fc7\u5e73\u539f\u540e\u4fbf\u53ef\u5230\u51e4\u6816\u6751\u4e86\u3002\u5728\u4e0b\u8fd8\u6709\u8981\u662f\uff0c\u4e0d\u80fd\u966a\u5404\u4f4d\u4e00\u8d77\u53bb\u4e86\u3002\u795d\u4f60\u4eec\u4e00\u8def\u987a\u98ce\u3002",
                        "\u521a\u8fdb\u5165\u5e0c\u671b\u4e4b\u6751\uff0c\u5b8b\u6c5f\u7a81\u7136\u50cf\u4e2d\u4e86\u9b54\u4e00\u6837\u660f\u5012\u5728\u5730\uff0c\u4e0d\u7701\u4eba\u4e8b\u3002\u59ec\u4e91\u548c\u67f3\u6708\u4e0d\u77e5\u6240\u63aa\uff0c\u5e78\u597d\u5f97\u5230\u4e86\u62e5\u6709\u4e00\u526f\u4fa0\u4e49\u5fc3\u80a0\u7684\u6797\u51b2\u76f8\u52a9\u3002\u4e09\u5929\u540e\u2026\u2026\u3002",
                        "\u950b\u5229\u7684\u5b9d\u5200\uff0c\u575a\u56fa\u7684\u94e0\u7532\u3002\u6709\u4e86\u8fd9\u4e9b\u4fdd\u8bc1\u4f60\u7684\u65c5\u9014\u5b89\u5168\u65e0\u5fe7\u3002",
                        "\u5927\u9646\u4e0a\u6240\u6709\u7684\u65e5\u5e38\u836f\u54c1\u5728\u6211\u8fd9\u91cc\u90fd\u80fd\u4e70\u5230\u3002",
                        "\u7761\u4e0a\u8212\u670d\u7684\u5e8a\uff0c\u94bb\u8fdb\u6e29\u6696\u7684\u88ab\u7a9d\u3002\u5c06\u65c5\u9014\u7684\u52b3\u7d2f\u4e00\u626b\u800c\u5149\u3002",
                        "\u636e\u8bf4\u5357\u9762\u7684\u6d1e\u7a9f\u65f6\u5e38\u53d1\u51fa\u5996\u5973\u7684\u5c16\u53eb\u58f0\uff0c\u5f88\u662f\u6050\u6016\u3002",
                        "\u518d\u4e5f\u6ca1\u6709\u542c\u5230\u8fc7\u5c16\u53eb\u58f0\u4e86\u3002",
                        "\u4ee5\u540e\u6709\u4ec0\u4e48\u56f0\u96be\u5c3d\u7ba1\u6765\u627e\u6211\u5427\u3002",
                        "\u5148\u6551\u5b8b\u6c5f\u8981\u7d27\u3002"
                };
            // Six entries, indices 0 to 5, one per source line. Only case 17 returns a shorter
            // array.
            case 7:
                return new String[] {
                        "",
                        "\u770b\uff01\u90a3\u5e94\u8be5\u5c31\u662f\u51b0\u4e4b\u82b1\u3002",
                        "\u86c7\u7cbe\u51fa\u73b0\u4e86\u3002\u522b\u65e0\u9009\u62e9\uff0c\u5927\u5bb6\u5c0f\u5fc3\uff01",
                        "\u8fd9\u4e0b\u5b8b\u6c5f\u6709\u6551\u4e86\uff01", "\u8d70\u5427\uff0c\u6211\u4eec\u5feb\u56de\u53bb\u3002",
                        "\u56de\u5230\u6751\u5e84\u540e\u3002\u5c06\u51b0\u4e4b\u82b1\u78e8\u6210\u4e86\u7c89\u7ed9\u5b8b\u6c5f\u670d\u4e0b\uff0c\u679c\u7136\u6ca1\u8fc7\u591a\u4e45\u5b8b\u6c5f\u9192\u4e86\u8fc7\u6765\u3002"
                };
            // Fifty-three entries, indices 0 to 52. Entries 36 to 49, 51 and 52 hold their own
            // index written as digits, while 50 holds a full line of text, so any position in this
            // stretch can be checked against the digits stored there. Index 12 begins with an
            // ASCII space, and 17 and 18 as well as 24 and 25 share source lines.
            case 10:
                return new String[] {
                        "",
                        "\u6b27\u5927\u54e5\uff01",
                        "\u5c0f\u4e91?\u771f\u7684\u662f\u4f60\uff01\u4f60\u8fd8\u6d3b\u7740\u592a\u597d\u4e86\uff0c\u5927\u5bb6\u8fd8\u4ee5\u4e3a\u4f60\u5df2\u7ecf\u6b7b\u4e86\u3002",
                        "\u662f\u6211\uff01\u6211\u6ca1\u4e8b\uff0c\u662f\u5b8b\u5927\u54e5\u548c\u5c0f\u6708\u6551\u4e86\u6211\u3002\u8fd9\u51e0\u5929\u6211\u597d\u62c5\u5fc3\u5927\u5bb6\u3002",
                        "\u591a\u8c22\u4e24\u4f4d\u51fa\u624b\u76f8\u52a9\u3002",
                        "\u54ea\u91cc\u54ea\u91cc\uff0c\u4e0d\u5fc5\u5ba2\u6c14\uff0c\u4e3e\u624b\u4e4b\u52b3\u3002",
                        "\u6c6a\u957f\u8001\u5462\uff0c\u600e\u4e48\u6ca1\u89c1\u4ed6\uff1f\u4ed6\u6ca1\u4e8b\u5427\uff1f",
                        "\u6c6a\u957f\u8001\u548c\u5927\u5bb6\u90fd\u6ca1\u4e8b\u3002\u5148\u524d\u4ed6\u548c\u4e0b\u9762\u7684\u65c5\u884c\u5546\u4eba\u5728\u4e00\u8d77\uff0c\u4f60\u4eec\u53ef\u4ee5\u53bb\u95ee\u4e00\u4e0b\u3002",
                        "\u4f60\u4eec\u597d\uff0c\u6211\u662f\u65c5\u884c\u5546\u4eba\u3002",
                        "\u8bf7\u95ee\u4f60\u77e5\u9053\u6c6a\u957f\u8001\u53bb\u54ea\u91cc\u4e86\u5417\uff1f",
                        "\u6c6a\u957f\u8001\u53bb\u4e86\u6751\u5b50\u897f\u9762\u7684\u9057\u8ff9\u6d1e\u7a74\u8c03\u67e5\u9b54\u7269\u4f5c\u4e71\u7684\u539f\u56e0\u4e86\u3002",
                        "\u957f\u8001\uff0c\u542c\u8bf4\u4f60\u53bb\u9057\u8ff9\u6d1e\u7a74\u91cc\u8c03\u67e5\u9b54\u7269\u8086\u8650\u7684\u539f\u56e0\uff0c\u6709\u4ec0\u4e48\u53d1\u73b0\u6ca1\u6709\uff1f",
                        " \u636e\u6211\u770b\u6765\uff0c\u8fd9\u4e9b\u548c\u4e2d\u539f\u7684\u5927\u5730\u9707\u6709\u5173\uff0c\u81ea\u4ece\u90a3\u6b21\u5730\u9707\u540e\uff0c\u9b54\u7269\u4fbf\u7eb7\u7eb7\u51fa\u73b0\u4e86\u3002",
                        "\u6211\u8bb0\u5f97\u5730\u9707\u90a3\u5929\u665a\u4e0a\u6574\u5ea7\u6881\u5c71\u90fd\u5728\u6447\u6643\uff0c\u592a\u53ef\u6015\u4e86\u3002",
                        "\u90a3\u591c\u6070\u9022\u957f\u8679\u8d2f\u7a7f\u7d2b\u5fae\u661f\uff0c\u6240\u4ee5\u53d1\u751f\u4e86\u8fd9\u573a\u8d85\u7ea7\u5927\u5730\u9707\u3002\u800c\u4e14\u7ecf\u8fc7\u8fd9\u4e9b\u65e5\u5b50\u7684\u8c03\u67e5\uff0c\u6211\u53d1\u73b0\u8fd9\u573a\u707e\u5384\u677e\u8131\u4e86\u9b54\u754c\u4e4b\u95e8\u7684\u4e0a\u53e4\u5c01\u5370\u3002",
                        "\u9b54\u754c\u4e4b\u95e8\uff1f",
                        "\u662f\u9b54\u754c\u901a\u5f80\u4eba\u754c\u7684\u5165\u53e3\u3002\u636e\u4f20\u6587\u8bb0\u8f7d\uff0c\u4e0a\u53e4\u7684\u65f6\u5019\uff0c\u9ec4\u5e1d\u59ec\u8f69\u8f95\u4e0e\u9b54\u738b\u86a9\u5c24\u51b3\u6218\u4e8e\u8fd9\u7247\u5927\u5730\uff0c\u897f\u738b\u6bcd\u9063\u4e5d\u5929\u7384\u5973\u52a9\u9ec4\u5e1d\u5728\u9010\u9e7f\u4e4b\u6218\u4e2d\u5927\u8d25\u86a9\u5c24\uff0c\u5c06\u86a9\u5c24\u6253\u56de\u9b54\u754c\u5e76\u4e14\u7528\u7b26\u5492\u5c06\u9b54\u754c\u4e4b\u95e8\u5c01\u5370\u8d77\u6765\u3002\u800c\u73b0\u5728\u8fd9\u7b26\u5492\u56e0\u4e3a\u4e2d\u539f\u7684\u5927\u5730\u9707\u800c\u677e\u8131\uff0c\u6240\u4ee5\u9b54\u7269\u624d\u6e90\u6e90\u4e0d\u65ad\u7684\u6d8c\u5165\u4eba\u754c\u3002\u7136\u800c\u5373\u4f7f\u5c01\u5370\u677e\u8131\uff0c\u4e00\u822c\u9b54\u7269\u4e5f\u65e0\u6cd5\u7a81\u7834\u9b54\u754c\u4e4b\u95e8\uff0c\u9664\u975e\u2026\u2026",
                        "\u9664\u975e\u4ec0\u4e48\uff1f", "\u9664\u975e\u86a9\u5c24\u73b0\u4e16\u3002",
                        "\u6709\u4ec0\u4e48\u529e\u6cd5\u53ef\u4ee5\u963b\u6b62\u4e48\uff1f",
                        "\u6211\u5df2\u7528\u7b26\u5370\u6682\u65f6\u5c01\u4f4f\u5165\u53e3\u4e03\u4e03\u56db\u5341\u4e5d\u5929\uff0c\u4f46\u8fd9\u53ea\u662f\u4e89\u53d6\u65f6\u95f4\u3002\u8981\u60f3\u5b8c\u5168\u5c01\u5370\u4f4f\u5165\u53e3\uff0c\u5f97\u627e\u51fa\u86a9\u5c24\u5143\u795e\u6240\u5728\uff0c\u5e76\u4e14\u51fb\u8d25\u4ed6\u3002\u6050\u6015\u86a9\u5c24\u8fd9\u4e9b\u65e5\u5b50\u4e5f\u5728\u5bfb\u627e\u590d\u6d3b\u7684\u65b9\u6cd5\u3002",
                        "\u6211\u591c\u89c2\u5929\u8c61\uff0c\u89c1\u5357\u9762\u897f\u95e8\u5e86\u7684\u4f4f\u6240\u9b54\u5149\u51b2\u5929\uff0c\u65f6\u65e5\u4e0d\u591a\u4e86\u3002",
                        "\u957f\u8001\uff0c\u8ba9\u6211\u53bb\u5427\u3002",
                        "\u5c0f\u6708\uff0c\u6211\u4eec\u548c\u59ec\u4e91\u4e00\u8d77\u53bb\u5427\u3002\u627e\u51fa\u8fd9\u6b21\u707e\u5384\u7684\u539f\u56e0\u672c\u6765\u5c31\u662f\u6211\u4eec\u6b64\u884c\u7684\u76ee\u7684\u3002",
                        "\u55ef\u3002\u4e91\u54e5\u54e5\u8ba9\u6211\u4eec\u5e2e\u4f60\u5427\u3002", "\u6b64\u884c\u5f88\u5371\u9669\uff0c\u5e0c\u671b\u4f60\u4eec\u52a1\u5fc5\u5c0f\u5fc3\u3002",
                        "\u8fd8\u6ca1\u627e\u5230\u6c6a\u957f\u8001\u524d\u4e0d\u80fd\u79bb\u5f00\u3002",
                        "\u950b\u5229\u7684\u5b9d\u5200\uff0c\u575a\u56fa\u7684\u94e0\u7532\u3002\u6709\u4e86\u8fd9\u4e9b\u4fdd\u8bc1\u4f60\u7684\u65c5\u9014\u5b89\u5168\u65e0\u5fe7\u3002",
                        "\u5927\u9646\u4e0a\u6240\u6709\u7684\u65e5\u5e38\u836f\u54c1\u5728\u6211\u8fd9\u91cc\u90fd\u80fd\u4e70\u5230\u3002",
                        "\u7761\u4e0a\u8212\u670d\u7684\u5e8a\uff0c\u94bb\u8fdb\u6e29\u6696\u7684\u88ab\u7a9d\u3002\u5c06\u65c5\u9014\u7684\u52b3\u7d2f\u4e00\u626b\u800c\u5149\u3002",
                        "\u65c5\u9014\u4e2d\u8bf7\u591a\u52a0\u5c0f\u5fc3\u3002",
                        "\u4f60\u6d3b\u7740\u771f\u662f\u592a\u597d\u4e86\uff0c\u6c6a\u957f\u8001\u5148\u524d\u8ddf\u4e0b\u9762\u7684\u65c5\u884c\u5546\u4eba\u5728\u4e00\u8d77\u3002",
                        "\u8bb0\u5f97\u5e38\u56de\u6765\u770b\u770b\u3002",
                        "\u6211\u662f\u65c5\u884c\u7684\u5546\u4eba\u3002",
                        "\u6c6a\u957f\u8001\u53bb\u4e86\u6751\u5b50\u897f\u8fb9\u7684\u9057\u8ff9\u6d1e\u7a9f\u3002",
                        "\u8d24\u8005\u6751\u771f\u662f\u4e2a\u4e0d\u9519\u7684\u5730\u65b9\u3002",
                        "36",
                        "37",
                        "38",
                        "39",
                        "40",
                        "41",
                        "42",
                        "43",
                        "44",
                        "45",
                        "46",
                        "47",
                        "48",
                        "49",
                        "\u51e4\u6816\u6751\u5185\uff0c\u7236\u4eb2\u59ec\u6587\u8eab\u53d7\u91cd\u4f24\uff0c\u6b63\u7387\u9886\u65cf\u6c11\u4e0e\u4f17\u9b54\u7269\u5bf9\u6301\u3002\u4e3a\u9996\u7684\u9b54\u7269\u6b63\u6b32\u5bf9\u7236\u4eb2\u4e0b\u624b\uff0c\u6025\u5fd9\u4e0a\u524d\u963b\u6b62\uff0c\u4e5f\u88ab\u6253\u4f24\u3002\u5371\u6025\u5173\u5934\uff0c\u7236\u4eb2\u66ff\u59ec\u4e91\u6321\u4e0b\u4e86\u81f4\u547d\u7684\u4e00\u51fb\uff0c\u79bb\u5f00\u4e86\u4eba\u4e16\u3002\u800c\u91cd\u4f24\u7684\u59ec\u4e91\u88ab\u968f\u540e\u8d76\u6765\u7684\u6c6a\u957f\u8001\u7b49\u4eba\u4f20\u8d70\uff0c\u5931\u53bb\u4e86\u610f\u8bc6\u2026\u2026",
                        "51", "52"
                };
            // Seven entries, indices 0 to 6, one per source line. Index 5 is by far the longest.
            case 13:
                return new String[] {
                        "",
                        "\u4f60\u4eec\u770b\uff0c\u90a3\u91cc\u6709\u4e2a\u4eba\u3002",
                        "\u5c0f\u5fc3\uff01",
                        "\u59ec\u4e91\uff0c\u4f60\u8fd8\u6d3b\u7740\u3002",
                        "\u662f\u554a\uff0c\u957f\u8001\u3002\u8fd9\u4e9b\u5929\u6211\u597d\u62c5\u5fc3\u4f60\u4eec\u3002",
                        "\u90a3\u5929\u6211\u89c1\u4f60\u88ab\u9b54\u7269\u56f4\u56f0\uff0c\u5371\u6025\u65f6\u523b\u53ea\u597d\u7528\u4f20\u9001\u672f\u628a\u4f60\u4f20\u8d70\uff0c\u4f46\u662f\u60c5\u6025\u4e4b\u4e0b\u6ca1\u6709\u63a7\u5236\u597d\u529b\u91cf\uff0c\u4e5f\u4e0d\u77e5\u9053\u4f60\u4f20\u53bb\u4e86\u54ea\u91cc\u3002\u73b0\u5728\u4f60\u65e0\u6059\u5c31\u597d\uff0c\u771f\u662f\u5409\u4eba\u81ea\u6709\u5929\u76f8\u3002\u4f60\u653e\u5fc3\uff0c\u90a3\u5929\u90a3\u4e2a\u5927\u5996\u9b54\u7a81\u7136\u6d88\u5931\u4e86\uff0c\u6211\u4eec\u51fb\u9000\u4e86\u5269\u4f59\u7684\u9b54\u7269\uff0c\u90a3\u4e4b\u540e\u6751\u5b50\u7684\u5404\u4e2a\u5165\u53e3\u5df2\u7ecf\u7528\u7b26\u5492\u4fdd\u62a4\u8d77\u6765\uff0c\u9b54\u7269\u4e0d\u6562\u518d\u9760\u8fd1\u4e86\u3002\u53ef\u662f\u4f60\u7239\u4ed6\u2026\u2026",
                        "\u6211\u4eec\u5148\u79bb\u5f00\u8fd9\u5427\uff0c\u56de\u5230\u6751\u5e84\u518d\u7ec6\u8bf4\u3002"
                };
            // Six entries, indices 0 to 5. Index 2 ends with a tab character after its final
            // punctuation, so its length is one more than its visible text. Index 5 is the same
            // literal as the only line of case 17.
            case 16:
                return new String[] {
                        "",
                        "\u5148\u5728\u8fd9\u91cc\u591a\u6253\u542c\u4e0b\u6d88\u606f\u5427\u3002",
                        "\u7236\u4eb2\u8bf4\u5c71\u4e0a\u6709\u6cbb\u4ed6\u5185\u4f24\u7684\u4ed9\u7075\u8349\uff0c\u600e\u4e48\u90fd\u5bfb\u4e0d\u89c1\u2026\u2026\u4e5f\u7f62\uff0c\u518d\u5230\u524d\u9762\u53bb\u770b\u770b\u5427\u3002\t",
                        "\u53d1\u751f\u4ec0\u4e48\u4e8b\u4e86\uff0c\u5927\u5730\u5c45\u7136\u9707\u52a8\u7684\u5982\u6b64\u5389\u5bb3\u3002",
                        "\u4e0d\u597d\uff0c\u6709\u4e0d\u7965\u7684\u9884\u611f\uff0c\u6211\u5f97\u5feb\u56de\u53bb\u770b\u770b\u3002",
                        "\u8d76\u7d27\u56de\u51e4\u6816\u6751\u770b\u770b\u5427\u3002"
                };
            // Reached for story id 17. The scene holds a single line after the empty index 0.
            case 17:
                // The line at index 1 repeats index 5 of case 16. Equal string literals are
                // interned to one instance, but each call still builds a separate two-element
                // array around it.
                return new String[] { "", "\u8d76\u7d27\u56de\u51e4\u6816\u6751\u770b\u770b\u5427\u3002" };
            // Fifty-three entries, indices 0 to 52, the same length as case 10 but with different
            // content. Many source lines hold two entries (6 and 7, 12 and 13, 28 and 29, 36 and
            // 37, 45 and 46, 47 and 48), so count commas to locate an index.
            case 18:
                return new String[] {
                        "",
                        "\u6b22\u8fce\u5404\u4f4d\u6765\u5230\u6211\u7684\u5e9c\u90b8\u3002",
                        "\u96be\u9053\u4f60\u77e5\u9053\u6211\u4eec\u8981\u6765\u5417\uff1f",
                        "\u6211\u4e0d\u4f46\u77e5\u9053\u4f60\u4eec\u8981\u6765\uff0c\u8fd8\u77e5\u9053\u4f60\u4eec\u6765\u6b64\u662f\u4e3a\u4e86\u8ffd\u5bfb\u86a9\u5c24\u7684\u7ebf\u7d22\u3002",
                        "\u554a\uff0c\u5168\u90fd\u8bf4\u4e2d\u4e86\u3002",
                        "\u90a3\u4f60\u6709\u6ca1\u6709\u86a9\u5c24\u7684\u7ebf\u7d22\u5462\uff1f",
                        "\u6211\u89c9\u5f97\u5e94\u8be5\u548c\u9ad8\u4fc5\u6709\u5173\u3002", "\u9ad8\u4fc5?\uff01",
                        "\u7687\u4e0a\u4e4b\u6240\u4ee5\u5982\u6b64\u91cd\u7528\u9ad8\u4fc5\uff0c\u662f\u56e0\u4e3a\u9ad8\u4fc5\u53ef\u4ee5\u63a7\u5236\u9b54\u7269\uff0c\u5e76\u5229\u7528\u9b54\u519b\u5bf9\u6297\u91d1\u4eba\uff0c\u4f7f\u91d1\u4eba\u4e0d\u6562\u8fdb\u72af\u3002",
                        "\u4e00\u4e2a\u666e\u901a\u4eba\u80fd\u591f\u63a7\u5236\u9b54\u7269\u4e8e\u80a1\u638c\u4e4b\u95f4\uff0c\u5982\u679c\u6ca1\u6709\u86a9\u5c24\u7684\u529b\u91cf\u7edd\u65e0\u53ef\u80fd\u3002",
                        "\u90a3\u4e48\u5c31\u524d\u5f80\u9ad8\u4fc5\u5904\u4e00\u63a2\u7a76\u7adf\u3002",
                        "\u5148\u522b\u6025\u3002\u8981\u5230\u8fbe\u9ad8\u4fc5\u6240\u5728\u7684\u57ce\u5821\uff0c\u5148\u56de\u5230\u524d\u9762\u7684\u5c71\u5188\uff0c\u7136\u540e\u4ece\u4e1c\u9762\u7684\u51fa\u53e3\u51fa\u53bb\u5c31\u662f\u4e86\u3002\u4f60\u4eec\u8fd8\u662f\u51c6\u5907\u5145\u5206\u4e00\u70b9\u4e3a\u597d\u3002",
                        "\u591a\u8c22\u3002", "\u770b\u6765\u4e00\u5207\u987a\u5229\uff01",
                        "\u770b\u5230\u5404\u4f4d\u80fd\u591f\u5e73\u5b89\u7684\u56de\u6765\u6211\u5f88\u9ad8\u5174\u3002",
                        "\u6211\u4eec\u6ca1\u6709\u627e\u5230\u86a9\u5c24\u7684\u7ebf\u7d22\uff0c\u4f46\u662f\u627e\u5230\u4e00\u9897\u73e0\u5b50\u3002",
                        "\u54e6\uff1f\u662f\u5417\uff1f\u8ba9\u6211\u6765\u770b\u770b\u3002",
                        "\u5b64\u77e5\u9053\u86a9\u5c24\u5728\u54ea\u91cc\u3002",
                        "\u4ec0\u4e48\uff01\uff1f",
                        "\u6211\u4eec\u53c8\u89c1\u9762\u4e86\u3002\u611f\u8c22\u4f60\u4eec\u5e2e\u5b64\u627e\u5230\u5723\u7075\u73e0\u3002",
                        "\u4f60\u5230\u5e95\u662f\u4f55\u65b9\u5996\u9b54\uff01\u4e3a\u4ec0\u4e48\u4f1a\u51fa\u73b0\u5728\u8fd9\uff01\uff1f",
                        "\uff1f\uff1f\uff1f\uff1a\u8ba9\u5b64\u6765\u544a\u8bc9\u4f60\u4eec\u7b54\u6848\u3002\u4e0a\u53e4\u65f6\u5019\uff0c\u5929\u5e1d\u8981\u5bf9\u4f17\u795e\u5206\u7b49\u7ea7\uff0c\u9a71\u9010\u6709\u51f6\u3001\u6740\u3001\u6218\u3001\u4e71\u7684\u7cbe\u7075\u795e\u602a\u5230\u4e0b\u754c\u3002\u5b64\u4e0d\u4ece\uff0c\u7387\u4f17\u7cbe\u602a\u9b3c\u517d\u53cd\u6297\uff0c\u6700\u7ec8\u4e8b\u8d25\uff0c\u88ab\u6253\u5165\u9b54\u754c\u3002\u4e4b\u540e\u5b64\u7387\u9886\u9b54\u519b\u5165\u4fb5\u4eba\u754c\uff0c\u4e0e\u9ec4\u5e1d\u4e4b\u6218\u76f8\u6301\u4e0d\u4e0b\u3002\u540e\u6765\u897f\u738b\u6bcd\u9063\u7384\u5973\u76f8\u52a9\u9ec4\u5e1d\uff0c\u9010\u9e7f\u4e00\u7ad9\u5b64\u5927\u8d25\uff0c\u5931\u53bb\u4e86\u8eab\u4f53\uff0c\u53ea\u5269\u4e0b\u5143\u795e\u3002\u9ec4\u5e1d\u5c06\u5b64\u7684\u5143\u795e\u6253\u56de\u9b54\u754c\uff0c\u5c01\u5370\u4e86\u9b54\u754c\u4e4b\u95e8\u3002",
                        "\u6b63\u662f\u3002\u6ca1\u60f3\u52303000\u591a\u5e74\u540e\u7684\u4e00\u573a\u5927\u5730\u9707\u4f7f\u5b64\u53c8\u91cd\u89c1\u5929\u65e5\u3002\u4f46\u662f\u5b64\u4ecd\u9700\u8981\u4e00\u4e2a\u80fd\u884c\u52a8\u81ea\u5982\u7684\u4eba\u754c\u8089\u8eab\u3002",
                        "\u6240\u4ee5\u4f60\u5229\u7528\u897f\u95e8\u5e86\u2026\u2026",
                        "\u4ed6\u5984\u60f3\u5229\u7528\u5b64\u7684\u529b\u91cf\u7edf\u6cbb\u8fd9\u4e2a\u4e16\u754c\uff0c\u611a\u8822\u7684\u4eba\u7c7b\uff0c\u4ed6\u7684\u8eab\u4f53\u6839\u672c\u65e0\u6cd5\u957f\u671f\u8d1f\u62c5\u5b64\u7684\u529b\u91cf\u3002\u6240\u4ee5\u5b64\u8ba9\u4f60\u4eec\u4e3a\u5b64\u9664\u6389\u9ad8\u4fc5\uff0c\u593a\u53d6\u5723\u7075\u73e0\u6765\u5e2e\u52a9\u5b64\u590d\u6d3b\u3002\u73b0\u5728\u5b64\u518d\u4e5f\u4e0d\u9700\u8981\u4f60\u4eec\u8fd9\u4e9b\u611a\u8822\u7684\u4eba\u7c7b\u4e86\u3002",
                        "\u5bf9\u4e86\u3002\u5b64\u60f3\u5230\u4e86\u4e00\u4e2a\u597d\u73a9\u7684\u6e38\u620f\u3002",
                        "\u600e\u4e48\u4f1a\uff01\uff1f\u6211\u7684\u8eab\u4f53\u2026\u4e0d\u542c\u4f7f\u5524\u4e86\uff01",
                        "\u5b64\u4e0d\u4ec5\u4ec5\u662f\u593a\u8d70\u4e86\u4f60\u7684\u80fd\u529b\uff0c\u4f60\u7684\u8eab\u4f53\u4e5f\u4f1a\u542c\u547d\u4e0e\u5b64\u3002\u73b0\u5728\u5b64\u547d\u4ee4\u4f60\u6740\u4e86\u4ed6\u4eec\uff01",
                        "\u4e0d\u8981\uff01\uff01\u6211\u2026\u2026", "\u5b8b\u6c5f\uff01",
                        "\u54fc\uff01\u771f\u662f\u4e00\u573a\u52a8\u4eba\u7684\u8868\u6f14\u3002\u522b\u505c\u554a\uff01\u7ee7\u7eed\uff01",
                        "\u59ec\u4e91\uff0c\u6211\u5df2\u7ecf\u65e0\u6cd5\u63a7\u5236\u6211\u7684\u8eab\u4f53\u4e86\uff0c\u518d\u4e0b\u53bb\u53ef\u80fd\u8fde\u6211\u7684\u610f\u8bc6\u90fd\u4f1a\u88ab\u63a7\u5236\u3002\u5728\u8fd9\u4e4b\u524d\u628a\u6211\u6740\u4e86\u3002\u6211\u4e0d\u5e0c\u671b\u81ea\u5df1\u542c\u547d\u4e8e\u4e00\u4e2a\u6076\u9b54\uff0c\u66f4\u4e0d\u5e0c\u671b\u4f24\u5bb3\u4f60\u4eec\u3002",
                        "\u53ef\u662f\u2026\u6211\u529e\u4e0d\u5230\u3002",
                        "\u542c\u7740\uff0c\u59ec\u4e91\uff01\u5982\u679c\u4f60\u4e0d\u80fd\u505a\u51fa\u8fd9\u4e2a\u51b3\u5b9a\u7684\u8bdd\u3002\u90a3\u53ea\u80fd\u8ba9\u67f3\u6708\u6765\u505a\u4e86\u3002\u4f60\u5fcd\u5fc3\u8ba9\u4e00\u4e2a\u5973\u5b69\u5b50\u6765\u505a\u8fd9\u79cd\u4e8b\u5417\uff1f\u8fd9\u662f\u4e00\u4e2a\u7537\u5b50\u6c49\u8be5\u505a\u7684\u4e8b\u5417\uff1f",
                        "\u5b8b\u6c5f\u2026",
                        "\u59ec\u4e91\uff01\u5df2\u7ecf\u6ca1\u6709\u591a\u5c11\u65f6\u95f4\uff01\u8ba9\u6211\u89e3\u8131\u5427\uff01\u59ec\u4e91\uff01",
                        "\u545c\u54c7\u54c7\u54c7\u54c7\uff01\uff01\uff01\uff01", "\u8fd8\u597d\uff01\u6ca1\u6709\u6765\u8fdf\u3002",
                        "\u53ef\u6076\uff01\u4ec0\u4e48\u4eba\uff1f\uff01",
                        "\u4e00\u4e2a\u795e\u79d8\u4eba\u7269\u51fa\u73b0\u5c06\u59ec\u4e91\u3001\u67f3\u6708\u548c\u5b8b\u6c5f\u4f20\u9001\u5230\u4e86\u5b89\u5168\u7684\u5730\u65b9\u3002",
                        "\u86a9\u5c24,\u6211\u4eec\u53c8\u89c1\u9762\u4e86\u3002",
                        "\u611a\u8822\u7684\u4eba\u7c7b\uff0c\u7adf\u6562\u6311\u6218\u5b64\u7684\u529b\u91cf\u3002",
                        "\u86a9\u5c24\u3002\u4f60\u7684\u5b58\u5728\u53ea\u4f1a\u5371\u5bb3\u4e09\u754c\u3002",
                        "\u5b64\u6709\u4ec0\u4e48\u9519\uff0c\u5b64\u53ea\u662f\u8981\u56de\u5c5e\u4e8e\u5b64\u81ea\u5df1\u7684\u4e1c\u897f\u3002\u81ea\u4e0d\u91cf\u529b\u7684\u877c\u8681\uff0c\u5fcf\u6094\u5427\u3002",
                        "\u7684\u786e\u6211\u4e00\u4e2a\u4eba\u7684\u529b\u91cf\u65e0\u6cd5\u6253\u8d25\u4f60\uff0c\u4f46\u662f\u96c6\u5408\u5927\u5bb6\u7684\u529b\u91cf\u4e00\u5b9a\u80fd\u591f\u6218\u80dc\u4f60\u3002",
                        "\u8fd9\u4e00\u6b21\u8981\u5c06\u4f60\u5f7b\u5e95\u7684\u6d88\u706d\uff01", "\u5b64\u7adf\u7136\u8f93\u4e86\u3002",
                        "\u90a3\u662f\u4f60\u5c0f\u770b\u4e86\u4eba\u7684\u529b\u91cf\u3002", "\u4eba\u662f\u591a\u4f59\u7684\u3002\u8fd9\u4e16\u754c\u53ea\u9700\u8981\u795e\u7684\u5b58\u5728\uff01\uff01",
                        "\u4eba\u7684\u5b58\u5728\u4e0e\u5426\u4e0d\u662f\u7531\u4f60\u8fd9\u4e2a\u9b54\u6765\u51b3\u5b9a\u7684\u3002",
                        "\u9b54\uff1f\u9b54\u975e\u9b54\uff0c\u795e\u975e\u795e\uff0c\u5584\u6076\u7686\u4e8e\u5fc3\uff01\u54c8\u54c8\u54c8\u54c8\u54c8\uff01",
                        "\u86a9\u5c24\u5143\u795e\u8986\u706d\uff0c\u9b54\u754c\u4e4b\u95e8\u5f00\u59cb\u5d29\u584c\uff0c\u4f17\u4eba\u80fd\u5b89\u5168\u7684\u56de\u5230\u4eba\u754c\u5417\uff1f",
                        "\u4e00\u5e74\u540e\u2026\u2026"
                };
            // Eight entries, indices 0 to 7. Entries 5 and 6 share one source line.
            case 23:
                return new String[] {
                        "",
                        "\u5c31\u662f\u4f60\u4eec\u51e0\u4e2a\u6765\u6211\u7684\u9886\u5730\u6363\u4e71\uff1f",
                        "\u4e00\u4ecb\u51e1\u592b\u5c45\u7136\u80fd\u81ea\u7531\u63a7\u5236\u9b54\u7269\uff0c\u4f60\u7a76\u7adf\u662f\u4f55\u65b9\u5996\u5b7d\u3002",
                        "\u5475\u5475\uff0c\u60f3\u8981\u627e\u5230\u7b54\u6848\u3002\u5c31\u7528\u4f60\u4eec\u7684\u5b9e\u529b\u6765\u5411\u6211\u8bc1\u660e\u5427\u3002",
                        "\u4f60\u4eec\u770b\u8fd9\u7c92\u53d1\u5149\u7684\u73e0\u5b50\u662f\u4ec0\u4e48\uff1f",
                        "\u4ece\u9ad8\u4fc5\u8eab\u4e0a\u5f97\u5230\u4e00\u9897\u95ea\u5149\u7684\u5b9d\u73e0\u3002", "\u597d\u6f02\u4eae\u7684\u73e0\u5b50\u3002",
                        "\u4f60\u5148\u6536\u7740\u5427\u3002\u770b\u6765\u6b64\u884c\u86a9\u5c24\u7684\u7ebf\u7d22\u4e00\u65e0\u6240\u83b7\u3002\u5148\u56de\u5e90\u6708\u57ce\u5427\u3002"
                };
            // Taken by every id without a case, including gaps between defined scenes. For
            // example, storyLines(5) returns null even though 4 and 7 have text.
            default:
                // Returns null rather than an empty array, so a caller that reads length or an
                // element without checking first gets a NullPointerException.
                return null;
        }
    }
}
