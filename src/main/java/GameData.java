/**
 * Answers game-data lookups. Fixed tables and switch statements map numeric ids for items, unit
 * kinds, stages, skills, NPCs and heroes to drops, prices, stats, menu options, enemy line-ups and
 * screen offsets. Random choices go through Util.randomBelow. Several lookups read shared state in
 * Army, UnitSlots, GameScene and GameCanvas, while applyEvent writes to Army and
 * GameCanvas.settingsData and backdropName writes Config.backdropColor. Derived values build on
 * the basic lookups: sellPriceOf on priceOf, describe on powerOf and statsOf, and the hero helpers
 * wrap an Army.equipment slot id in a Card and pass it to the per-card lookup.
 */
public final class GameData {
    /**
     * Table set that rollDrops walks as [scene][rank][field], where field 0 is the item id, field
     * 1 is the roll threshold compared against a 0 to 99 roll, and fields 2 and 3 are the lower
     * and upper bound for the dropped count.
     */
    private static final short[][][] emptyTable = new short[0][][];
    /**
     * Drop tables indexed by dropsFor, one per unit kind, each holding a single {item id, count,
     * chance} entry, so a call yields at most one card. Table 12 has chance 100, so any roll below
     * 100 hits and it always yields item 38 with count 1.
     */
    private static final short[][][] dropTable = {{
            {0, 1, 20}},
            {{28, 1, 10}},
            {{81, 1, 10}},
            {{62, 1, 5}},
            {{3, 1, 20}},
            {{42, 1, 10}},
            {{1, 1, 15}},
            {{36, 1, 5}},
            {{82, 1, 5}},
            {{14, 1, 10}},
            {{13, 1, 5}},
            {{4, 1, 10}},
            {{38, 1, 100}}
    };
    /**
     * Shared public Card groups, each card with count 1; callers get the same array objects, so
     * changing a card here changes it for every reader. Groups 2 and 4 hold the same eight ids,
     * with 13 and 14 in swapped order at the end, and groupIndex only ever returns 0 to 3.
     */
    public static final Card[][] itemGroups = {
        {
            new Card((short) 0, (byte) 1),
            new Card((short) 1, (byte) 1),
            new Card((short) 3, (byte) 1),
            new Card((short) 4, (byte) 1),
            new Card((short) 14, (byte) 1)
         },
        {
            new Card((short) 28, (byte) 1),
            new Card((short) 30, (byte) 1),
            new Card((short) 40, (byte) 1),
            new Card((short) 41, (byte) 1),
            new Card((short) 54, (byte) 1),
            new Card((short) 55, (byte) 1),
            new Card((short) 77, (byte) 1),
            new Card((short) 78, (byte) 1),
            new Card((short) 81, (byte) 1),
            new Card((short) 82, (byte) 1)
         },
        {
            new Card((short) 0, (byte) 1),
            new Card((short) 1, (byte) 1),
            new Card((short) 2, (byte) 1),
            new Card((short) 3, (byte) 1),
            new Card((short) 4, (byte) 1),
            new Card((short) 5, (byte) 1),
            new Card((short) 13, (byte) 1),
            new Card((short) 14, (byte) 1)
         },
        {
            new Card((short) 28, (byte) 1),
            new Card((short) 30, (byte) 1),
            new Card((short) 36, (byte) 1),
            new Card((short) 40, (byte) 1),
            new Card((short) 41, (byte) 1),
            new Card((short) 42, (byte) 1),
            new Card((short) 50, (byte) 1),
            new Card((short) 54, (byte) 1),
            new Card((short) 55, (byte) 1),
            new Card((short) 62, (byte) 1),
            new Card((short) 64, (byte) 1),
            new Card((short) 77, (byte) 1),
            new Card((short) 78, (byte) 1),
            new Card((short) 81, (byte) 1),
            new Card((short) 82, (byte) 1),
            new Card((short) 86, (byte) 1),
            new Card((short) 87, (byte) 1),
            new Card((short) 100, (byte) 1),
            new Card((short) 101, (byte) 1),
            new Card((short) 102, (byte) 1)
         },
        {
            new Card((short) 0, (byte) 1),
            new Card((short) 1, (byte) 1),
            new Card((short) 2, (byte) 1),
            new Card((short) 3, (byte) 1),
            new Card((short) 4, (byte) 1),
            new Card((short) 5, (byte) 1),
            new Card((short) 14, (byte) 1),
            new Card((short) 13, (byte) 1)
         }
    };
    /**
     * Starts as null, so any code that indexes it must first make sure it has been assigned.
     */
    public static short[][][] talkScripts = null;
    
    /**
     * Returns its argument unchanged.
     */
    public static byte identity(byte x) {
        return x;
    }
    
    /**
     * Builds a merged drop list for a team by rolling once per member against the cumulative
     * thresholds in emptyTable. A member whose roll passes every threshold drops nothing. Repeated
     * item ids are stacked into one Card by adding counts, and new ids grow the array by exactly
     * one slot. The result is null when the team is empty or nothing dropped, so callers must
     * null-check it.
     */
    public static Card[] rollDrops(Actor[] team) {
        Card[] cards = null;
        int drops = 0;
        int tableScene = 0;
        int rank = 0;
        int roll = 0;

        // Members are visited from last to first, so the order of new ids in the result follows
        // that reverse order.
        for (int j = team.length - 1; j >= 0; --j) {

            short kind = team[j].kind;
            // One fresh roll per member, which is then compared with field 1 of successive ranks.
            roll = Util.randomBelow(100);

            // Advances while the roll meets or exceeds the rank's threshold. With thresholds 30
            // and 70, for example, a roll of 50 skips rank 0 and stops at rank 1.
            while (roll >= emptyTable[tableScene][rank][1]) {
                ++rank;
                // Leaving here with rank equal to the table length marks "no drop" and keeps the
                // loop from reading past the last rank.
                if (rank == emptyTable[tableScene].length) {
                    break;
                }
            }
            // Only a rank still inside the table produces a drop.
            if (rank < emptyTable[tableScene].length) {
                // The count is the lower bound plus randomBelow of the span between the bounds.
                // Math.max clamps a reversed or equal range to a span of 0, so with bounds 2 and 5
                // the offset comes from randomBelow(3), and with bounds 5 and 5 from
                // randomBelow(0).
                int level = Util.randomBelow(Math.max(0, 
                    emptyTable[tableScene][rank][3] - emptyTable[tableScene][rank][2])) + 
                        emptyTable[tableScene][rank][2];

                // A nonzero drops means cards already holds that many entries; with zero, cards is
                // still null and the else branch creates it.
                if (drops != 0) {
                    Card[] oldDrops = cards;
                    int dropIndex;

                    // stack onto an existing drop of the same kind, else grow the array
                    for (dropIndex = drops - 1; dropIndex >= 0; --dropIndex) {
                        // Matches on item id only, so two drops of the same item always merge into
                        // the first matching card.
                        if (cards[dropIndex].id == emptyTable[tableScene][rank][0]) {
                            // Stacks the new amount onto the existing card and leaves the array
                            // length unchanged.
                            cards[dropIndex].count += level;
                            break;
                        }
                    }
                    // A negative dropIndex means the search loop ran out without a match, so a new
                    // slot is needed.
                    if (dropIndex < 0) {
                        // Arrays cannot grow in place, so a new array one longer is allocated and
                        // the old entries are copied over in their order.
                        cards = new Card[drops + 1];
                        System.arraycopy(oldDrops, 0, cards, 0, drops);
                        oldDrops = null;
                        // The new card goes into the freed last slot, and drops is advanced so it
                        // keeps matching the array length.
                        cards[drops++] = new Card(emptyTable[tableScene][rank][0], (byte) level);
                    }
                } else {
                    // First drop for this call: the array starts at length 1.
                    cards = new Card[1];
                    cards[drops++] = new Card(emptyTable[tableScene][rank][0], (byte) level);
                }
            }
        }
        // null when no member produced a drop.
        return cards;
    }
    
