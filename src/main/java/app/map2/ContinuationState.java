/*
 * Continuation frame for MapStyle.applyStyle: j saves the resumed value in result, sets the high
 * bit of label and calls applyStyle again with null arguments and this frame, returning what it
 * returns.
 */
package app.map2;

import org.maplibre.android.maps.MapLibreMap;

public final class ContinuationState extends c3.c_2 {
   public j3.c_2 callback;
   public Object result;
   public MapLibreMap map;
   public int label;
   public final MapStyle this$0;

   public ContinuationState(MapStyle loader, c3.c_2 completion) {
      super(completion);
      this.this$0 = loader;
   }

   @Override
   public final Object j(Object result) {
      this.result = result;
      // marks this continuation as resumed before re-entering the suspend function
      this.label |= Integer.MIN_VALUE;
      return this.this$0.applyStyle(null, null, null, this);
   }
}
