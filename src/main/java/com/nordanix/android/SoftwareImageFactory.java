/*
 * Draws a width by height ARGB background with an item-value area on the left and a price area on
 * the right. The two areas are split by a chevron whose point faces right, edged with shadow and
 * glow bands, and the whole image is framed by a black border with a light inner line. As a side
 * effect it rewrites the static TJ_ITEM_VALUE_AREA, TJ_PRICE_AREA and TJ_BORDER_SIZE, so callers
 * must read them after calling it, and each call overwrites them.
 */
package com.nordanix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Provides a handful of software image resources to be used when the OS does not.
 * 
 * 
 */
public class SoftwareImageFactory {
    /**
     * Baseline arrow proportions; the fill uses their 15:25 ratio unscaled, while the price offset
     * and the shadow slope use the scaled width.
     */
    public static final int TJ_ARROW_WIDTH_HVGA = 15;
    public static final int TJ_ARROW_HEIGHT_HVGA = 25;
    /**
     * Output rectangles filled in by the drawing method; they are shared static state.
     */
    public static Rect TJ_ITEM_VALUE_AREA = new Rect();
    public static Rect TJ_PRICE_AREA = new Rect();
    public static int TJ_BORDER_SIZE = 2;
    /**
     * ARGB pairs that fade from transparent to faint black for the shadow and from faint white to
     * transparent for the glow.
     */
    public static final int[] TJ_SHADOW_GRADIENT = { 0x00000000, 0x10000000 };
    public static final int[] TJ_GLOW_GRADIENT = { 0x10ffffff, 0x00ffffff };

