/*
 * Draws a move highlight in one caller-given color, used for both the square borders and the arrow
 * fill, with a black arrow outline. Border squares are filled and inset by a sixteenth of a cell,
 * and draw rebuilds all geometry and paints for a new board position and cell size.
 */
package com.calvelix.chess.canvas.highlight;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.calvelix.chess.views.FromToPair;
import com.calvelix.chess.views.PointPair;

public class ColorHighlight extends Highlight {
    private int color;

    public ColorHighlight(Context context, HighlightStyle style, int cornerX,
            int cornerY, int cellWidth, int cellHeight, boolean flipped,
            FromToPair fromTo, int color) {
        super();
        this.color = color;
        setupColor(context, style, cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo, color);
    }
    
    private void setupColor(Context context, HighlightStyle style, int cornerX, int cornerY, int cellWidth, int cellHeight, 
            boolean flipped, FromToPair fromTo, int color) {
        PointPair pts = arrowEndpoints(cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo);
        // With 64px cells, 1/16 leaves a 4px margin on each side, so a 56px square.
        double rectScale = 1/16.0f;
        super.init(context, style, cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo,
                insetRect(pts.getX1(), pts.getY1(), cellWidth, cellHeight, (float)rectScale),
                insetRect(pts.getX2(), pts.getY2(), cellWidth, cellHeight, (float)rectScale), color, true, Color.BLACK, color);
    }

    @Override
    public void draw(int left, int top, int cellWidth, int cellHeight) {
        setupColor(context, style, left, top, cellWidth, cellHeight, flipped, fromTo, color);
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        // Stores the color under its own key next to the paint colors the base already saves.
        b.putInt("color", color);
        return b;
    }
}
