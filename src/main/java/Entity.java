/**
 * One script record ("affair"): a scheduler entry, an actor's script or a path point.
 */
public class Entity {
    // the affair opcode; -1 is none
    public byte opcode = -1;
    // the target it acts on: an actor id (-1 is the owner), a hero or an item
    public short target = -1;
    // the operand
    public int operand;
    // the condition: quest << 3 | 4 (key 5) | contact kind
    public int trigger;
    // the group this entry belongs to (a path point's own id)
    public short group;
    // the group started when it finishes (a path point's next point); -1 is none
    public short nextGroup = -1;
    // an actor script's arming state: 1 armed
    public byte runState = 1;
}
