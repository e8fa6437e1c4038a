package app.input;

/** What a board does with touches on its cells. */
public interface BoardInputListener {
    void onCellTap(int col, int row);

    boolean canTouchCell(int col, int row);

    void onTouchRelease();

    boolean canSelect(int col, int row);

    boolean trySwap(int fromCol, int fromRow, int toCol, int toRow);
}