    /**
     * Maps a unit kind to one of the drop tables and rolls every entry in it independently,
     * collecting the hits through Util.appendItem. Kinds without a case get no table, and the
     * result stays null. Kind 26, for example, uses table 0, which holds {0, 1, 20}: item 0 with
     * count 1 is returned when the roll is 0 to 19.
     */
    public static Card[] dropsFor(short kind) {
        Card[] cards = null;
        Card card = null;

        short[][] table = null;
        int row = 0;

        // Kind 20 maps to the last table (index 12), while the other kinds map in ascending order
        // to tables 0 to 11.
        switch (kind) {
            case 20:
                table = dropTable[12];
                break;
            case 26:
                table = dropTable[0];
                break;
            case 27:
                table = dropTable[1];
                break;
            case 28:
                table = dropTable[2];
                break;
            case 35:
                table = dropTable[3];
                break;
            case 36:
                table = dropTable[4];
                break;
            case 39:
                table = dropTable[5];
                break;
            case 41:
                table = dropTable[6];
                break;
            case 42:
                table = dropTable[7];
                break;
            case 43:
                table = dropTable[8];
                break;
            case 50:
                table = dropTable[9];
                break;
            case 51:
                table = dropTable[10];
                break;
            case 54:
                table = dropTable[11];
                break;
            // Unlisted kinds leave table null, so the method returns null.
            default:
                break;
        }

        // Guards the loop, because table is null for unlisted kinds.
        if (table != null) {
            for (row = 0; row < table.length; ++row) {
                // Each row is rolled on its own, so with several rows more than one card could
                // come back.
                card = rollEntry(table[row]);
                if (card != null) {
                    // cards starts as null, so appendItem receives null on the first hit.
                    cards = Util.appendItem(cards, card);
                }
            }
        }
        // null if there was no table or no row hit.
        return cards;
    }
    
    // entry: {item id, count, chance in percent}
    private static Card rollEntry(short[] entry) {
        // One roll per entry; the entry hits when the roll is below its chance, so a chance of 20
        // hits on rolls 0 to 19 and a chance of 100 hits on any roll below 100.
        int roll = Util.randomBelow(100);
        Card card = null;
        if (roll < entry[2]) {
            // The count is narrowed to byte, so table counts must fit in -128 to 127.
            card = new Card(entry[0], (byte) entry[1]);
        }
        return card;
    }

    /**
     * Returns a fixed reward card for a stage and a reward code, where codes start at 200 and each
     * stage lists only the codes it supports. Unlisted stages and codes return null. Stage 3 with
     * code 202, for example, gives item 104 with count 1. Stages 11 and 12 alone can reach the
     * shared switch after the outer one.
     */
    public static Card itemFor(int stage, int reward) {
        switch (stage) {
            case 2:
                switch (reward) {
                    case 200:
                        return new Card((short) 0, (byte) 3);
                    default:
                        return null;
                }
            case 3:
                switch (reward) {
                    case 200:
                        return new Card((short) 28, (byte) 1);
                    case 201:
                        return new Card((short) 3, (byte) 2);
                    case 202:
                        return new Card((short) 104, (byte) 1);
                    default:
                        return null;
                }
            case 5:
                switch (reward) {
                    case 200:
                        return new Card((short) 14, (byte) 2);
                    case 201:
                        return new Card((short) 42, (byte) 1);
                    default:
                        return null;
                }
            case 6:
                switch (reward) {
                    case 200:
                        return new Card((short) 105, (byte) 1);
                    case 201:
                        return new Card((short) 55, (byte) 1);
                    case 202:
                        return new Card((short) 5, (byte) 1);
                    default:
                        return null;
                }
            case 8:
                switch (reward) {
                    case 200:
                        return new Card((short) 106, (byte) 1);
                    case 201:
                        return new Card((short) 14, (byte) 1);
                    default:
                        return null;
                }
            case 9:
                switch (reward) {
                    case 200:
                        return new Card((short) 1, (byte) 2);
                    case 201:
                        return new Card((short) 107, (byte) 1);
                    default:
                        return null;
                }
            case 11:
                switch (reward) {
                    case 200:
                        return new Card((short) 30, (byte) 1);
                    case 201:
                        return new Card((short) 14, (byte) 1);
                    case 202:
                        return new Card((short) 108, (byte) 1);
                    // Unlike the other stages, an unmatched code here breaks out instead of
                    // returning null and continues to the shared switch below.
                    default:
                        break;
                }
                break;
            // Stage 12 has no own cases and relies entirely on the shared switch.
            case 12:
                break;
            case 14:
                switch (reward) {
                    case 200:
                        return new Card((short) 109, (byte) 1);
                    default:
                        return null;
                }
            case 15:
                switch (reward) {
                    case 200:
                        return new Card((short) 2, (byte) 1);
                    case 201:
                        return new Card((short) 113, (byte) 1);
                    default:
                        return null;
                }
            case 16:
                switch (reward) {
                    case 200:
                        return new Card((short) 114, (byte) 1);
                    case 201:
                        return new Card((short) 5, (byte) 1);
                    default:
                        return null;
                }
            case 17:
                switch (reward) {
                    case 200:
                        return new Card((short) 13, (byte) 1);
                    case 201:
                        return new Card((short) 25, (byte) 1);
                    default:
                        return null;
                }
            case 19:
                switch (reward) {
                    case 200:
                        return new Card((short) 13, (byte) 1);
                    case 201:
                        return new Card((short) 14, (byte) 1);
                    case 202:
                        return new Card((short) 115, (byte) 1);
                    default:
                        return null;
                }
            case 20:
                switch (reward) {
                    case 200:
                        return new Card((short) 62, (byte) 1);
                    case 201:
                        return new Card((short) 122, (byte) 1);
                    default:
                        return null;
                }
            case 21:
                switch (reward) {
                    case 200:
                        return new Card((short) 116, (byte) 1);
                    case 201:
                        return new Card((short) 52, (byte) 1);
                    default:
                        return null;
                }
            case 22:
                switch (reward) {
                    case 200:
                        return new Card((short) 117, (byte) 1);
                    case 201:
                        return new Card((short) 65, (byte) 1);
                    default:
                        return null;
                }
            case 23:
                switch (reward) {
                    case 200:
                        return new Card((short) 39, (byte) 1);
                    case 201:
                        return new Card((short) 102, (byte) 1);
                    default:
                        return null;
                }
            default:
                return null;
        }
        // cases 11 and 12 end up here
        switch (reward) {
            // Stage 11 already returned for 200, 201 and 202, so only stage 12 actually gets
            // these: code 200 gives item 4 with count 3, code 201 gives item 50 with count 1, and
            // any other code gives null.
            case 200:
                return new Card((short) 4, (byte) 3);
            case 201:
                return new Card((short) 50, (byte) 1);
            default:
                break;
        }
        return null;
    }

    /**
     * Picks a group number from a level and an NPC id. At level 4, NPC 39 gives 0 and NPC 40 gives
     * 1; at level 10, NPC 39 gives 3 and NPC 40 gives 2. Every other combination falls back to 1.
     */
    public static final int groupIndex(int level, int npc) {
        switch (level) {
            case 4:
                switch (npc) {
                    case 39:
                        return 0;
                    case 40:
                        return 1;
                }
                // Level 4 NPCs other than 39 and 40 get the same 1 as NPC 40.
                return 1;
            case 10:
                switch (npc) {
                    case 39:
                        return 3;
                    case 40:
                        return 2;
                }
                // Level 10 falls back to 1 as well, not to its own values 2 or 3.
                return 1;
        }
        return 1;
    }

