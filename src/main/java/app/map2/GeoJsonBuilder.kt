/*
 * Builds the GeoJSON strings fed to the map and merges a style overlay into a base map style. Each
 * ATM becomes a Point feature carrying its id, a normalised status, a draw rank, a cash flag and a
 * bank code, and features are emitted in rank order. pointFeatureCollection wraps at most one
 * point the same way. mergeStyleJson rewrites only the style's layers array, and every property
 * merge goes through the shallow mergeJsonObjects, so nested values in an override replace the old
 * ones rather than combine with them.
 */
package app.map2

import app.welvetro.JsonUtil
import bank.BankLookup
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import online.alvovio.cashkaha.data.Atm

internal object GeoJsonBuilder {

    /**
     * Statuses kept as they are on features; the three _f entries rank 2 like no_cash and down,
     * and cash_f still sets the cash flag.
     */
    val cashStates = listOf(
        "cash", "no_cash", "down", "unknown",
        "cash_f", "no_cash_f", "down_f"
    )

    fun atmsToGeoJson(atms: List<Atm>): String {
        // Features are emitted by rank, so cash pins are drawn last, on top; any status outside
        // cashStates is stored as "unknown".
        val features = atms.sortedBy { rankOf(it.displayStatus) }.map { atm ->
            val st = atm.displayStatus.takeIf { it in cashStates } ?: "unknown"
            pointFeature(atm.lng, atm.lat, buildJsonObject {
                put("id", atm.placeId)
                put("st", st)
                // Ranked from st, not the raw status. Any status outside cashStates ranks 1 either
                // way, so this always equals the sort key.
                put("rank", rankOf(st))
                // Only cash and cash_f give 1; unknown and every other status give 0.
                put("cash", if (st == "cash" || st == "cash_f") 1 else 0)
                put("bank", BankLookup.lookup(atm.name).code)
            })
        }
        return JsonUtil.json.encodeToString(
            JsonObject.serializer(),
            buildJsonObject {
                put("type", "FeatureCollection")
                put("features", JsonArray(features))
            }
        )
    }

    /**
     * Coordinates are written as [lon, lat], the order GeoJSON requires, so callers pass longitude
     * first.
     */
    fun pointFeature(lon: Double, lat: Double, properties: JsonObject): JsonObject =
        buildJsonObject {
            put("type", "Feature")
            putJsonObject("geometry") {
                put("type", "Point")
                putJsonArray("coordinates") { add(lon); add(lat) }
            }
            put("properties", properties)
        }

    /**
     * If either coordinate is null, the collection has no features rather than a broken point.
     * Every property value is written as a JSON string.
     */
    fun pointFeatureCollection(
        lat: Double?,
        lon: Double?,
        properties: Map<String, String>
    ): String =
        JsonUtil.json.encodeToString(
            JsonObject.serializer(),
            buildJsonObject {
                put("type", "FeatureCollection")
                put(
                    "features",
                    if (lat != null && lon != null) {
                        JsonArray(listOf(
                            pointFeature(lon, lat, buildJsonObject {
                                properties.forEach { (k, v) -> put(k, v) }
                            })
                        ))
                    } else {
                        JsonArray(emptyList())
                    }
                )
            }
        )

    /**
     * Examples: cash gives 3, no_cash_f gives 2, and unknown or any unlisted string gives 1.
     * sortedBy is stable, so ATMs of equal rank keep their input order.
     */
    fun rankOf(st: String) = when (st) {
        "cash" -> 3
        "down", "no_cash" -> 2
        "cash_f", "down_f", "no_cash_f" -> 2
        else -> 1
    }

    /**
     * Applies the overrides in [overlayJson] to the layers of the style [baseJson]:
     * - `paint` / `layout` entries keyed by layer id are merged into that layer.
     * - `casings` become copies of the layer named by their `below`, inserted before it.
     * - layers whose lower-cased id contains a `hide` entry get `visibility: none`.
     */
    fun mergeStyleJson(baseJson: String, overlayJson: String): String {
        val json = JsonUtil.json
        // Both inputs must parse to JSON objects; otherwise decoding or the jsonObject cast
        // throws.
        val base = json.decodeFromString(JsonElement.serializer(), baseJson).jsonObject
        val overlay = json.decodeFromString(JsonElement.serializer(), overlayJson).jsonObject

        val hide = overlay["hide"]?.jsonArray
            ?.map { it.jsonPrimitive.content.lowercase() }
            ?: emptyList()

        val paintOv = overlay["paint"]?.jsonObject ?: buildJsonObject { }
        val layoutOv = overlay["layout"]?.jsonObject ?: buildJsonObject { }

        // Parse casings.
        val casingList = overlay["casings"]?.jsonArray?.map { it.jsonObject } ?: emptyList()

        val newLayers = buildJsonArray {
            // The base must hold a layers array and each layer an id, or the !! throws. Layers
            // keep their base order, with casings slotted in front of their targets.
            base["layers"]!!.jsonArray.forEach { layerEl ->
                val layer = layerEl.jsonObject
                val layerId = layer["id"]!!.jsonPrimitive.content

                // Casing siblings before this base layer.
                casingList
                    .filter { it["below"]?.jsonPrimitive?.content == layerId }
                    .forEach { cas ->
                        val casing = layer.toMutableMap()
                        // The casing keeps everything else from the layer it sits below, layout
                        // included, but takes its own id. Overlay layout and hide entries are not
                        // applied to casings, and a casing whose below matches no layer id is
                        // dropped.
                        casing["id"] = JsonPrimitive(cas["id"]!!.jsonPrimitive.content)
                        // Casing paint keys win. A layer paint of {line-color: red, line-width: 2}
                        // with casing paint {line-width: 4} gives {line-color: red, line-width:
                        // 4}.
                        casing["paint"] = mergeJsonObjects(
                            layer["paint"]?.jsonObject,
                            cas["paint"]?.jsonObject
                        )
                        add(JsonObject(casing))
                    }

                // Base layer copy: merge overrides.
                val merged = layer.toMutableMap()
                // Layers with no entry in the paint overlay keep their paint object untouched.
                paintOv[layerId]?.let { paint ->
                    merged["paint"] = mergeJsonObjects(layer["paint"]?.jsonObject, paint.jsonObject)
                }

                // LAYOUT MERGE (and visibility hide)
                var layoutOut = mergeJsonObjects(layer["layout"]?.jsonObject, layoutOv[layerId]?.jsonObject)
                // Substring match on lower-cased ids, so a hide entry "road" hides both
                // "Road-Primary" and "road_label".
                if (hide.any { layerId.lowercase().contains(it) })
                    layoutOut = JsonObject(layoutOut + ("visibility" to JsonPrimitive("none")))
                // Skipped when empty, so a layer that had no layout does not gain an empty layout
                // object.
                if (layoutOut.isNotEmpty())
                    merged["layout"] = layoutOut
                add(JsonObject(merged))
            }
        }
        // Only the layers key is replaced; every other top-level key of the base passes through
        // unchanged.
        return json.encodeToString(
            JsonObject.serializer(),
            JsonObject(base + ("layers" to newLayers))
        )
    }

    /**
     * On a shared key, b's value wins outright, even when both values are objects. A null side
     * counts as empty.
     */
    fun mergeJsonObjects(a: JsonObject?, b: JsonObject?): JsonObject =
        JsonObject((a ?: buildJsonObject { }) + (b ?: buildJsonObject { }))
}
