/*
 * Forwards a click to a selection handler: c ignores its target and event arguments and passes the
 * id of the Atm wrapped by the stored Row to onSelect.
 */
package app.map2;

import app.atm.Row;
import online.alvovio.cashkaha.data.Atm;

public final class AtmClickListener implements y4.e_2 {
   public final int mode;
   public final j3.c_2 onSelect;
   public final Row atm;

   public AtmClickListener(j3.c_2 onSelect, Row atm, int mode) {
      this.mode = mode;
      this.onSelect = onSelect;
      this.atm = atm;
   }

   @Override
   public final void c(y4.f_2 target, x4.s_2 event) {
      // Every mode value takes the same path, so mode does not change what is passed on.
      switch (this.mode) {
         case 0: {
            Atm selected = this.atm.atm;
            this.onSelect.invoke(selected.id);
            return;
         }
         default: {
            Atm selected = this.atm.atm;
            this.onSelect.invoke(selected.id);
         }
      }
   }
}
