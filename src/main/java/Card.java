public class Card
{

    public short rank;
    public byte tier;
    public byte level;
    public byte subTier;
    public byte slot;

    public Card(short pRank, byte pLevel) {
        rank = pRank;
        level = pLevel;
        computeTier();
        computeSlot();
    }

    public void computeTier() {
        if(rank < 26)
        {
            tier = 0;
            if(rank < 15)
                subTier = 0;
            else
            if(rank < 18)
                subTier = 1;
            else
                subTier = 2;
        } else
        if(rank < 77)
            tier = 2;
        else
        if(rank < 104)
            tier = 3;
        else
        if(rank < 128)
            tier = 4;
        else
        if(rank < 202)
            tier = 1;
        else
            tier = 5;
    }

    public void computeSlot() {
        if(tier != 2)
            slot = -1;
        else
        if(rank >= 26 && rank < 40)
            slot = 0;
        else
        if(rank >= 40 && rank < 53)
            slot = 1;
        else
        if(rank >= 53 && rank < 66)
            slot = 2;
        else
            slot = 3;
    }

    public static byte compare(Card c1, Card c2) {
        if(c1 != null && c2 != null)
        {
            if(c1.rank > c2.rank)
                return -1;
            return (byte)(c1.rank >= c2.rank ? 0 : 1);
        }
        if(c1 == null && c2 != null)
            return -1;
        return (byte)(c1 != null && c2 == null ? 1 : 0);
    }

    public void adjust(int delta) {
        if(delta >= 0)
            level = (byte)Math.min(99, level + delta);
        else
            level = (byte)Math.max(0, level + delta);
    }
}
