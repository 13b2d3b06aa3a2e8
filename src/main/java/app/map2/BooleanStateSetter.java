/*
 * Writes a fixed or toggled value into one state holder, chosen by mode. Modes 0, 1, 6 to 9, 13
 * and 14, and any unlisted value, store false. Modes 10 to 12 store true. Modes 2, 3 and 5 flip
 * the current Boolean. Mode 4 stores the string "cash", so that mode needs a holder that accepts a
 * string.
 */
package app.map2;

public final class BooleanStateSetter implements j3.a_2 {
   public final int mode;
   public final L.b0_2 state;

   public BooleanStateSetter(L.b0_2 state, int mode) {
      this.mode = mode;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0:
            this.state.setValue(false);
            return W2.B_2.a;
         case 1:
            this.state.setValue(false);
            return W2.B_2.a;
         case 2: {
            L.b0_2 current = this.state;
            // The toggle reads the value as a Boolean and XORs it with true, so false becomes true
            // and true becomes false; a non-Boolean value fails the cast with ClassCastException,
            // and null throws NullPointerException on unboxing.
            current.setValue(((Boolean)current.getValue()).booleanValue() ^ true);
            return W2.B_2.a;
         }
         case 3: {
            L.b0_2 current = this.state;
            current.setValue(((Boolean)current.getValue()).booleanValue() ^ true);
            return W2.B_2.a;
         }
         case 4:
            this.state.setValue("cash");
            return W2.B_2.a;
         case 5: {
            L.b0_2 current = this.state;
            current.setValue(((Boolean)current.getValue()).booleanValue() ^ true);
            return W2.B_2.a;
         }
         case 6:
            this.state.setValue(false);
            return W2.B_2.a;
         case 7:
            this.state.setValue(false);
            return W2.B_2.a;
         case 8:
            this.state.setValue(false);
            return W2.B_2.a;
         case 9:
            this.state.setValue(false);
            return W2.B_2.a;
         case 10:
            this.state.setValue(true);
            return W2.B_2.a;
         case 11:
            this.state.setValue(true);
            return W2.B_2.a;
         case 12:
            this.state.setValue(true);
            return W2.B_2.a;
         case 13:
            this.state.setValue(false);
            return W2.B_2.a;
         case 14:
            this.state.setValue(false);
            return W2.B_2.a;
         default:
            this.state.setValue(false);
            return W2.B_2.a;
      }
   }
}
