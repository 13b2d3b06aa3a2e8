/*
 * Builds the main screen as composable content, by mode. Any mode other than 0 wraps a mode-0 copy
 * of itself, with the same fields, in Theme.AppTheme, so the theme surrounds the whole screen.
 * Mode 0 reads the current navigation entry to find the current route and defines the four tabs.
 * It then passes I.s0_2.a two ComposeTabsContent slots and a MapContent body that share that
 * route. Both modes call composer.Q instead when the low two changed bits equal 2 and composer.C()
 * is true.
 */
package app.map2;

import I.J0_2;

import java.util.List;

import app.atm.AtmMapViewModel;
import app.theme.Theme;

public final class MainScreenContent implements j3.e_2 {
   public final int mode;
   public final G1.H_2 navController;
   public final J0_2 tabsState;
   public final String screenTitle;
   public final AtmMapViewModel viewModel;
   public final String routeId;
   public final L.b0_2 uiState;
   public final String reportId;

   public MainScreenContent(G1.H_2 navController, J0_2 tabsState, String screenTitle, AtmMapViewModel viewModel, String routeId, L.b0_2 uiState, String reportId, int mode) {
      this.mode = mode;
      this.navController = navController;
      this.tabsState = tabsState;
      this.screenTitle = screenTitle;
      this.viewModel = viewModel;
      this.routeId = routeId;
      this.uiState = uiState;
      this.reportId = reportId;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.mode) {
         case 0: {
            L.p_2 composer = (L.p_2)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               // The entry is observed from navController.D_2 through L.d_2.v; a null entry or
               // destination leaves currentRoute null, which matches no tab route, so the tab bar
               // stays hidden and the mode-1 slot applies s.c_2.h.
               G1.k_2 entry = (G1.k_2)L.d_2.v(this.navController.D_2, null, null, composer, 48, 2).getValue();
               G1.A_2 destination;
               if (entry != null) {
                  destination = entry.f;
               } else {
                  destination = null;
               }

               String currentRoute;
               if (destination != null) {
                  currentRoute = destination.k;
               } else {
                  currentRoute = null;
               }

               // The routes map, nearby, saved and profile are what the current route is compared
               // against in ComposeTabsContent; only the saved tab gets two different icon keys.
               List tabs = X2.m_2.D(new NavTab[]{new NavTab("map", 2131558537, PreferenceKeys.mapIcon, PreferenceKeys.mapIcon), new NavTab("nearby", 2131558538, PreferenceKeys.nearbyIcon, PreferenceKeys.nearbyIcon), new NavTab("saved", 2131558540, PreferenceKeys.savedIcon, PreferenceKeys.savedIconAlt), new NavTab("profile", 2131558539, PreferenceKeys.profileIcon, PreferenceKeys.profileIcon)});
               long backgroundColor = e0.v_2.c;
               s.C insets = new s.C();
               // The tab list is rebuilt on every pass through this branch and handed to both slot
               // lambdas, each of which derives the route list again.
               T.a_2 bottomBar = T.f_2.b(391493638, new ComposeTabsContent(tabs, currentRoute, this.navController, 0), composer);
               J0_2 tabsState = this.tabsState;
               T.a_2 snackbarHost = T.f_2.b(-1955743225, new ComposeTabsContent(tabsState, tabs, currentRoute), composer);
               T.a_2 body = T.f_2.b(1697042640, new MapContent(this.navController, this.screenTitle, this.viewModel, currentRoute, this.routeId, this.uiState, this.reportId), composer);
               I.s0_2.a(null, null, bottomBar, snackbarHost, null, 0, backgroundColor, 0L, insets, body, composer, 806882688);
            }

            return W2.B_2.a;
         }
         default: {
            L.p_2 composer = (L.p_2)composerArg;
            if ((((Number)changedArg).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               // The copy is created with mode 0, so its invoke builds the screen instead of
               // wrapping itself in the theme again.
               T.a_2 content = T.f_2.b(1992266049, new MainScreenContent(this.navController, this.tabsState, this.screenTitle, this.viewModel, this.routeId, this.uiState, this.reportId, 0), composer);
               Theme.AppTheme(content, composer, 6);
            }

            return W2.B_2.a;
         }
      }
   }
}
