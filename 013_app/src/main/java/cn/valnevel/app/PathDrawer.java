/*
 * Turns a path given as compass letters into grid cells once, then draws it as a two-pixel-wide
 * polyline on MainCanvas's screen graphics each time draw is called. The constructor fills
 * parallel row and column arrays starting from the given cell. draw maps each cell to its pixel
 * center using the board offsets and a 26-pixel cell pitch. drawCount counts the draws.
 */
package cn.valnevel.app;

import java.util.Vector;

public final class PathDrawer implements PathConstants {

    private int[] columnSequence;
    private int[] rowSequence;
    private int pathSegments;
    public int drawCount;
    private final MainCanvas board;

    public PathDrawer(MainCanvas cBoard, int fromRow, int fromColumn, Vector pathChain) {
        board = cBoard;
        drawCount = 0;
        String direction = null;
        pathSegments = pathChain.size();
        columnSequence = new int[pathSegments + 1];
        rowSequence = new int[pathSegments + 1];
        columnSequence[0] = fromColumn;
        rowSequence[0] = fromRow;
        int count = pathSegments - 1;
        // pathChain is read from its last element to its first, so the last element is the first
        // step. For example, [E, N] from row 2, column 3 goes to row 1, column 3, then to row 1,
        // column 4. Any other string leaves the next cell at the array default of 0.
        for (int i = 0; count >= 0; i++) {
            direction = (String) pathChain.elementAt(count);
            if (direction.equals("N")) {
                columnSequence[i + 1] = columnSequence[i];
                rowSequence[i + 1] = rowSequence[i] - 1;
            } else if (direction.equals("S")) {
                columnSequence[i + 1] = columnSequence[i];
                rowSequence[i + 1] = rowSequence[i] + 1;
            } else if (direction.equals("E")) {
                columnSequence[i + 1] = columnSequence[i] + 1;
                rowSequence[i + 1] = rowSequence[i];
            } else if (direction.equals("W")) {
                columnSequence[i + 1] = columnSequence[i] - 1;
                rowSequence[i + 1] = rowSequence[i];
            }
            count--;
        }
    }

    public final void draw() {
        drawCount++;
        // The clip is reset to the full screen so that earlier clipping cannot cut the lines off.
        MainCanvas.screenGraphics.setClip(0, 0,
                                     MainCanvas.screenWidth, MainCanvas.screenHeight);

        MainCanvas.screenGraphics.setColor(board.lineColor);
        for (int i = 0; i < columnSequence.length - 1; i++) {

            // Cells are 26 pixels apart.
            // Column 2 gives x = tileHalfWidth + boardX + 52.
            int x1 = board.tileHalfWidth +
                             board.boardX + columnSequence[i] * 26;

            int y1 = board.tileHalfHeight +
                       board.boardY + rowSequence[i] * 26;

            int x2 = board.tileHalfWidth +
                             board.boardX + columnSequence[i + 1] * 26;

            int y2 = board.tileHalfHeight +
                       board.boardY + rowSequence[i + 1] * 26;

            MainCanvas.screenGraphics.drawLine(x1, y1, x2, y2);
            // A second line offset by one pixel doubles the width: it sits to the left for
            // vertical steps and above for horizontal ones.
            if (columnSequence[i] == columnSequence[i + 1]) { //纵向移动时
                MainCanvas.screenGraphics.drawLine(x1 - 1, y1,
                                             x2 - 1, y2);
            } else if (rowSequence[i] == rowSequence[i + 1]) { //水平移动时
                MainCanvas.screenGraphics.drawLine(x1, y1 - 1,
                                             x2, y2 - 1);
            }
        }
    }
}
