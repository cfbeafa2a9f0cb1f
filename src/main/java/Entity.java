/**
 * One script record ("affair"): a scheduler entry, an actor's script or a path point.
 */
public class Entity {
    // the affair opcode; -1 is none
    public byte itemSlot = -1;
    // the actor id it acts on; -1 is the owner
    public short taskList = -1;
    // the operand
    public int visibleCount;
    // the condition: quest << 3 | 4 (key 5) | contact kind
    public int trigger;
    // the group this entry belongs to (a path point's own id)
    public short unusedTry;
    // the group started when it finishes (a path point's next point); -1 is none
    public short smsBottom = -1;
    // an actor script's arming state: 1 armed
    public byte runState = 1;
}
