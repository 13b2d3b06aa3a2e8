/*
 * Wraps another action: invoke calls the wrapped action once and returns unit, discarding the
 * wrapped action's own return value. Every mode, including values outside 0 to 11, takes an
 * identical branch, so mode never changes behaviour. An exception thrown by the wrapped action
 * propagates to the caller.
 */
package app.map2;

public final class DelegatingAction implements j3.a_2 {
   public final j3.a_2 action;
   public final int mode;

   /**
    * A null action is accepted here but makes invoke throw NullPointerException.
    */
   public DelegatingAction(j3.a_2 action, int mode) {
      this.mode = mode;
      this.action = action;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0:
            this.action.invoke();
            return W2.B_2.a;
         case 1:
            this.action.invoke();
            return W2.B_2.a;
         case 2:
            this.action.invoke();
            return W2.B_2.a;
         case 3:
            this.action.invoke();
            return W2.B_2.a;
         case 4:
            this.action.invoke();
            return W2.B_2.a;
         case 5:
            this.action.invoke();
            return W2.B_2.a;
         case 6:
            this.action.invoke();
            return W2.B_2.a;
         case 7:
            this.action.invoke();
            return W2.B_2.a;
         case 8:
            this.action.invoke();
            return W2.B_2.a;
         case 9:
            this.action.invoke();
            return W2.B_2.a;
         case 10:
            this.action.invoke();
            return W2.B_2.a;
         case 11:
            this.action.invoke();
            return W2.B_2.a;
         default:
            this.action.invoke();
            return W2.B_2.a;
      }
   }
}
