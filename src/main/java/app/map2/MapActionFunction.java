/*
 * No-argument action that drives the map navigation object by mode: modes 0 and 2 call l with
 * "map" and a J3.i_2 built from 3 or 6, modes 3 and 4 pass "mine" or "smart" to G1.H_2.m, and
 * modes 1, 5, 6 and every other value call n.
 */
package app.map2;

public final class MapActionFunction implements j3.a_2 {
   public final int mode;
   public final G1.H_2 map;

   public MapActionFunction(G1.H_2 map, int mode) {
      this.mode = mode;
      this.map = map;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0: {
            J3.i_2 options = new J3.i_2(3);
            this.map.l("map", options);
            return W2.B_2.a;
         }
         case 1:
            this.map.n();
            return W2.B_2.a;
         case 2: {
            J3.i_2 options = new J3.i_2(6);
            this.map.l("map", options);
            return W2.B_2.a;
         }
         case 3:
            G1.H_2.m(this.map, "mine", null, 6);
            return W2.B_2.a;
         case 4:
            G1.H_2.m(this.map, "smart", null, 6);
            return W2.B_2.a;
         case 5:
            this.map.n();
            return W2.B_2.a;
         case 6:
            this.map.n();
            return W2.B_2.a;
         default:
            this.map.n();
            return W2.B_2.a;
      }
   }
}
