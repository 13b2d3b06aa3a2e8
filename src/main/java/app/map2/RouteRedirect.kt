/*
 * Picks the navigation-host animation for a screen change, with `kind` choosing among four cases.
 * The `routes` set decides whether a screen slides or fades. Kinds 0 and 2 build enter
 * transitions, and every other kind builds an exit transition. The result is typed `Any`, so the
 * caller must cast it to the expected type. All slides take 280 ms with `FastOutSlowInEasing`. A
 * fade-in waits 50 ms and then runs for 170 ms, and a fade-out runs for 60 ms.
 */
package app.map2

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedContentTransitionScope.SlideDirection
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

/**
 * NavHost transition chosen by [kind]: kinds 0 and 2 give enter transitions, the others exit
 * transitions. Destinations whose route is in [routes] slide, all others fade.
 */
class RouteRedirect(
    private val routes: Set<String>,
    private val kind: Int,
) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): Any =
        when (kind) {
            0 -> {
                // A destination with a null route is never in `routes`, so it fades.
                if (scope.targetState.destination.route in routes) {
                    scope.slideIntoContainer(SlideDirection.Start, tween(durationMillis = 280, easing = FastOutSlowInEasing))
                } else {
                    fadeIn(tween(durationMillis = 170, delayMillis = 50))
                }
            }
            1 -> {
                if (scope.targetState.destination.route in routes) {
                    // The outgoing screen moves only a quarter of its width, for example 270 px on
                    // a 1080 px container.
                    scope.slideOutOfContainer(
                        SlideDirection.Start,
                        tween(durationMillis = 280, easing = FastOutSlowInEasing),
                        targetOffset = { it / 4 },
                    )
                } else if (scope.initialState.destination.route in routes) {
                    // It is checked only when the target route is not in `routes`, and then slides
                    // fully out toward End.
                    scope.slideOutOfContainer(SlideDirection.End, tween(durationMillis = 280, easing = FastOutSlowInEasing))
                } else {
                    fadeOut(tween(durationMillis = 60))
                }
            }
            2 -> {
                if (scope.initialState.destination.route in routes) {
                    // The incoming screen starts a quarter of its width away instead of a full
                    // width, for example 270 px of 1080.
                    scope.slideIntoContainer(
                        SlideDirection.End,
                        tween(durationMillis = 280, easing = FastOutSlowInEasing),
                        initialOffset = { it / 4 },
                    )
                } else {
                    fadeIn(tween(durationMillis = 170, delayMillis = 50))
                }
            }
            else -> {
                // This branch covers kind 3 and any other value not matched above.
                if (scope.initialState.destination.route in routes) {
                    scope.slideOutOfContainer(SlideDirection.End, tween(durationMillis = 280, easing = FastOutSlowInEasing))
                } else {
                    fadeOut(tween(durationMillis = 60))
                }
            }
        }
}
