/**
 * Geometry helpers in 8.8 fixed point, where 256 stands for one.
 */
public final class Graphics2Util {

    // The unit vector from the first point to the second, scaled to 256; {0, 0} for one point.
    public static int[] getDirection(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if(dx == 0 && dy == 0) {
            return new int[] {0, 0};
        }
        // Using doubles keeps the squares from overflowing int for large distances.
        double length = Math.sqrt((double)dx * dx + (double)dy * dy);
        // From (0, 0) to (3, 4) the length is 5, which gives {153, 204}. The casts truncate toward
        // zero.
        return new int[] {(int)(dx * 256 / length), (int)(dy * 256 / length)};
    }
}
