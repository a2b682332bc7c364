package com.calvelix.chess.game;

/**
 * Depths in a game tree, counted in plies from its root.
 */
public abstract class BoardUtils {
    /**
     * The number of parent steps from node up to root, or -1 when root is not above node.
     */
    public static int getDepth(Board root, Board node) {
        int depth = 0;
        for (Board b = node; b != null; b = b.getParent()) {
            if (b == root) {
                return depth;
            }
            ++depth;
        }
        return -1;
    }

    /**
     * Follows the main line (child 0) down from root, stopping early where the line ends.
     */
    public static Board getNodeAtDepth(Board root, int depth) {
        Board node = root;
        for (int i = 0; i < depth && node.getChildren().size() > 0; i++) {
            node = node.getChildren().get(0);
        }
        return node;
    }
}
