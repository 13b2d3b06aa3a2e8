/*
 * Supplies three composable bodies for a tabbed screen, picked by mode. Mode 0 shows the
 * CategoryList tab bar only when the current route is one of the tabs' routes, and gives it a
 * remembered click handler built from the route and the navigation object. Mode 1 renders I.l0_2.d
 * with the tabs state and adds s.c_2.h to the modifier when the route is not a tab route. Any
 * other mode renders I.l0_2.e with a remembered ActionRunner. Each branch calls composer.Q instead
 * when the low two changed bits equal 2 and composer.C() is true.
 */
package app.map2;

import I.J0_2;
import app.atm.AtmMapViewModel;
import app.ui.ActionRunner;
import app.ui.ComposableLambdas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ComposeTabsContent implements j3.e_2 {
   public final int mode;
   public final Object second;
   public final Object third;
   public final Object first;

   /**
    * The general constructor leaves field order to the caller; mode 0 expects the tab list, the
    * current route and the navigation object, in that order.
    */
   public ComposeTabsContent(Object second, Object third, Object first, int mode) {
      this.mode = mode;
      this.second = second;
      this.third = third;
      this.first = first;
   }

   /**
    * Fixes mode 1 and stores the tabs state in first, the tab list in second and the current route
    * in third, matching the casts in that branch.
    */
   public ComposeTabsContent(J0_2 tabsState, List tabs, String currentRoute) {
      this.mode = 1;
      this.first = tabsState;
      this.second = tabs;
      this.third = currentRoute;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.mode) {
         case 0: {
            L.p_2 composer = (L.p_2)composerArg;
            int changed = (Integer)changedArg;
            if ((changed & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               List tabs = (List)this.second;
               // Collects the route of every NavTab in tab order; an element of any other type
               // fails the cast.
               ArrayList routes = new ArrayList(X2.n_2.H((Iterable)tabs, 10));
               Iterator iterator = tabs.iterator();

               while(iterator.hasNext()) {
                  routes.add(((NavTab)iterator.next()).route);
               }

               String currentRoute = (String)this.third;
               // the tab bar is only shown on one of the tab routes
               if (X2.l_2.O((Iterable)routes, currentRoute)) {
                  composer.V(414545356);
                  // The handler is rebuilt only when composer.g reports a changed route,
                  // composer.i a changed navigation object, or composer.L() yields the L.l_2.a
                  // marker; otherwise the stored instance is reused, and a new one is saved with
                  // composer.f0.
                  boolean invalid = composer.g(currentRoute) | composer.i(this.first);
                  Object remembered = composer.L();
                  if (invalid || remembered == L.l_2.a) {
                     remembered = new C3.c_2(currentRoute, 2, (G1.H_2)this.first);
                     composer.f0(remembered);
                  }

                  // composer.V and composer.q(false) are called as a pair around each remember
                  // step in this class.
                  composer.q(false);
                  MapComponents.CategoryList(tabs, currentRoute, (j3.c_2)remembered, composer, 0);
               }
            }

            return W2.B_2.a;
         }
         case 1: {
            L.p_2 composer = (L.p_2)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               Iterable tabs = (List)this.second;
               ArrayList routes = new ArrayList(X2.n_2.H(tabs, 10));
               Iterator iterator = tabs.iterator();

               while(iterator.hasNext()) {
                  routes.add(((NavTab)iterator.next()).route);
               }

               // With tabs routed map, nearby, saved and profile, route "map" keeps the plain
               // X.l_2.a modifier, while a route such as "atm/42" or a null route gets wrapped by
               // s.c_2.h.
               boolean isTabRoute = X2.l_2.O((Iterable)routes, (String)this.third);
               X.o_2 baseModifier = X.l_2.a;
               X.o_2 modifier = baseModifier;
               if (!isTabRoute) {
                  modifier = s.c_2.h(baseModifier);
               }

               I.l0_2.d((J0_2)this.first, modifier, null, composer, 6);
            }

            return W2.B_2.a;
         }
         default: {
            L.p_2 composer = (L.p_2)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               composer.V(-1608080043);
               AtmMapViewModel viewModel = (AtmMapViewModel)this.second;
               // Only a change to the view model, per composer.i, forces a new ActionRunner;
               // changes to the two state holders in third and first do not.
               boolean invalid = composer.i(viewModel);
               Object remembered = composer.L();
               if (invalid || remembered == L.l_2.a) {
                  remembered = new ActionRunner(viewModel, (L.b0_2)this.third, (L.b0_2)this.first, 5);
                  composer.f0(remembered);
               }

               composer.q(false);
               I.l0_2.e((j3.a_2)remembered, null, false, null, null, null, ComposableLambdas.iconButtonContent, composer, 805306368, 510);
            }

            return W2.B_2.a;
         }
      }
   }
}
