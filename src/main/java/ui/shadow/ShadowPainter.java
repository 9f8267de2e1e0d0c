/*
 * Paints soft shadows: radial gradients for corner arcs and linear gradients for straight edges,
 * both built from three alpha levels of one base color. setBaseColor derives dark (alpha 68), mid
 * (20) and fully transparent variants and also uses the dark one as the fill paint color. The
 * gradient color and stop arrays are static and rewritten on each draw, so all instances share
 * them. drawCorner and drawEdge change the passed RectF in place. Each draw saves the canvas,
 * concatenates the given matrix and restores it afterwards.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws gradient shadows for corners and edges in a base color.
 */
public class ShadowPainter {

	private final Path path = new Path();
	private Paint clipPaint = new Paint();
	private final Paint fillPaint = new Paint();

	private final Paint cornerPaint;
	private final Paint edgePaint;

	private int darkColor;
	private int midColor;
	private int lightColor;

	private static final int[] radialColors = new int[4];
	/**
	 * Entries 1 and 2 are overwritten by every drawCorner call.
	 */
	private static final float[] radialStops = {0f, 0f, .5f, 1f};
	private static final int[] linearColors = new int[3];
	private static final float[] linearStops = {0f, .5f, 1f};

	public ShadowPainter() {
		this(Color.BLACK);
	}

	public ShadowPainter(int color) {
		setBaseColor(color);

		clipPaint.setColor(Color.TRANSPARENT);
		// Paint that for drawing the rounded corners
		cornerPaint = new Paint(Paint.DITHER_FLAG);
		cornerPaint.setStyle(Paint.Style.FILL);

		// Paint that for drawing the rounded edges
		edgePaint = new Paint(cornerPaint);
	}

	public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int radius, float start, float angle) {
		// A negative sweep marks an inner corner: the gradient goes from light at its inner stop
		// to dark at the rim. An outer corner grows the bounds outward and clips away the original
		// wedge.
		boolean inner = angle < 0;

		int[] radialColors = ShadowPainter.radialColors;
		Path path = this.path;
		if (inner) {
			radialColors[0] = Color.TRANSPARENT;
			radialColors[1] = lightColor;
			radialColors[2] = midColor;
			radialColors[3] = darkColor;
		} else {
			// The wedge is built from the bounds before they are grown, so it outlines the
			// corner's own area.
			path.rewind();
			path.moveTo(bounds.centerX(), bounds.centerY());
			path.arcTo(bounds, start, angle);
			path.close();

			// Grows by radius on every side; for example, a 20x20 rect with radius 10 becomes
			// 40x40, giving r = 20.
			bounds.inset(-radius, -radius);

			radialColors[0] = Color.TRANSPARENT;
			radialColors[1] = darkColor;
			radialColors[2] = midColor;
			radialColors[3] = lightColor;
		}

		float r = bounds.width() / 2f;

		// Zero or negative width draws nothing and avoids dividing by zero in the next step.
		if (r <= 0f)
			return;

		// With r = 20 and radius 10, stopOffset = 0.5 and stop 2 = 0.75. The colors run
		// transparent to the first shade by 0.5, to mid at 0.75, and to the last shade at the
		// edge.
		float stopOffset = 1f - radius / r;

		radialStops[1] = stopOffset;
		radialStops[2] = stopOffset + (1f - stopOffset) / 2f;

		RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), r, radialColors, radialStops, Shader.TileMode.CLAMP);

		cornerPaint.setShader(gradient);

		canvas.save();
		canvas.concat(matrix);

		// The gradient is a circle sized from the width; scaling Y by height/width makes it an
		// ellipse, so 40x20 bounds give 0.5.
		float scaleY = bounds.height() / bounds.width();

		canvas.scale(1f, scaleY);

		if (!inner) {
			// Removes the original corner wedge, so the outer shadow appears only outside it.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawPath(path, clipPaint);
		}

		canvas.drawArc(bounds, start, angle, true, cornerPaint);

		canvas.restore();
	}

	public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int offset) {
		// These two steps move the top up by offset and leave the bottom where it was; with top
		// 10, bottom 20 and offset 5, the result is 5 to 20.
		bounds.bottom += offset;
		bounds.offset(0, -offset);

		int[] linearColors = ShadowPainter.linearColors;

		linearColors[0] = lightColor;
		linearColors[1] = midColor;
		linearColors[2] = darkColor;

		// A vertical gradient: transparent at the top, dark at the bottom.
		LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);

		edgePaint.setShader(gradient);

		canvas.save();
		canvas.concat(matrix);

		canvas.drawRect(bounds, edgePaint);

		canvas.restore();
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public void setBaseColor(int c) {
		// Alphas are on a 0–255 scale, so dark is about 27% opaque and mid about 8%.
		darkColor = ColorUtils.setAlphaComponent(c, 68);
		midColor = ColorUtils.setAlphaComponent(c, 20);
		lightColor = ColorUtils.setAlphaComponent(c, 0);
		fillPaint.setColor(darkColor);
	}
}