    /**
     * Works out a card's buy price: a base price from its id (0 for unlisted ids), raised by half
     * in hard mode and then cut to 60 percent when settingsData[2] is nonzero. Item 28 traces as
     * 5000, then 7500 in hard mode, then 4500 with the discount. Only the id is read, not the
     * count, so the result is a per-unit price.
     */
    public static int priceOf(Card card) {
        int price = 0;
        switch (card.id) {
            case 0:
                price = 300;
                break;
            case 1:
                price = 600;
                break;
            case 2:
                price = 1000;
                break;
            case 3:
                price = 300;
                break;
            case 4:
                price = 600;
                break;
            case 5:
                price = 1000;
                break;
            case 13:
                price = 1500;
                break;
            case 14:
                price = 1000;
                break;
            case 17:
                price = 500;
                break;
            case 28:
                price = 5000;
                break;
            case 30:
                price = 3400;
                break;
            case 36:
                price = 20000;
                break;
            case 38:
                price = 40000;
                break;
            case 39:
                price = 12000;
                break;
            case 40:
                price = 200;
                break;
            case 41:
                price = 3000;
                break;
            case 42:
                price = 5000;
                break;
            case 50:
                price = 7200;
                break;
            case 52:
                price = 12000;
                break;
            case 54:
                price = 4000;
                break;
            case 55:
                price = 6000;
                break;
            case 62:
                price = 42000;
                break;
            case 64:
                price = 9200;
                break;
            case 65:
                price = 11200;
                break;
            case 76:
                price = 8000;
                break;
            case 77:
                price = 320;
                break;
            case 78:
                price = 2500;
                break;
            case 81:
                price = 3500;
                break;
            case 82:
                price = 8000;
                break;
            case 86:
                price = 8000;
                break;
            case 87:
                price = 20000;
                break;
            case 100:
                price = 12000;
                break;
            case 101:
                price = 12000;
                break;
            case 102:
                price = 12000;
                break;
            case 103:
                price = 2000;
                break;
            case 104:
                price = 200;
                break;
            case 105:
                price = 1000;
                break;
            case 106:
                price = 2000;
                break;
            case 107:
                price = 2400;
                break;
            case 108:
                price = 3000;
                break;
            case 109:
                price = 3000;
                break;
            case 113:
                price = 4000;
                break;
            case 114:
                price = 5000;
                break;
            case 115:
                price = 6000;
                break;
            case 116:
                price = 10000;
                break;
            case 117:
                price = 10000;
                break;
            case 122:
                price = 1600;
                break;
            case 127:
                price = 2000;
                break;
            default:
                break;
        }
        // The hard-mode markup is applied before the discount, and both steps use integer
        // division.
        if (GameScene.hardMode) {
            // Integer halving: 300 becomes 450 and 3400 becomes 5100.
            price += (price / 2);
        }
        // A flag of 0 means no discount; applyEvent type 1 sets it to 1.
        if (GameCanvas.settingsData[2] == 0) {
            return price;
        }
        // Multiplying before dividing keeps precision: 450 * 60 / 100 = 270. The largest hard-mode
        // base, 63000, times 60 stays well inside int range.
        return price * 60 / 100;
    }

    /**
     * Derives a sell price from the card's tier. Tiers 0 and 4 sell for half of priceOf, except
     * subTier 2 cards, which sell for a flat 5000 (10000 for id 25). Tiers 2 and 3 sell for a
     * quarter of priceOf, tier 1 sells for a flat 200, and any other tier for 0. Because priceOf
     * already includes the hard-mode and discount adjustments, those carry over: item 14 at tier 0
     * in normal mode sells for 1000 >> 1 = 500.
     */
    public static int sellPriceOf(Card card) {
        int price = 0;
        if (card.tier == 0 || card.tier == 4) {
            // subTier is checked only for tiers 0 and 4; it has no effect on the other tiers.
            if (card.subTier == 2) {
                if (card.id == 25) {
                    price += 10000;
                } else {
                    price += 5000;
                }
            } else {
                // Shifting right by 1 halves the non-negative price, rounding down.
                price += priceOf(card) >> 1;
            }
        } else if ((card.tier == 2) || (card.tier == 3)) {
            // Shifting right by 2 takes a quarter: a 5000 price gives 1250.
            price += priceOf(card) >> 2;
        } else if (card.tier == 1) {
            price += 200;
        }
        // Stays 0 for tiers outside 0 to 4.
        return price;
    }

    /**
     * Power value of a card by id. A null card or any unlisted id gives 0, so callers can pass an
     * empty slot without a check. describe prints this value for tier 2 cards.
     */
    public static short powerOf(Card card) {
        if (card == null) {
            return 0;
        }
        switch (card.id) {
            case 28:
                return 5;
            case 30:
                return 5;
            case 36:
                return 14;
            case 38:
                return 18;
            case 39:
                return 20;
            case 40:
                return 2;
            case 41:
                return 5;
            case 42:
                return 6;
            case 50:
                return 15;
            case 52:
                return 17;
            case 54:
                return 3;
            case 55:
                return 4;
            case 62:
                return 11;
            case 64:
                return 13;
            case 65:
                return 14;
            case 76:
                return 18;
        }
        // Ids with no case get 0, which describe treats as "no power line".
        return 0;
    }

    /**
     * Power of whatever sits in equipment slot 0 of the given hero; -1 there marks an empty slot
     * and gives 0.
     */
    public static short powerOfHero(byte hero) {
        if (Army.equipment[hero][0] != -1) {
            // The Card is built only so powerOf can read its id; the count of 1 has no effect.
            return powerOf(new Card(Army.equipment[hero][0], (byte) 1));
        } else {
            return 0;
        }
    }

    /**
     * Only id 122 carries a value (10); a null card or any other id gives 0.
     */
    public static short extraOf(Card card) {
        if (card == null) {
            return 0;
        }
        switch (card.id) {
            case 122:
                return 10;
        }
        return 0;
    }

    /**
     * Adds extraOf for equipment slots 2 and 3, skipping either one that holds -1. With item 122
     * in both slots the total is 20.
     */
    public static short sumExtra(byte hero) {
        short n = 0;
        short n2 = 0;
        if (Army.equipment[hero][2] != -1) {
            n = extraOf(new Card(Army.equipment[hero][2], (byte) 1));
        }
        if (Army.equipment[hero][3] != -1) {
            n2 = extraOf(new Card(Army.equipment[hero][3], (byte) 1));
        }
        // The int sum is cast back to short; the largest possible sum here, 20, fits easily.
        return (short) (n + n2);
    }

    /**
     * Two stat values for a card by id, indexes 0 and 1, both 0 for null or unlisted ids. Values
     * can be negative, as id 103 gives -5 and -5. describe labels index 0 with STAT_NAMES[4] and
     * index 1 with STAT_NAMES[5] for tier 3 cards.
     */
    public static short[] statsOf(Card card) {
        short[] values = new short[2];
        for (int x = 0; x < values.length; ++x) {
            values[x] = 0;
        }
        if (card == null) {
            return values;
        }
        switch (card.id) {
            case 77:
                values[0] = 2;
                values[1] = 2;
                break;
            case 78:
                values[0] = 3;
                values[1] = 3;
                break;
            case 81:
                values[0] = 6;
                values[1] = 2;
                break;
            case 82:
                values[0] = 8;
                values[1] = 3;
                break;
            case 86:
                values[0] = 10;
                values[1] = 15;
                break;
            case 87:
                values[0] = 11;
                values[1] = 8;
                break;
            case 100:
                values[0] = 25;
                values[1] = 12;
                break;
            case 101:
                values[0] = 12;
                values[1] = 23;
                break;
            case 102:
                values[0] = 25;
                values[1] = 25;
                break;
            case 103:
                values[0] = -5;
                values[1] = -5;
                break;
        }
        return values;
    }

    /**
     * Two-value stats of the card in equipment slot 1, or a zero pair when the slot holds -1.
     */
    public static short[] statsOfHero(byte hero) {
        short[] m = new short[2];
        // A returned array is newly allocated on each call in both branches, so callers may modify
        // it.
        if (Army.equipment[hero][1] != -1) {
            return statsOf(new Card(Army.equipment[hero][1], (byte) 1));
        }
        return m;
    }

    /**
     * Sums the four-slot statsOfItem results for equipment slots 2 and 3, element by element. With
     * item 108 in one slot and item 107 in the other, both at tier 4, the result is {0, 0, 8, 18}.
     */
    public static short[] sumStatsOfHero(byte hero) {
        short[] values = new short[4];
        short[] n = null;
        short[] n2 = null;
        // Slot 2 feeds n2 and slot 3 feeds n; addition order does not change the sum.
        n2 = statsOfItem(new Card(Army.equipment[hero][2], (byte) 1));
        n = statsOfItem(new Card(Army.equipment[hero][3], (byte) 1));
        // Both arrays have length 4 from statsOfItem, so the loop covers all four positions of
        // values.
        for (int y = 0; y < n.length; ++y) {
            values[y] = (short) (n2[y] + n[y]);
        }
        return values;
    }

    /**
     * Four stat values for a card; only tier 4 cards get nonzero entries, and only for the listed
     * ids. Item 108 sets positions 2 and 3 to 8 each, and item 127 lowers positions 0 and 1 by 5.
     */
    public static short[] statsOfItem(Card card) {
        short[] values = new short[4];
        for (int x = values.length - 1; x >= 0; --x) {
            values[0] = 0;
        }
        // Null cards and cards of any tier other than 4 return all zeros.
        if (card == null || card.tier != 4) {
            return values;
        }
        // Ids 104, 105 and 106 only raise position 2, id 107 only position 3, and id 109 only
        // position 0.
        switch (card.id) {
            case 104:
                values[2] = 2;
                break;
            case 105:
                values[2] = 3;
                break;
            case 106:
                values[2] = 5;
                break;
            case 107:
                values[3] = 10;
                break;
            case 108:
                values[2] = 8;
                values[3] = 8;
                break;
            case 109:
                values[0] = 10;
                break;
            case 127:
                values[0] = -5;
                values[1] = -5;
                break;
        }
        return values;
    }

