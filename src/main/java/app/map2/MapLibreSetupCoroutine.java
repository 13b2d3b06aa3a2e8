/*
 * Coroutine body that initialises MapLibre with the application and then caps the ambient cache
 * through OfflineManager. invoke binds a copy to the new completion through g and runs j with
 * unit.
 */
package app.map2;

import online.alvovio.cashkaha.CashkahaApp;

import org.maplibre.android.MapLibre;
import org.maplibre.android.offline.OfflineManager;

public final class MapLibreSetupCoroutine extends c3.i_2 implements j3.e_2 {
   public final CashkahaApp app;

   public MapLibreSetupCoroutine(CashkahaApp app, a3.d_2 completion) {
      super(2, completion);
      this.app = app;
   }

   @Override
   public final a3.d_2 g(a3.d_2 completion, Object value) {
      return new MapLibreSetupCoroutine(this.app, completion);
   }

   @Override
   public final Object invoke(Object scopeArg, Object completionArg) {
      u3.u_2 scope = (u3.u_2)scopeArg;
      MapLibreSetupCoroutine coroutine = (MapLibreSetupCoroutine)this.g((a3.d_2)completionArg, scope);
      W2.B_2 unit = W2.B_2.a;
      coroutine.j(unit);
      return unit;
   }

   @Override
   public final Object j(Object result) {
      l3.a_2.C(result);
      CashkahaApp app = this.app;
      MapLibre.getInstance(app);
      // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB ceiling; this call comes after
      // MapLibre.getInstance, which sets up the library for this application.
      OfflineManager.Companion.getInstance(app).setMaximumAmbientCacheSize(52428800L, null);
      return W2.B_2.a;
   }
}
