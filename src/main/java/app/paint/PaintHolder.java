/*
 * Declares a final, non-subclassable class constructed from an Android Paint.
 */
package app.paint;

import android.graphics.Paint;

public final class PaintHolder {
	public PaintHolder(Paint paint) {

	}
    
}