    /**
     * Returns a level's table as groups of two-value short pairs, or null for levels without a
     * case (only 1, 2, 3, 4, 7, 10, 13, 16, 17, 18 and 23 have one). Each call allocates a new
     * array, so a caller can change the result without affecting later calls. Groups differ in
     * length, from one pair to thirteen.
     */
    public static short[][][] tableFor(int level) {

        switch (level) {
            case 1:
                return new short[][][]{
                    {
                        {24, 1}
                     },
                    {
                        {0, 2}
                     },
                    {
                        {22, 3},
                        {0, 4},
                        {22, 5},
                        {0, 6}
                     },
                    {
                        {2, 7},
                        {0, 8},
                        {2, 9},
                        {0, 10},
                        {2, 11},
                        {0, 12},
                        {2, 13}
                     },
                    {
                        {24, 14}
                     },
                    {
                        {0, 15},
                        {2, 16},
                        {1, 17},
                        {0, 18},
                        {2, 19},
                        {0, 20},
                        {1, 21},
                        {2, 22},
                        {1, 23},
                        {0, 24},
                        {1, 25}
                     },
                    {
                        {24, 26}
                     }
                 };
            case 2:
                return new short[][][]{
                    {
                        {2, 1}
                     },
                    {
                        {1, 2},
                        {22, 3},
                        {0, 4},
                        {3, 5},
                        {2, 6},
                        {24, 7},
                        {1, 8},
                        {24, 9}
                     },
                    {
                        {3, 10},
                        {0, 11},
                        {1, 12},
                        {3, 13},
                        {0, 14}
                     },
                    {
                        {2, 15},
                        {0, 16},
                        {2, 17},
                        {0, 18},
                        {1, 19},
                        {2, 20},
                        {0, 21},
                        {1, 22}
                     },
                    {
                        {24, 23}
                     }
                 };
            case 3:
                return new short[][][]{
                    {
                        {2, 1},
                        {0, 2},
                        {1, 3},
                        {0, 4},
                        {2, 5},
                        {1, 6},
                        {0, 7},
                        {2, 8},
                        {0, 9},
                        {1, 10},
                        {2, 11}
                     },
                    {
                        {22, 12},
                        {2, 13},
                        {1, 14},
                        {0, 15},
                        {1, 16},
                        {2, 17},
                        {1, 18}
                     },
                    {
                        {2, 19}
                     },
                    {
                        {2, 20},
                        {1, 21},
                        {22, 22}
                     },
                    {
                        {2, 23},
                        {24, 24},
                        {1, 25},
                        {0, 26},
                        {1, 27},
                        {0, 28}
                     }
                 };
            case 4:
                return new short[][][]{
                    {
                        {0, 1},
                        {6, 2},
                        {1, 3},
                        {6, 4},
                        {0, 5},
                        {6, 6}
                     },
                    {
                        {24, 7}
                     },
                    {
                        {2, 8},
                        {0, 9},
                        {1, 10},
                        {6, 11},
                        {0, 12},
                        {6, 13},
                        {2, 14},
                        {6, 15}
                     },
                    {
                        {24, 16}
                     },
                    {
                        {25, 17}
                     },
                    {
                        {26, 18}
                     },
                    {
                        {27, 19}
                     },
                    {
                        {28, 20}
                     },
                    {
                        {28, 21}
                     },
                    {
                        {6, 22}
                     },
                    {
                        {24, 23}
                     }
                 };
            case 10:
                return new short[][][]{
                    {
                        {0, 1},
                        {11, 2},
                        {0, 3},
                        {11, 4},
                        {2, 5},
                        {0, 6},
                        {11, 7}
                     },
                    {
                        {12, 8},
                        {2, 9},
                        {12, 10}
                     },
                    {
                        {0, 11},
                        {10, 12},
                        {1, 13},
                        {10, 14},
                        {2, 15},
                        {10, 16}
                     },
                    {
                        {0, 17},
                        {10, 18},
                        {2, 19},
                        {10, 20},
                        {10, 21}
                     },
                    {
                        {0, 22},
                        {2, 23},
                        {1, 24},
                        {10, 25}
                     },
                    {
                        {24, 26}
                     },
                    {
                        {25, 27}
                     },
                    {
                        {26, 28}
                     },
                    {
                        {27, 29}
                     },
                    {
                        {10, 30}
                     },
                    {
                        {11, 31}
                     },
                    {
                        {11, 32}
                     },
                    {
                        {12, 33}
                     },
                    {
                        {12, 34}
                     },
                    {
                        {12, 35}
                     },
                    {
                        {22, 36},
                        {46, 38},
                        {22, 39}
                     },
                    {
                        {0, 40}
                     },
                    {
                        {0, 41},
                        {22, 42}
                     },
                    {
                        {0, 43}
                     },
                    {
                        {24, 44},
                        {46, 46}
                     },
                    {
                        {22, 47}
                     },
                    {
                        {10, 48},
                        {11, 49}
                     },
                    {
                        {24, 50}
                     }
                 };
            case 13:
                return new short[][][]{
                    {
                        {1, 1},
                        {2, 2}
                     },
                    {
                        {10, 3},
                        {0, 4},
                        {10, 5},
                        {0, 6}
                     }
                 };
            case 16:
                return new short[][][]{
                    {
                        {24, 1}
                     },
                    {
                        {0, 2}
                     },
                    {
                        {0, 3}
                     },
                    {
                        {0, 4}
                     },
                    {
                        {24, 5}
                     }
                 };
            case 17:
                return new short[][][]{
                    {
                        {24, 1}
                     }
                 };
            case 18:
                return new short[][][]{
                    {
                        {8, 1},
                        {0, 2},
                        {8, 3},
                        {1, 4},
                        {0, 5},
                        {8, 6},
                        {2, 7},
                        {8, 8},
                        {0, 9},
                        {2, 10},
                        {8, 11},
                        {2, 7},
                        {0, 12}
                     },
                    {
                        {22, 13}
                     },
                    {
                        {8, 14},
                        {2, 15},
                        {8, 16},
                        {8, 17}
                     },
                    {
                        {0, 18},
                        {22, 19},
                        {2, 20},
                        {22, 21},
                        {37, 22},
                        {0, 23},
                        {37, 24},
                        {37, 25},
                        {2, 26}
                     },
                    {
                        {37, 27},
                        {2, 28},
                        {1, 29},
                        {1, 29},
                        {37, 30},
                        {2, 31},
                        {0, 32},
                        {2, 33},
                        {1, 34},
                        {2, 35},
                        {0, 36}
                     },
                    {
                        {22, 37},
                        {37, 38}
                     },
                    {
                        {24, 39}
                     },
                    {
                        {0, 40},
                        {37, 41},
                        {1, 42},
                        {37, 43},
                        {0, 44},
                        {3, 45}
                     },
                    {
                        {37, 46},
                        {0, 47},
                        {37, 48},
                        {2, 49},
                        {37, 50}
                     },
                    {
                        {24, 51}
                     },
                    {
                        {24, 52}
                     }
                 };
            case 23:
                return new short[][][]{
                    {
                        {35, 1},
                        {2, 2},
                        {35, 3}
                     },
                    {
                        {0, 4},
                        {0, 5},
                        {1, 6},
                        {2, 7}
                     }
                 };
            case 7:
                return new short[][][]{
                    {
                        {1, 1},
                        {0, 2}
                     },
                    {
                        {0, 3},
                        {1, 4}
                     },
                    {
                        {24, 5}
                     }
                 };
            default:
                // Callers must handle null for any other level.
                return null;
        }
    }