    /**
     * @return A glorious background in the TapJoy shopping theme.
     */
    public static Drawable createPrettyTapjoyBackground(int width, int height) {
        Paint painter = new Paint();

        painter.setStrokeWidth(1.0f);

        final int halfHeight = height >> 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        GluUtil.drawGradientRect(canvas, ModuleSettings.TJ_OUTER_GRADIENT, true, 0, 0, width, height);

        // The chevron base sits at 251/350 of the width, e.g. 251 for a width of 350.
        final int middleOfBackground = (width * 251) / 350;
        // The item area starts after a square of side height at the left edge.
        TJ_ITEM_VALUE_AREA.left = height + 1;
        TJ_ITEM_VALUE_AREA.right = middleOfBackground - 1;
        TJ_ITEM_VALUE_AREA.top = 1;
        TJ_ITEM_VALUE_AREA.bottom = height - 1;

        TJ_PRICE_AREA.left = middleOfBackground + 1 + GluUtil.scaleRelativeToG1WithSpecialTabletLogic(TJ_ARROW_WIDTH_HVGA);
        TJ_PRICE_AREA.right = width - 1;
        TJ_PRICE_AREA.top = 1;
        TJ_PRICE_AREA.bottom = height - 1;

        // Draws row i from the top and its mirror row from the bottom, each shifted right by
        // i*15/25; e.g. for height 50, row 25 starts 15 pixels past the base, which forms the
        // point.
        for (int i = 0; i <= halfHeight; ++i) {
            int xCurrent = middleOfBackground + ((i * TJ_ARROW_WIDTH_HVGA) / TJ_ARROW_HEIGHT_HVGA);
            final int color = GluUtil.findMedianColor(i, 0, height, ModuleSettings.TJ_INNER_GRADIENT[0], ModuleSettings.TJ_INNER_GRADIENT[1]);
            painter.setColor(color);
            canvas.drawLine(xCurrent, i, width, i, painter);
            canvas.drawLine(xCurrent, height - i - 1, width, height - i - 1, painter);
        }

        // Draw the gradients surrounding the arrow
        final int shadowWidth = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(4);
        final int glowWidth = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(6);
        GluUtil.scaleRelativeToG1WithSpecialTabletLogic(TJ_ARROW_WIDTH_HVGA);

        // The bands meet at the centre row when the height is odd (51 gives 25) and stop one row
        // above it when it is even (50 gives 24).
        final int upperBound = ((height & 1) != 0) ? halfHeight : (halfHeight - 1);
        final int lowerBound = halfHeight;
        final int slope = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(TJ_ARROW_WIDTH_HVGA);

        // Each step draws a shadow line pair to the right of the base and a glow pair to its left,
        // each slanting from an outer edge toward the middle.
        for (int i = 0; i < shadowWidth; ++i) {
            int offset = shadowWidth - i;
            final int x = middleOfBackground + offset;
            final int color = GluUtil.findMedianColorAndAlpha(x, middleOfBackground, middleOfBackground + shadowWidth, TJ_SHADOW_GRADIENT[0], TJ_SHADOW_GRADIENT[1]);
            painter.setColor(color);
            canvas.drawLine(x, 0.0f, x + slope - 1, upperBound, painter);
            canvas.drawLine(x, height - 1, x + slope - 1, lowerBound, painter);

            final int glowColor = GluUtil.findMedianColorAndAlpha(x, middleOfBackground, middleOfBackground + shadowWidth, TJ_GLOW_GRADIENT[0], TJ_GLOW_GRADIENT[1]);

            offset = -i;
            final int c = middleOfBackground + offset;
            painter.setColor(glowColor);
            canvas.drawLine(c, 0.0f, c + slope - 1, upperBound, painter);
            canvas.drawLine(c, height - 1, c + slope - 1, lowerBound, painter);
        }

        {
            // A last faint glow line marks the outer edge of both bands.
            final int offset = -shadowWidth - glowWidth;
            final int x = middleOfBackground + offset;
            painter.setColor(TJ_GLOW_GRADIENT[0]);
            canvas.drawLine(x, 0.0f, x + slope - 1, upperBound, painter);
            canvas.drawLine(x, height - 1, x + slope - 1, lowerBound, painter);
        }

        // Draw the border around the whole thing
        TJ_BORDER_SIZE = GluUtil.scaleRelativeToG1WithSpecialTabletLogic(2);
        TJ_PRICE_AREA.right -= TJ_BORDER_SIZE;
        TJ_PRICE_AREA.top += TJ_BORDER_SIZE;
        TJ_PRICE_AREA.bottom -= TJ_BORDER_SIZE;
        TJ_ITEM_VALUE_AREA.top += TJ_BORDER_SIZE;
        TJ_ITEM_VALUE_AREA.bottom -= TJ_BORDER_SIZE;

        painter.setColor(0xff000000);

        for (int i = 0; i < TJ_BORDER_SIZE; ++i) {
            canvas.drawLine(0, i, width, i, painter);
            canvas.drawLine(0, height - i - 1, width, height - i - 1, painter);
            canvas.drawLine(i, 0, i, height, painter);
            canvas.drawLine(width - i - 1, 0, width - i - 1, height, painter);
        }

        // Draw the corners to smooth it out
        canvas.drawPoint(TJ_BORDER_SIZE, TJ_BORDER_SIZE, painter);
        canvas.drawPoint(width - TJ_BORDER_SIZE - 1, TJ_BORDER_SIZE, painter);
        canvas.drawPoint(TJ_BORDER_SIZE, height - TJ_BORDER_SIZE - 1, painter);
        canvas.drawPoint(width - TJ_BORDER_SIZE - 1, height - TJ_BORDER_SIZE - 1, painter);

        // The highlight lines stop one pixel short at each end so they do not overlap the corner
        // dots.
        painter.setColor(TJ_GLOW_GRADIENT[0]);
        canvas.drawLine(TJ_BORDER_SIZE + 1, TJ_BORDER_SIZE, width - TJ_BORDER_SIZE - 2, TJ_BORDER_SIZE, painter);
        canvas.drawLine(TJ_BORDER_SIZE + 1, height - TJ_BORDER_SIZE - 1, width - TJ_BORDER_SIZE - 2, height - TJ_BORDER_SIZE - 1, painter);
        canvas.drawLine(TJ_BORDER_SIZE, TJ_BORDER_SIZE + 1, TJ_BORDER_SIZE, height - TJ_BORDER_SIZE - 2, painter);
        canvas.drawLine(width - TJ_BORDER_SIZE - 1, TJ_BORDER_SIZE + 1, width - TJ_BORDER_SIZE - 1, height - TJ_BORDER_SIZE - 2, painter);

        return (new BitmapDrawable(bitmap));
    }
}
