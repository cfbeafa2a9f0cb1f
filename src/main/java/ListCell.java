public class ListCell extends Entity {
    public int row = -1;
    public int column = -1;
}