    /**
     * Maps a stage and an NPC to a code, some of which depend on quest progress in
     * UnitSlots.quests; -1 means nothing applies. Only stages 4 and 10 have entries. At stage 4,
     * NPC 45 gives 8 once quest 5 is finished and 7 before that.
     */
    public static final int buildingCode(int stage, int npc) {
        switch (stage) {
            case 4:
                switch (npc) {
                    case 40:
                        return 4;
                    case 39:
                        return 5;
                    case 41:
                        return 6;
                    case 45:
                        // Reads shared quest state, so the answer for the same arguments changes
                        // as quests progress.
                        if (UnitSlots.quests[5].state == UnitSlots.STATE_FINISHED) {
                            return 8;
                        }
                        return 7;
                    case 35:
                        if (UnitSlots.quests[6].state == UnitSlots.STATE_FINISHED) {
                            return 9;
                        }
                        return -1;
                }
                return -1;
            case 10:
                switch (npc) {
                    case 39:
                        return 6;
                    case 40:
                        return 7;
                    case 41:
                        return 8;
                    case 45:
                        // Quest 10 is tested before quest 7, so once both are finished the code is
                        // 11, not 10.
                        if (UnitSlots.quests[10].state == UnitSlots.STATE_FINISHED) {
                            return 11;
                        }
                        if (UnitSlots.quests[7].state == UnitSlots.STATE_FINISHED) {
                            return 10;
                        }
                        return -1;
                    case 46:
                        // An open quest 7 takes priority over every finished combination below it.
                        if (UnitSlots.quests[7].state == UnitSlots.STATE_OPEN) {
                            return 12;
                        }
                        // This three-quest test must come before the two-quest test below; in the
                        // other order a state with all three finished would return 13 and 14 would
                        // never be reached.
                        if (UnitSlots.quests[7].state == UnitSlots.STATE_FINISHED && UnitSlots.quests[8].state == UnitSlots.STATE_FINISHED && UnitSlots.quests[10].state == UnitSlots.STATE_FINISHED) {

                            return 14;
                        }
                        if (UnitSlots.quests[7].state == UnitSlots.STATE_FINISHED && UnitSlots.quests[8].state == UnitSlots.STATE_FINISHED) {

                            return 13;
                        }
                        return -1;
                    case 47:
                        if (UnitSlots.quests[10].state == UnitSlots.STATE_FINISHED) {
                            return 9;
                        }
                        return -1;
                }
                return -1;
        }
        return -1;
    }

    // options[0] holds the used length; 22 is appended when any option was added
    public static final int[] optionsFor(int stage, int npc) {
        // Starts at 1 because position 0 is reserved for the used length.
        int count = 1;
        // Seven slots are more than enough: at most two choices, plus 22, plus the length slot, so
        // at most four positions are used.
        int[] options = new int[7];

        switch (stage) {
            case 4:
                switch (npc) {
                    case 40:
                    case 39:
                        // Each option is added only if UnitSlots.canTake allows it, so the list
                        // reflects current shared state. At stage 4 with NPC 39 and both allowed,
                        // the result starts {4, 20, 21, 22}.
                        if (UnitSlots.canTake(20)) {
                            options[count++] = 20;
                        }
                        if (UnitSlots.canTake(21)) {
                            options[count++] = 21;
                        }
                        break;
                    case 41:
                        if (UnitSlots.canTake(19)) {
                            options[count++] = 19;
                        }
                        break;
                }
                // 22 is added only after a real option, so an NPC with nothing to offer gets a
                // bare list of length 1.
                if (count > 1) {
                    options[count++] = 22;
                }
                // Stores the used length, counting position 0 itself.
                options[0] = count;
                return options;
        }
        switch (stage) {
            case 10:
                switch (npc) {
                    case 40:
                    case 39:
                        if (UnitSlots.canTake(20)) {
                            options[count++] = 20;
                        }
                        if (UnitSlots.canTake(21)) {
                            options[count++] = 21;
                        }
                        break;
                    case 41:
                        if (UnitSlots.canTake(19)) {
                            options[count++] = 19;
                        }
                        break;
                }
                if (count > 1) {
                    options[count++] = 22;
                }
                options[0] = count;
                return options;
        }
        // Stages other than 4 and 10 get options[0] = 1, meaning no entries.
        options[0] = count;
        return options;
    }

    /**
     * Returns -1 for every pair of arguments.
     */
    public static byte defaultCode(int x, int y) {
        return -1;
    }

    /**
     * Returns null for every argument, so callers must be ready for a null name.
     */
    public static String defaultName(int x) {
        return null;
    }

    /**
     * Fills motion and layout fields of an Effect according to effect.kind. Kinds without a case
     * are left untouched, and each case sets only the fields it names, so every other field keeps
     * whatever value it had before. Kind 145 alone sets wanderRange, and kinds 154, 156, 158 to
     * 199, 179 and 192 also write into effect.state, which must therefore be non-null for those
     * kinds.
     */
    public static void applyUnitStats(Effect effect) {
        switch (effect.kind) {
            // Kind 0 is the only one of kinds 0 to 3 that sets typeId; kinds 1 to 3 leave typeId
            // unchanged.
            case 0: {
                effect.id = 0;
                effect.typeId = 0;
                effect.speed = 2;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 7;
                effect.height = 38;
                effect.layer = 2;
                break;
            }
            // Kinds 1 to 3 copy their kind into id and otherwise match kind 0.
            case 1: {
                effect.id = 1;
                effect.speed = 2;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 7;
                effect.height = 38;
                effect.layer = 2;
                break;
            }
            case 2: {
                effect.id = 2;
                effect.speed = 2;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 7;
                effect.height = 38;
                effect.layer = 2;
                break;
            }
            case 3: {
                effect.id = 3;
                effect.speed = 2;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 7;
                effect.height = 38;
                effect.layer = 2;
                break;
            }
            // Only the speed is set for this kind.
            case 101:
                effect.speed = 1;
                break;
            case 110:
            case 112:
            case 113:
            case 120:
            case 123:
            case 124:
            case 127:
            case 128:
            case 131:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 146:
            case 147:
            case 148:
            case 149:
            case 177:
            case 178:
            case 189:
                effect.speed = 1;
                effect.startAction = 2;
                effect.pushMask = 0;
                break;
            case 145:
                effect.speed = 2;
                effect.startAction = 2;
                effect.wanderRange = 48;
                effect.pushMask = 3;
                effect.typeId = 1;
                break;
            case 150:
                effect.speed = 1;
                effect.startAction = 2;
                effect.pushMask = 0;
                break;
            case 151:
                effect.speed = 1;
                effect.startAction = 2;
                effect.pushMask = 0;
                break;
            // Kinds 154 and 156 set identical values; kind 179 below differs from them only in
            // pushMask (6 instead of 7).
            case 154: {
                effect.id = 4;
                effect.typeId = 3;
                effect.speed = 2;
                // Writes into the effect's state object, not into the effect itself.
                effect.state.opcode = -18;
                effect.state.trigger = 5;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 7;
                effect.height = 38;
                break;
            }
            case 156: {
                effect.id = 4;
                effect.typeId = 3;
                effect.speed = 2;
                effect.state.opcode = -18;
                effect.state.trigger = 5;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 7;
                effect.height = 38;
                break;
            }
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 166:
            case 167:
            case 169:
            case 182:
            case 191:
            case 199: {
                effect.typeId = 3;
                effect.speed = 1;
                effect.state.opcode = -18;
                effect.state.trigger = 5;
                effect.startAction = 2;
                effect.pushMask = 0;
                effect.height = 38;
                effect.layer = 2;
                break;
            }
            case 175: {
                effect.id = 175;
                effect.typeId = 3;
                effect.speed = 0;
                effect.startAction = 0;
                effect.maxTime = 20;
                effect.pushMask = 0;
                effect.height = 38;
                break;
            }
            // Same values as 154 and 156 except pushMask 6.
            case 179: {
                effect.id = 4;
                effect.typeId = 3;
                effect.speed = 2;
                effect.state.opcode = -18;
                effect.state.trigger = 5;
                effect.startAction = 2;
                effect.maxTime = 20;
                effect.pushMask = 6;
                effect.height = 38;
                break;
            }
            case 190:
                effect.id = 176;
                effect.speed = 0;
                effect.typeId = 3;
                effect.startAction = 0;
                effect.maxTime = 20;
                effect.pushMask = 0;
                effect.height = 38;
                break;
            case 192: {
                effect.typeId = 3;
                effect.speed = 1;
                effect.state.opcode = -18;
                effect.state.trigger = 5;
                effect.startAction = 2;
                effect.pushMask = 0;
                effect.height = 38;
                effect.layer = 2;
                break;
            }
            // Sets group and typeId but leaves speed, startAction and height as they were.
            case 193:
                effect.typeId = 5;
                effect.group = 0;
                effect.pushMask = 0;
                break;
            case 194:
            case 195:
            case 196:
                effect.speed = 1;
                effect.startAction = 2;
                effect.layer = 2;
                effect.pushMask = 0;
                break;
        }
    }

