/*
 * Captures the arguments of one AtmMapKt.showRadiusCircle call so it can be replayed as a
 * two-argument composable function. The position, modifier, radius, ATM list, map state and click
 * action are passed back unchanged with the composer from the first argument.
 */
package app.map2;

import java.util.List;

import app.atm.map.AtmMapKt;
import app.state.MapState;

public final class MeasuredContent implements j3.e_2 {
   public final double lat;
   public final double lng;
   public final X.o_2 modifier;
   public final double radius;
   public final List atms;
   public final MapState mapState;
   public final j3.a_2 onClick;
   public final int flags;
   public final int extraFlags;

   public MeasuredContent(double lat, double lng, X.o_2 modifier, double radius, List atms, MapState mapState, j3.a_2 onClick, int flags, int extraFlags) {
      this.lat = lat;
      this.lng = lng;
      this.modifier = modifier;
      this.radius = radius;
      this.atms = atms;
      this.mapState = mapState;
      this.onClick = onClick;
      this.flags = flags;
      this.extraFlags = extraFlags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (L.p_2)composer;
      ((Number)changed).intValue();
      // The incoming changed value is only unboxed; the callee gets L.d_2.V(flags | 1) with bit 0
      // set, so flags 4 becomes L.d_2.V(5), while extraFlags goes through untouched.
      changed = L.d_2.V(this.flags | 1);
      AtmMapKt.showRadiusCircle(this.lat, this.lng, this.modifier, this.radius, this.atms, this.mapState, this.onClick, (L.p_2)composer, (Integer)changed, this.extraFlags);
      return W2.B_2.a;
   }
}
