/*
 * Captures the arguments of one AtmMapKt.showMapAtLocation call, including the zoom, and replays
 * them when invoked with a composer as the first argument.
 */
package app.map2;

import java.util.List;

import app.atm.map.AtmMapKt;
import app.state.MapState;

public final class RatedContent implements j3.e_2 {
   public final double lat;
   public final double lng;
   public final X.o_2 modifier;
   public final double radius;
   public final List atms;
   public final MapState mapState;
   public final int zoom;
   public final int flags;

   public RatedContent(double lat, double lng, X.o_2 modifier, double radius, List atms, MapState mapState, int zoom, int flags) {
      this.lat = lat;
      this.lng = lng;
      this.modifier = modifier;
      this.radius = radius;
      this.atms = atms;
      this.mapState = mapState;
      this.zoom = zoom;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      composer = (L.p_2)composer;
      ((Number)changed).intValue();
      // The changed argument only has to be a Number; the callee receives L.d_2.V(flags | 1), so
      // flags 0 becomes L.d_2.V(1) and flags 1 stays L.d_2.V(1).
      changed = L.d_2.V(this.flags | 1);
      AtmMapKt.showMapAtLocation(this.lat, this.lng, this.modifier, this.radius, this.atms, this.mapState, this.zoom, (L.p_2)composer, (Integer)changed);
      return W2.B_2.a;
   }
}
