package never.metki.metki.client.render;

import java.util.List;

/**
 * Keeps HUD cards from covering each other: a card that overlaps one already placed moves up.
 */
public final class PingCardPlacement {
    private static final int GAP = 2;

    private PingCardPlacement() {
    }

    /**
     * A placed card: anchor x at its horizontal centre, anchor y at its bottom edge.
     */
    public record CardBounds(int x, int y, int w, int h) {
    }

    /**
     * Returns y unchanged when the card [x - w/2, x + w/2] x [y - h, y] overlaps no placed card.
     * Otherwise the card is lifted just above each card it hits until it overlaps none. Each lift
     * clears one card for good, so there are at most placed.size() of them.
     */
    public static int resolveY(int x, int y, int w, int h, List<CardBounds> placed) {
        long cardY = y;
        for (int pass = 0; pass <= placed.size(); pass++) {
            CardBounds hit = null;
            for (CardBounds other : placed) {
                if (overlaps(x, cardY, w, h, other)) {
                    hit = other;
                    break;
                }
            }
            if (hit == null) break;
            cardY = (long) hit.y() - hit.h() - GAP;
        }
        return (int) Math.max(Integer.MIN_VALUE, cardY);
    }

    private static boolean overlaps(long x, long y, long w, long h, CardBounds other) {
        return x - w / 2 < (long) other.x() + other.w() / 2 && (long) other.x() - other.w() / 2 < x + w / 2
                && y - h < other.y() && (long) other.y() - other.h() < y;
    }
}
