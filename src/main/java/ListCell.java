/**
 * Entity subtype holding a grid cell position, with -1 meaning unset.
 */
public class ListCell extends Entity {
    public int x = -1;
    public int y = -1;
}
