/*
 * Touch listener that returns true for every event, so each touch reports as handled.
 */
package app.map2;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
   @Override
   public boolean onTouch(View view, MotionEvent event) {
      return true;
   }
}