    /**
     * Returns 1000 for every hero.
     */
    public static int expForLevel(byte hero) {
        return 1000;
    }

    /**
     * Returns 0 for every team.
     */
    public static short bonusFromUnits(Actor[] team) {
        return 0;
    }

    /**
     * Returns 1 for 0 to 9 and 2 for 10 to 99; everything else, including negatives and values of
     * 1000 or more, returns 3. For example, 1234 and -5 both give 3.
     */
    public static int digitCount(int k) {
        if (k >= 0 && k < 10) {
            return 1;
        }
        if (k >= 10 && k < 100) {
            return 2;
        }
        // Catch-all case: 3 is exact only for 100 to 999.
        return 3;
    }

    /**
     * Returns a two-element start and end pair for a type, or null for types without a case (2, 3
     * and everything above 5). The ranges chain, with each end equal to the next start: 0 to 15,
     * 15 to 34, 34 to 42 and 42 to 51.
     */
    public static int[] rangeFor(byte type) {
        int[] g = new int[2];
        switch (type) {
            case 0: {
                g[0] = 0;
                g[1] = 15;
                break;
            }
            case 1: {
                g[0] = 15;
                g[1] = 34;
                break;
            }
            case 4: {
                g[0] = 34;
                g[1] = 42;
                break;
            }
            case 5: {
                g[0] = 42;
                g[1] = 51;
                break;
            }
            default: {
                // Callers must handle null before reading g[0].
                g = null;
                break;
            }
        }
        return g;
    }

    /**
     * Builds a card's description text. Tier 2 cards get a power line, tier 3 cards get up to two
     * stat entries joined by a full-width comma, and the marker "%n%" follows whenever stat text
     * was written. Every card except tier 3 then gets GameText.itemEffect. A tier 3 card with id
     * 78 gives its two stat names each followed by " +3", with the separator between them and
     * "%n%" at the end. A null card gives "".
     */
    public static String describe(Card card) {
        if (card == null) {
            return "";
        }
        String description = "";

        // Only tiers 2 and 3 contribute stat text; other tiers go straight to the effect text.
        if (card.tier == 2) {
            short value = powerOf(card);
            if (value != 0) {
                description += GameText.STAT_NAMES[2];
                // Writing the sign and then Math.abs keeps a negative value from printing a double
                // minus: -5 becomes " -5".
                if (value > 0) {
                    description += " +" + Math.abs(value);
                } else if (value < 0) {
                    description += " -" + Math.abs(value);
                }
            }
        } else if (card.tier == 3) {
            // statsOf is called once per index; index 0 is labeled with STAT_NAMES[4] and index 1
            // with STAT_NAMES[5].
            short value = statsOf(card)[0];
            if (value != 0) {
                description += GameText.STAT_NAMES[4];
                if (value > 0) {
                    description += " +" + Math.abs(value);
                } else if (value < 0) {
                    description += " -" + Math.abs(value);
                }
            }
            value = statsOf(card)[1];
            if (value != 0) {
                // The separator goes in only when the first stat already produced text, so a card
                // whose first stat is 0 starts directly with its second stat.
                if (description != "") {
                    description += "，";
                }
                description += GameText.STAT_NAMES[5];
                if (value > 0) {
                    description += " +" + Math.abs(value);
                } else if (value < 0) {
                    description += " -" + Math.abs(value);
                }
            }
        }
        // The marker is appended only after stat text, so a card without stats begins directly
        // with its effect text.
        if (description != "") {
            description += "%n%";
        }
        // Tier 3 cards show only their stats, never an effect line.
        if (card.tier != 3) {
            description += GameText.itemEffect(card.id);
        }
        return description;
    }

