/*
 * Highlights a move in yellow: the from and to squares get a 1dp yellow outline, inset by a
 * thirty-second of a cell, and the arrow is filled yellow with a black outline. draw rebuilds
 * everything for new geometry; only the base bundle keys are saved.
 */
package com.calvelix.chess.canvas.highlight;

import android.content.Context;
import android.graphics.Color;

import com.calvelix.chess.views.FromToPair;
import com.calvelix.chess.views.PointPair;

public class MoveHighlight extends Highlight {
    public MoveHighlight(Context context, HighlightStyle style, int cornerX,
            int cornerY, int cellWidth, int cellHeight, boolean flipped, FromToPair fromTo) {
        super();
        setupMove(context, style, cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo);
    }
    
    private void setupMove(Context context, HighlightStyle style, int cornerX, int cornerY, int cellWidth, int cellHeight, 
            boolean flipped, FromToPair fromTo) {
        PointPair pts = arrowEndpoints(cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo);
        // With 64px cells the inset is 2px per side, leaving a 60px outline.
        double rectScale = 1/32.0f;
        super.init(context, style, cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo,
                insetRect(pts.getX1(), pts.getY1(), cellWidth, cellHeight, (float)rectScale),
                insetRect(pts.getX2(), pts.getY2(), cellWidth, cellHeight, (float)rectScale), Color.YELLOW, false, Color.BLACK, Color.YELLOW);
    }

    @Override
    public void draw(int left, int top, int cellWidth, int cellHeight) {
        setupMove(context, style, left, top, cellWidth, cellHeight, flipped, fromTo);
    }
}
