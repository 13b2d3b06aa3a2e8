/*
 * Holds a pool size that a system property can override.
 */
package app.serialization.json

object JsonPoolConfig {
    /**
     * The value falls back to 1 shl 21 (2097152) if the property is absent, non-numeric, or
     * reading it throws.
     */
    @JvmField
    val POOL_SIZE: Int = runCatching { System.getProperty("kotlinx.serialization.json.pool.size").toIntOrNull() }.getOrNull() ?: (1 shl 21)
}
