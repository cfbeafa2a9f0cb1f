/**
 * Stores a card's id and count and derives its tier, sub-tier and slot from fixed id bands at
 * construction; compare orders two cards by id with nulls handled, and adjust keeps the count
 * between 0 and 99.
 */
public class Card
{

    public short id;
    public byte tier;
    public byte count;
    public byte subTier;
    public byte slot;

    public Card(short pId, byte pCount) {
        id = pId;
        count = pCount;
        computeTier();
        computeSlot();
    }

    /**
     * Bands: ids below 26 are tier 0 with sub-tier splits at 15 and 18, 26–76 tier 2, 77–103 tier
     * 3, 104–127 tier 4, 128–201 tier 1, the rest tier 5.
     */
    public void computeTier() {
        if(id < 26)
        {
            tier = 0;
            if(id < 15)
                subTier = 0;
            else
            if(id < 18)
                subTier = 1;
            else
                subTier = 2;
        } else
        if(id < 77)
            tier = 2;
        else
        if(id < 104)
            tier = 3;
        else
        if(id < 128)
            tier = 4;
        else
        if(id < 202)
            tier = 1;
        else
            tier = 5;
    }

    /**
     * Needs tier set first; e.g. id 45 is tier 2 and gets slot 1.
     */
    public void computeSlot() {
        if(tier != 2)
            slot = -1;
        else
        if(id >= 26 && id < 40)
            slot = 0;
        else
        if(id >= 40 && id < 53)
            slot = 1;
        else
        if(id >= 53 && id < 66)
            slot = 2;
        else
            slot = 3;
    }

    public static byte compare(Card c1, Card c2) {
        if(c1 != null && c2 != null)
        {
            if(c1.id > c2.id)
                return -1;
            return (byte)(c1.id >= c2.id ? 0 : 1);
        }
        if(c1 == null && c2 != null)
            return -1;
        return (byte)(c1 != null && c2 == null ? 1 : 0);
    }

    public void adjust(int delta) {
        if(delta >= 0)
            count = (byte)Math.min(99, count + delta);
        else
            count = (byte)Math.max(0, count + delta);
    }
}