    /**
     * Reorders 0 to 5 as 0→0, 1→2, 2→1, 3→5, 4→3, 5→4; any other input gives -1.
     */
    public static byte mapCode(byte x) {
        switch (x) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 5;
            case 4:
                return 3;
            case 5:
                return 4;
        }
        return -1;
    }

    /**
     * Picks 1, 2 or 3 from one roll, ignoring level. If the roll falls in 0 to 9, then 0 to 1 give
     * 1, 2 to 6 give 2 and 7 to 9 give 3, a 2:5:3 split.
     */
    public static byte randomEnemyCount(byte level) {
        byte roll = (byte) Util.randomBelow(10);
        // Handles rolls of 1 and below, including any negative value.
        if (roll <= 1) {
            return 1;
        }
        // The lower bound is already implied by the previous test failing.
        if (roll >= 2 && roll <= 6) {
            return 2;
        }
        return 3;
    }

    /**
     * Fills three enemy-kind slots for a level from one rollSmall roll taken before the loop, so
     * all three slots always receive the same kind. Levels with no case return {0, 0, 0}. At level
     * 3, a roll of 5 gives {31, 31, 31} and a roll of 6 gives {26, 26, 26}.
     */
    public static short[] enemyKindsFor(byte level) {
        short[] units = new short[3];
        // A single roll per call, shared by every slot and by whichever level case runs.
        int rand = rollSmall();

        switch (level) {
            case 14: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 46;
                    } else {
                        units[j] = 42;
                    }
                }
                break;
            }
            case 11: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 41;
                    } else {
                        units[j] = 42;
                    }
                }
                break;
            }
            case 8: {
                for (int j = 0; j < units.length; ++j) {
                    // Levels 3, 5, 6, 7, 8 and 9 split with < 6, while the rest use <= 6, so the
                    // first kind wins on 6 of the 12 roll values instead of 7.
                    if (rand < 6) {
                        units[j] = 36;
                    } else {
                        units[j] = 39;
                    }
                }
                break;
            }
            case 3: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand < 6) {
                        units[j] = 31;
                    } else {
                        units[j] = 26;
                    }
                }
                break;
            }
            case 19: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 43;
                    } else {
                        units[j] = 46;
                    }
                }
                break;
            }
            case 21: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 51;
                    } else {
                        units[j] = 54;
                    }
                }
                break;
            }
            case 15: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 46;
                    } else {
                        units[j] = 42;
                    }
                }
                break;
            }
            case 16: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 46;
                    } else {
                        units[j] = 42;
                    }
                }
                break;
            }
            case 17: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 46;
                    } else {
                        units[j] = 42;
                    }
                }
                break;
            }
            case 5: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand < 6) {
                        units[j] = 27;
                    } else {
                        units[j] = 28;
                    }
                }
                break;
            }
            case 7: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand < 6) {
                        units[j] = 27;
                    } else {
                        units[j] = 28;
                    }
                }
                break;
            }
            case 20: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 43;
                    } else {
                        units[j] = 46;
                    }
                }
                break;
            }
            case 6: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand < 6) {
                        units[j] = 27;
                    } else {
                        units[j] = 28;
                    }
                }
                break;
            }
            case 9: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand < 6) {
                        units[j] = 36;
                    } else {
                        units[j] = 39;
                    }
                }
                break;
            }
            case 12: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 41;
                    } else {
                        units[j] = 42;
                    }
                }
                break;
            }
            case 22: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 51;
                    } else {
                        units[j] = 54;
                    }
                }
                break;
            }
            case 23: {
                for (int j = 0; j < units.length; ++j) {
                    if (rand <= 6) {
                        units[j] = 51;
                    } else {
                        units[j] = 54;
                    }
                }
                break;
            }
        }
        // A new array on each call; unlisted levels keep Java's default zeros.
        return units;
    }

    /**
     * False only for kinds 20 and 21, the same two kinds bossSkillFor gives skills to; every other
     * kind returns true.
     */
    public static boolean isAvailable(short kind) {
        return kind != 20 && kind != 21;
    }

    /**
     * Twelve possible values, which the thresholds in enemyKindsFor split as 6 or 7 of 12.
     */
    private static int rollSmall() {
        return Util.randomBelow(12);
    }

    /**
     * Chooses a skill for a unit kind: kind 20 always gets 53, and kind 21 gets 56 for rolls 0 to
     * 70 and 57 for rolls 71 to 100. Any other kind gets -1. With rolls 0 to 99, kind 21 gets
     * skill 56 on 71 values and skill 57 on 29.
     */
    public static byte bossSkillFor(short kind) {
        int skill = -1;
        byte rand = (byte) Util.randomBelow(100);
        switch (kind) {
            case 20:
                skill = 53;
                break;
            case 21:
                // The roll is taken for every kind but is only read for kind 21.
                if (rand >= 0 && rand <= 70) {
                    skill = 56;
                    break;
                } else if (rand > 70 && rand <= 100) {
                    skill = 57;
                    break;
                }
                break;
        }
        return (byte) skill;
    }

    /**
     * Skill 0 gives 2; every other skill gives 1.
     */
    public static byte countFor(byte skill) {
        int c = -1;
        switch (skill) {
            case 0:
                c = 2;
                break;
            default:
                c = 1;
                break;
        }
        return (byte) c;
    }

    /**
     * Maps a skill to a pose number, grouping skills that share a pose. For example, 0 and 18 give
     * 8, and 2, 24 and 56 give 21. Any skill without a case, including negatives, gives 10.
     */
    public static byte skillPose(byte skill) {
        switch (skill) {
            case 0:
            case 18: {
                return 8;
            }
            case 8:
            case 9:
            case 10:
            case 16:
            case 17:
            case 57: {
                return 7;
            }
            case 2:
            case 24:
            case 56: {
                return 21;
            }
            case 53: {
                return 9;
            }
            case 1: {
                return 25;
            }
            case 25:
            case 26: {
                return 19;
            }
        }
        return 10;
    }

    /**
     * True only for skills 16, 17, 18 and 57.
     */
    public static boolean isMagic(short skill) {
        switch (skill) {
            case 18:
            case 57:
            case 17:
            case 16: {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a hero may equip a card. Only tier 2 cards are restricted, by id band: below
     * 40 for hero 0, 40 to 52 for hero 1, 53 to 65 for hero 2, and 66 or more for hero 3. Cards of
     * any other tier fit every hero. Item 42, for example, fits hero 1 only.
     */
    public static boolean canEquip(Card card, byte hero) {
        boolean fits = true;
        byte tier = card.tier;
        short rank = card.id;

        // Tiers other than 2 skip the switch, so fits stays true.
        switch (tier) {
            case 2: {
                // The bands are tested in ascending order, so each else-if only sees ids at or
                // above the previous limit.
                if (rank < 40) {
                    if (hero == 0) {
                        fits = true;
                        break;
                    }
                    fits = false;
                    break;
                } else if (rank < 53) {
                    if (hero == 1) {
                        fits = true;
                        break;
                    }
                    fits = false;
                    break;
                } else if (rank < 66) {
                    if (hero == 2) {
                        fits = true;
                        break;
                    }
                    fits = false;
                    break;
                } else {
                    if (hero == 3) {
                        fits = true;
                        break;
                    }
                    fits = false;
                    break;
                }
            }
        }
        return fits;
    }

    /**
     * Passes 0 to 3 through unchanged as a short; anything else gives -1.
     */
    public static short toLevel(byte x) {
        switch (x) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        return -1;
    }

    /**
     * Chooses a backdrop image name from GameScene.stageId and sets the matching
     * Config.backdropColor as a side effect. Stage groups are checked in order: 14 to 16, then 3,
     * 17, 19 and 20, then 5 to 7 and 11 to 13, then 8 and 9. Any other stage gets the last name
     * and color. Stages 8 and 9 end up with the same result as stage 3.
     */
    public static String backdropName() {
        if (GameScene.stageId == 14 || GameScene.stageId == 15 || GameScene.stageId == 16) {
            // The color is written only when it differs, so repeated calls for the same stage
            // leave Config unchanged.
            if (Config.backdropColor != 1338439) {
                Config.backdropColor = 1338439;
            }
            return "menu_number1";
        }
        if (GameScene.stageId == 3 || GameScene.stageId == 17 || GameScene.stageId == 19 || GameScene.stageId == 20) {
            if (Config.backdropColor != 5689390) {
                Config.backdropColor = 5689390;
            }
            return "ui0";
        }
        if (GameScene.stageId == 5 || GameScene.stageId == 6 || GameScene.stageId == 7 || GameScene.stageId == 11 || GameScene.stageId == 12 || GameScene.stageId == 13) {
            if (Config.backdropColor != 3039874) {
                Config.backdropColor = 3039874;
            }
            return "shandong";
        }
        if (GameScene.stageId == 8 || GameScene.stageId == 9) {
            if (Config.backdropColor != 5689390) {
                Config.backdropColor = 5689390;
            }
            return "ui0";
        }
        if (Config.backdropColor != 933471) {
            Config.backdropColor = 933471;
        }
        // Default for every stage not listed above, including stage ids of 0 and below.
        return "gongdian";
    }

    /**
     * Screen x for an effect kind relative to baseX; most listed kinds return baseX unchanged, and
     * kind 292 shifts right by 70. Unlisted kinds return 0, not baseX. The skill argument is never
     * read.
     */
    public static int effectX(short kind, int baseX, short skill) {
        switch (kind) {
            case 270: {
                return baseX;
            }
            case 277: {
                return baseX;
            }
            case 296: {
                return baseX;
            }
            case 291: {
                return baseX;
            }
            case 292: {
                return baseX + 70;
            }
            case 293: {
                return baseX;
            }
            case 286: {
                return baseX;
            }
            case 284: {
                return baseX;
            }
            case 288: {
                return baseX;
            }
            case 295: {
                return baseX;
            }
            case 350: {
                return baseX;
            }
            case 279: {
                return baseX;
            }
            case 280: {
                return baseX;
            }
        }
        // Unlisted kinds give an absolute 0 rather than an offset.
        return 0;
    }

    /**
     * Screen y for an effect kind relative to baseY, with shifts such as -20 for kinds 270 and
     * 288, -85 for 293, -15 for 350 and +10 for 280. Unlisted kinds return 0, and the skill
     * argument is never read.
     */
    public static int effectY(short kind, int baseY, short skill) {
        switch (kind) {
            case 270: {
                return baseY - 20;
            }
            case 277: {
                return baseY;
            }
            case 296: {
                return baseY;
            }
            case 291: {
                return baseY;
            }
            case 292: {
                return baseY;
            }
            case 293: {
                return baseY - 85;
            }
            case 286: {
                return baseY;
            }
            case 284: {
                return baseY;
            }
            case 288: {
                return baseY - 20;
            }
            case 295: {
                return baseY;
            }
            case 350: {
                return baseY - 15;
            }
            case 279: {
                return baseY;
            }
            case 280: {
                return baseY + 10;
            }
        }
        return 0;
    }

    // Skill 18 (rain): start x of drop i (it falls 15 left, 30 down per frame from y -20) and the y where it splashes,
    // so that the 15 splashes spread over the enemy rows.
    private static final short[] rainX = {57, 110, 148, 91, 144, 87, 140, 83, 121, 79, 117, 60, 113, 151, 94};
    private static final short[] rainY = {64, 105, 146, 97, 138, 89, 130, 81, 122, 73, 114, 65, 106, 147, 98};

    /**
     * i must be 0 to 14, because the table has 15 entries; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int rainStartX(int i) {
        return rainX[i];
    }

    /**
     * Same index range as rainStartX: 0 to 14.
     */
    public static int rainFloor(int i) {
        return rainY[i];
    }

    /**
     * Cost for an index from 0 to 14, 0 for anything else; index 3, for example, costs 160.
     */
    public static final int costOf(int x) {
        switch (x) {
            case 0: {
                return 200;
            }
            case 2: {
                return 145;
            }
            case 7: {
                return 200;
            }
            case 5: {
                return 175;
            }
            case 1: {
                return 85;
            }
            case 4: {
                return 93;
            }
            case 6: {
                return 150;
            }
            case 3: {
                return 160;
            }
            case 9: {
                return 155;
            }
            case 10: {
                return 225;
            }
            case 8: {
                return 100;
            }
            case 11: {
                return 115;
            }
            case 13: {
                return 90;
            }
            case 12: {
                return 140;
            }
            case 14: {
                return 195;
            }
        }
        return 0;
    }

    /**
     * Time value for the same indexes as costOf, 0 for anything else; index 3 pairs its cost of
     * 160 with a time of 200.
     */
    public static final int timeOf(int x) {
        switch (x) {
            case 0: {
                return 116;
            }
            case 2: {
                return 120;
            }
            case 7: {
                return 155;
            }
            case 5: {
                return 131;
            }
            case 1: {
                return 100;
            }
            case 4: {
                return 88;
            }
            case 6: {
                return 130;
            }
            case 3: {
                return 200;
            }
            case 9: {
                return 130;
            }
            case 10: {
                return 146;
            }
            case 8: {
                return 100;
            }
            case 11: {
                return 100;
            }
            case 13: {
                return 155;
            }
            case 12: {
                return 90;
            }
            case 14: {
                return 200;
            }
        }
        return 0;
    }

    /**
     * Eight stat values for a unit kind, in a new array on each call. Kinds 20, 21, 88 and 89
     * carry 999 in position 2 and much larger values in position 1 than the others. Kinds with no
     * case fall back to the default row instead of zeros.
     */
    public static short[] detailsOf(short kind) {
        short[] info = new short[8];
        switch (kind) {
            case 20: {
                info[0] = 45;
                info[1] = 5000;
                info[2] = 999;
                info[3] = 50;
                info[4] = 60;
                info[5] = 30;
                info[6] = 55;
                info[7] = 25;
                break;
            }
            case 21: {
                info[0] = 50;
                info[1] = 8000;
                info[2] = 999;
                info[3] = 60;
                info[4] = 70;
                info[5] = 40;
                info[6] = 60;
                info[7] = 30;
                break;
            }
            case 26: {
                info[0] = 5;
                info[1] = 50;
                info[2] = 15;
                info[3] = 13;
                info[4] = 20;
                info[5] = 18;
                info[6] = 12;
                info[7] = 12;
                break;
            }
            case 27: {
                info[0] = 13;
                info[1] = 100;
                info[2] = 38;
                info[3] = 16;
                info[4] = 26;
                info[5] = 19;
                info[6] = 15;
                info[7] = 12;
                break;
            }
            case 28: {
                info[0] = 16;
                info[1] = 130;
                info[2] = 50;
                info[3] = 18;
                info[4] = 30;
                info[5] = 18;
                info[6] = 17;
                info[7] = 11;
                break;
            }
            case 31: {
                info[0] = 8;
                info[1] = 70;
                info[2] = 20;
                info[3] = 14;
                info[4] = 22;
                info[5] = 10;
                info[6] = 14;
                info[7] = 14;
                break;
            }
            case 88: {
                info[0] = 20;
                info[1] = 1000;
                info[2] = 999;
                info[3] = 30;
                info[4] = 38;
                info[5] = 25;
                info[6] = 35;
                info[7] = 20;
                break;
            }
            case 35: {
                info[0] = 23;
                info[1] = 210;
                info[2] = 50;
                info[3] = 28;
                info[4] = 38;
                info[5] = 16;
                info[6] = 25;
                info[7] = 10;
                break;
            }
            case 36: {
                info[0] = 22;
                info[1] = 200;
                info[2] = 60;
                info[3] = 25;
                info[4] = 37;
                info[5] = 17;
                info[6] = 28;
                info[7] = 14;
                break;
            }
            case 89: {
                info[0] = 60;
                info[1] = 2200;
                info[2] = 999;
                info[3] = 35;
                info[4] = 46;
                info[5] = 35;
                info[6] = 50;
                info[7] = 45;
                break;
            }
            case 39: {
                info[0] = 30;
                info[1] = 270;
                info[2] = 100;
                info[3] = 32;
                info[4] = 43;
                info[5] = 20;
                info[6] = 31;
                info[7] = 15;
                break;
            }
            case 41: {
                info[0] = 30;
                info[1] = 270;
                info[2] = 50;
                info[3] = 32;
                info[4] = 40;
                info[5] = 15;
                info[6] = 30;
                info[7] = 15;
                break;
            }
            case 42: {
                info[0] = 32;
                info[1] = 300;
                info[2] = 40;
                info[3] = 35;
                info[4] = 42;
                info[5] = 20;
                info[6] = 35;
                info[7] = 17;
                break;
            }
            case 43: {
                info[0] = 38;
                info[1] = 380;
                info[2] = 40;
                info[3] = 42;
                info[4] = 45;
                info[5] = 18;
                info[6] = 38;
                info[7] = 18;
                break;
            }
            case 46: {
                info[0] = 35;
                info[1] = 330;
                info[2] = 55;
                info[3] = 38;
                info[4] = 40;
                info[5] = 18;
                info[6] = 32;
                info[7] = 18;
                break;
            }
            case 51: {
                info[0] = 45;
                info[1] = 430;
                info[2] = 70;
                info[3] = 48;
                info[4] = 51;
                info[5] = 19;
                info[6] = 40;
                info[7] = 20;
                break;
            }
            case 54: {
                info[0] = 48;
                info[1] = 480;
                info[2] = 130;
                info[3] = 50;
                info[4] = 48;
                info[5] = 37;
                info[6] = 48;
                info[7] = 22;
                break;
            }
            // The fallback is nonzero in positions 0, 1, 2 and 7, so an unknown kind still gets
            // usable values.
            default: {
                info[0] = 1;
                info[1] = 10;
                info[2] = 100;
                info[3] = 0;
                info[4] = 0;
                info[5] = 0;
                info[6] = 0;
                info[7] = 10;
                break;
            }
        }
        return info;
    }

    /**
     * Maps a speaker id to a portrait index: 0 to 3 and 10 map to themselves, 11 maps to 9, and 12
     * to 16 map to 4 to 8. Any other speaker gives -1.
     */
    public static final byte portraitIndex(int speaker) {
        switch (speaker) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 10:
                return 10;
            case 11:
                return 9;
            case 12:
                return 4;
            case 13:
                return 5;
            case 14:
                return 6;
            case 15:
                return 7;
            case 16:
                return 8;
        }
        return -1;
    }

    /**
     * Cost of a skill; skills without a case cost 0. All listed costs, at most 50, fit in the byte
     * return value.
     */
    public static byte mpCostOf(byte skill) {
        int cost = 0;
        switch (skill) {
            case 9: {
                cost = 30;
                break;
            }
            case 8:
            case 0: {
                cost = 10;
                break;
            }
            case 10:
            case 2: {
                cost = 20;
                break;
            }
            case 1:
            case 16: {
                cost = 15;
                break;
            }
            case 24: {
                cost = 5;
                break;
            }
            case 26: {
                cost = 50;
                break;
            }
            case 18:
            case 25: {
                cost = 35;
                break;
            }
            case 17: {
                cost = 20;
                break;
            }
        }

        return (byte) cost;
    }

    /**
     * The returned text is whatever GameText.locationName gives for the level.
     */
    public static String stageName(byte level) {

        String name = "没有这张地图";
       
        name =  GameText.locationName(level);

        return name;
    }

    /**
     * Only stages 4 and 10 have a price (300 and 800); every other stage gives 0.
     */
    public static short lodgingPriceOf(byte stage) {
        short price = 0;
        switch (stage) {
            case 4: {
                price = 300;
                break;
            }
            case 10: {
                price = 800;
                break;
            }
        }
        return price;
    }

    /**
     * Applies a numbered event to shared state: types 0, 1 and 4 set flags in
     * GameCanvas.settingsData, types 2 and 5 add money, type 3 adds experience, and type 6 adds
     * items. Types with no case do nothing. Each call applies its effect again, so calling twice
     * doubles money or items.
     */
    public static void applyEvent(int type) {
        switch (type) {
            case 0: {
                // Types 0, 1 and 4 set settingsData positions 1, 2 and 3.
                GameCanvas.settingsData[1] = 1;
                break;
            }
            case 1: {
                // Position 2 is the flag priceOf checks, so this switches every buy and sell price
                // to 60 percent.
                GameCanvas.settingsData[2] = 1;
                break;
            }
            case 2: {
                Army.money += 20000;
                break;
            }
            case 3: {
                // Walks the first partySize party slots; a slot holding -1 is skipped.
                for (int x = 0; x < Army.partySize; ++x) {
                    // Runs three times per member, so each member gains 3000 experience in 1000
                    // steps, with gainLevels called after each step.
                    for (int y = 0; y < 3; ++y) {
                        if (Army.party[x] != -1) {
                            int slot = Army.party[x];
                            int progress = Army.exp[slot];
                            Army.exp[slot] = progress + 1000;
                            Army.gainLevels((byte) slot);
                        }
                    }
                }
                break;
            }
            case 4: {
                GameCanvas.settingsData[3] = 1;
                break;
            }
            case 5: {
                Army.money += 5000;
                break;
            }
            case 6: {
                // Adds two cards, item 2 and item 5, each with count 2.
                Army.addItem(new Card((short) 2, (byte) 2));
                Army.addItem(new Card((short) 5, (byte) 2));
                break;
            }
        }
    }
}
