/*
 * Coroutine body that starts a LocationPermissionJob for the given view model in a scope obtained
 * from androidx.lifecycle.X_2.i. invoke binds a copy to the new completion through g and runs j
 * with unit.
 */
package app.map2;

import app.atm.AtmMapViewModel;
import app.atm.LocationPermissionJob;

public final class InitialLoadCoroutine extends c3.i_2 implements j3.e_2 {
   public final AtmMapViewModel app;

   public InitialLoadCoroutine(AtmMapViewModel app, a3.d_2 completion) {
      super(2, completion);
      this.app = app;
   }

   @Override
   public final a3.d_2 g(a3.d_2 completion, Object value) {
      return new InitialLoadCoroutine(this.app, completion);
   }

   @Override
   public final Object invoke(Object scopeArg, Object completionArg) {
      u3.u_2 scope = (u3.u_2)scopeArg;
      InitialLoadCoroutine coroutine = (InitialLoadCoroutine)this.g((a3.d_2)completionArg, scope);
      W2.B_2 unit = W2.B_2.a;
      coroutine.j(unit);
      return unit;
   }

   @Override
   public final Object j(Object result) {
      l3.a_2.C(result);
      AtmMapViewModel viewModel = this.app;
      D1.a_2 scope = androidx.lifecycle.X_2.i(viewModel);
      B3.f_2 dispatcher = u3.E.a;
      // j does not wait for the launched job, so this coroutine completes while the permission job
      // may still be running.
      u3.x_2.r(scope, B3.e_2.g, null, new LocationPermissionJob(viewModel, null), 2);
      return W2.B_2.a;
   }
}
