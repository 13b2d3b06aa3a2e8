/*
 * Picks the app language from the device locale, builds Resources for a given language, and fills
 * {key} placeholders in string resources. The Compose helper reads its Resources from a
 * CompositionLocal, which callers must provide higher in the tree.
 */
package app.map2

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import java.util.Locale

object LocaleUtils {
    fun currentLanguage(): String {
        val lang = Locale.getDefault().language
        // Only hi and gu are kept; every other device language maps to en.
        return when (lang) {
            "hi" -> "hi"
            "gu" -> "gu"
            else -> "en"
        }
    }

    fun Context.localizedResources(lang: String): Resources {
        // An empty tag returns the context's own resources unchanged.
        if (lang.isEmpty()) return resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(Locale(lang))
        return createConfigurationContext(configuration).resources
    }

    fun Resources.formatString(resId: Int, vararg args: Pair<String, Any?>): String {
        var result = getString(resId)
        // Each pair replaces every {key} occurrence, and a null value becomes empty text.
        // Placeholders with no matching pair stay in the result.
        args.forEach { (key, value) -> result = result.replace("{$key}", value?.toString() ?: "") }
        return result
    }

    /**
     * Reading this with no provider above throws.
     */
    val stringLoader = staticCompositionLocalOf<Resources> { error("No StringResources provided") }

    @Composable
    fun formatStringWith(resId: Int, vararg args: Pair<String, Any?>): String =
        stringLoader.current.formatString(resId, *args)
}
