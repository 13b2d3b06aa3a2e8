/*
 * Adapts five composable calls to one two-argument function object, chosen by mode: 0 renders
 * MapComponents.CategoryList, 1 ScreenContent2.ActionButton, 2 AtmScreens.AtmListSection, 3
 * ScreenContent2.DashboardScreen, and any other value ScreenContent2.LabeledValue. invoke casts
 * its first argument to the composer type and replaces the incoming changed value with one from
 * L.d_2.V. It passes the stored objects, cast to each callee's parameter types, so a wrong pairing
 * of fields and mode fails with ClassCastException.
 */
package app.map2;

import app.atm.AtmMapViewModel;
import app.ui.AtmScreens;
import app.ui.ScreenContent2;

import java.util.List;

public final class ComposeActionFunction implements j3.e_2 {
   public final int mode;
   public final Object first;
   public final Object second;
   public final Object third;

   /**
    * The general constructor stores the three objects untyped and does not keep flags; the caller
    * must choose a mode whose casts in invoke fit them.
    */
   public ComposeActionFunction(Object first, Object third, W2.e_2 second, int flags, int mode) {
      this.mode = mode;
      this.first = first;
      this.third = third;
      this.second = second;
   }

   /**
    * Fixes mode 2, so this instance renders AtmListSection with the view model and the two
    * handlers.
    */
   public ComposeActionFunction(AtmMapViewModel viewModel, j3.c_2 second, j3.c_2 third, int flags) {
      this.mode = 2;
      this.first = viewModel;
      this.second = second;
      this.third = third;
   }

   /**
    * Fixes mode 4, which falls to the default branch and renders LabeledValue from the two strings
    * and second.
    */
   public ComposeActionFunction(String third, String first, X.o_2 second, int flags) {
      this.mode = 4;
      this.third = third;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      switch (this.mode) {
         case 0:
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            // The unboxing above only checks that changed is a Number; its value is dropped and
            // replaced here.
            changed = L.d_2.V(1);
            MapComponents.CategoryList((List)this.first, (String)this.third, (j3.c_2)this.second, ((L.p_2)composer), (Integer)changed);
            return W2.B_2.a;
         case 1:
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            changed = L.d_2.V(1);
            ScreenContent2.ActionButton((X.o_2)this.first, (String)this.third, (j3.a_2)this.second, ((L.p_2)composer), (Integer)changed);
            return W2.B_2.a;
         case 2:
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            changed = L.d_2.V(9);
            AtmScreens.AtmListSection((AtmMapViewModel)this.first, (j3.c_2)this.second, (j3.c_2)this.third, ((L.p_2)composer), (Integer)changed);
            return W2.B_2.a;
         case 3:
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            changed = L.d_2.V(9);
            ScreenContent2.DashboardScreen((AtmMapViewModel)this.first, (j3.a_2)this.third, (j3.a_2)this.second, ((L.p_2)composer), (Integer)changed);
            return W2.B_2.a;
         default:
            composer = (L.p_2)composer;
            ((Number)changed).intValue();
            changed = L.d_2.V(1);
            ScreenContent2.LabeledValue((String)this.third, (String)this.first, (X.o_2)this.second, ((L.p_2)composer), (Integer)changed);
            return W2.B_2.a;
      }
   }
}
