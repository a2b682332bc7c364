/*
 * Highlights a hinted move, coloring its filled square borders by the MatchMode through colorFor,
 * while the arrow keeps a fixed fill and a black outline. Squares are inset by a sixteenth of a
 * cell; draw rebuilds the geometry for a new position and cell size, and toBundle adds the hint
 * name.
 */
package com.calvelix.chess.canvas.highlight;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.calvelix.chess.engine.MatchMode;
import com.calvelix.chess.views.FromToPair;
import com.calvelix.chess.views.PointPair;

public class HintHighlight extends Highlight {
    private MatchMode hint;

    public HintHighlight(Context context, HighlightStyle style, int cornerX,
            int cornerY, int cellWidth, int cellHeight, boolean flipped,
            FromToPair fromTo, MatchMode hint) {
        super();
        this.hint = hint;
        setupHint(context, style, cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo, hint);
    }
    
    private void setupHint(Context context, HighlightStyle style, int cornerX, int cornerY, int cellWidth, int cellHeight, 
            boolean flipped, FromToPair fromTo, MatchMode hint) {
        PointPair pts = arrowEndpoints(cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo);
        double rectScale = 1/16.0f;
        // The border color follows the hint; the last argument is the constant arrow fill color.
        super.init(context, style, cornerX, cornerY, cellWidth, cellHeight, flipped, fromTo,
                insetRect(pts.getX1(), pts.getY1(), cellWidth, cellHeight, (float)rectScale),
                insetRect(pts.getX2(), pts.getY2(), cellWidth, cellHeight, (float)rectScale), 
                colorFor(hint), true, Color.BLACK, -16711936);
    }

    @Override
    public void draw(int left, int top, int cellWidth, int cellHeight) {
        setupHint(context, style, left, top, cellWidth, cellHeight, flipped, fromTo, hint);
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        // Saved by enum name, so renaming a MatchMode constant changes the stored value.
        b.putString("hintType", hint.name());
        return b;
    }
}
