/*
 * Coroutine body that, when the ATM id is non-null and the session's UiState has local enabled,
 * builds an "atm/" route for that id and hands it to G1.H_2.m on the map object. invoke makes a
 * fresh copy bound to the given completion through g and runs j once with the unit value,
 * returning unit.
 */
package app.map2;

import android.net.Uri;

import app.atm.UiState;
import L.X0_2;

public final class AtmTrackingCoroutine extends c3.i_2 implements j3.e_2 {
   public final String atmId;
   public final G1.H_2 map;
   public final L.b0_2 session;

   public AtmTrackingCoroutine(String atmId, G1.H_2 map, L.b0_2 session, a3.d_2 completion) {
      super(2, completion);
      this.atmId = atmId;
      this.map = map;
      this.session = session;
   }

   @Override
   public final a3.d_2 g(a3.d_2 completion, Object value) {
      L.b0_2 session = this.session;
      return new AtmTrackingCoroutine(this.atmId, this.map, session, completion);
   }

   @Override
   public final Object invoke(Object scopeArg, Object completionArg) {
      u3.u_2 scope = (u3.u_2)scopeArg;
      AtmTrackingCoroutine coroutine = (AtmTrackingCoroutine)this.g((a3.d_2)completionArg, scope);
      W2.B_2 unit = W2.B_2.a;
      coroutine.j(unit);
      return unit;
   }

   @Override
   public final Object j(Object result) {
      l3.a_2.C(result);
      String atmId = this.atmId;
      if (atmId != null) {
         X0_2 locals = MapComponents.defaultLocals;
         // A null id or a disabled local flag skips the route entirely, and j still returns unit.
         if (((UiState)this.session.getValue()).local.enabled) {
            // Uri.encode escapes the id before it is joined to the "atm/" prefix, so an id such as
            // "a/b" becomes "a%2Fb" and stays one path segment.
            String route = A.e_2.z("atm/", Uri.encode(atmId));
            G1.H_2.m(this.map, route, null, 6);
         }
      }

      return W2.B_2.a;
   }
}
