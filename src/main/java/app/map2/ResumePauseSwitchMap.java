/*
 * Maps Lifecycle.Event ordinals to case numbers for a two-way switch: ON_RESUME 1, ON_PAUSE 2,
 * every other event 0.
 */
package app.map2;

import androidx.lifecycle.Lifecycle;

public abstract class ResumePauseSwitchMap {
   public static final int[] $EnumSwitchMapping$0;

   static {
      int[] mapping = new int[Lifecycle.Event.values().length];
      try {
         mapping[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         mapping[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      $EnumSwitchMapping$0 = mapping;
   }
}
