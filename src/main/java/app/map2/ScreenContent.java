/*
 * Holds the arguments of an ATM map composable and replays them when invoked with a composer. Mode
 * 0 calls AtmMapKt.showAtmMapWithLoader and any other mode AtmMapKt.showAtmMap, both with the same
 * fields in the same order, so the two callees share one parameter list.
 */
package app.map2;

import java.util.ArrayList;

import app.atm.map.AtmMapKt;
import app.state.MapState;

public final class ScreenContent implements j3.e_2 {
   public final int mode;
   public final ArrayList atms;
   public final MapState mapState;
   public final W2.k_2 style;
   public final x3.I_2 viewModel;
   public final j3.c_2 onAtmClick;
   public final j3.e_2 content;
   public final X.o_2 modifier;
   public final int zoom;
   public final boolean showSheet;
   public final j3.c_2 onDismiss;
   public final int flags;

   /**
    * The ATM list is typed ArrayList rather than List, so callers must supply that concrete class.
    */
   public ScreenContent(ArrayList atms, MapState mapState, W2.k_2 style, x3.I_2 viewModel, j3.c_2 onAtmClick, j3.e_2 content, X.o_2 modifier, int zoom, boolean showSheet, j3.c_2 onDismiss, int flags, int mode) {
      this.mode = mode;
      this.atms = atms;
      this.mapState = mapState;
      this.style = style;
      this.viewModel = viewModel;
      this.onAtmClick = onAtmClick;
      this.content = content;
      this.modifier = modifier;
      this.zoom = zoom;
      this.showSheet = showSheet;
      this.onDismiss = onDismiss;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      switch (this.mode) {
         case 0: {
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            // Bit 0 is forced on before L.d_2.V, so flags 6 becomes L.d_2.V(7) and flags 7 stays
            // L.d_2.V(7); the changed argument itself is unboxed and dropped, and a non-Number
            // there throws ClassCastException.
            int updatedFlags = L.d_2.V(this.flags | 1);
            AtmMapKt.showAtmMapWithLoader(this.atms, this.mapState, this.style, this.viewModel, this.onAtmClick, this.content, this.modifier, this.zoom, this.showSheet, this.onDismiss, (L.p_2)composer, updatedFlags);
            return W2.B_2.a;
         }
         default: {
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            // This branch computes the flags the same way as mode 0, so only the callee differs.
            int updatedFlags = L.d_2.V(this.flags | 1);
            AtmMapKt.showAtmMap(this.atms, this.mapState, this.style, this.viewModel, this.onAtmClick, this.content, this.modifier, this.zoom, this.showSheet, this.onDismiss, (L.p_2)composer, updatedFlags);
            return W2.B_2.a;
         }
      }
   }
}
