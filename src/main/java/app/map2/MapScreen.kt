/*
 * Hosts a MapLibre MapView inside Compose in two forms. MapScreen is a full map fed with items, a
 * filter, camera updates and selection callbacks, and it shows a message box until a style loads.
 * MapSheet is a map placed at a given latitude, longitude and zoom. Both remember one MapView per
 * call site, bind it to the lifecycle owner through bindMapLifecycle and keep the MapLibreMap and
 * its Style in two nullable states. They run a setup effect keyed on the view and a style-loading
 * effect keyed on the map, then hand a view factory and a remembered updater to a_2.a. Each
 * function stores a restart block so the composer can re-run it alone.
 */
package app.map2

import android.content.Context
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import base.ValuePair
import box.BoxPolicies
import camera.CameraUpdates
import common.CommonSupport
import effects.LifecycleBinding
import filter.MapFilter
import functions.ComposeFunction0
import functions.ComposeFunction1
import functions.ComposeFunction2
import graphics.ColorSupport
import layout.ModifierSupport
import lifecycleui.LifecycleLocals
import mapui.UiSupport
import material.TextComposables
import node.NodeSetters
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import runtime.ComposeComposer
import runtime.ComposeState
import runtime.ComposerEmpty
import runtime.Effects
import runtime.RuntimeToken
import theme.Palette
import ui.Alignments
import ui.ModifierMaterializer
import ui.UiModifier

public fun MapScreen(
    items: ArrayList<*>?,
    filter: MapFilter?,
    start: ValuePair,
    camera: CameraUpdates,
    onAtm: ComposeFunction1,
    onMoved: ComposeFunction2,
    modifier: UiModifier?,
    bottomInset: Int,
    onSelect: ComposeFunction1?,
    onFail: ComposeFunction0,
    composer: ComposeComposer,
    changed: Int
): Unit {
    // Opens a restartable group. The matching endRestartGroup at the bottom runs whether the body
    // is skipped or not.
    composer.startRestartGroup(40685660)
    // Each parameter owns a group of bits telling whether it changed since the last composition.
    var dirty: Int
    // Each parameter has a 3-bit slot, shifted by 3 per parameter. The composer writes 4 (changed)
    // or 2 (unchanged) for items, 32 or 16 for filter, and so on, unless the caller's changed
    // value already fills that slot.
    if ((changed and 6) == 0) {
        dirty = (if (composer.changedInstance(items)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changed(filter)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(start)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedInstance(camera)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onAtm)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.changedInstance(onMoved)) 131072 else 65536)
    }
    if ((0x180000 and changed) == 0) {
        dirty = dirty or (if (composer.changed(modifier)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composer.changedInt(bottomInset)) 8388608 else 4194304)
    }
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onSelect)) 67108864 else 33554432)
    }
    if ((changed and 0x30000000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onFail)) 536870912 else 268435456)
    }
    // The mask keeps bit 0 plus the "unchanged" bit of each of the ten slots. The body is skipped
    // only if bit 0 is clear and every slot reads unchanged. For example, items reported as 4
    // lacks the bit of value 2, so the body runs.
    if ((dirty and 0x12492493) == 306783378 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        // Context from the composition locals. It is used to build the view and is a key of the
        // setup, the style loader and the updater.
        val context = composer.consume(AndroidCompositionLocals_androidKt.b) as Context
        composer.startReplaceGroup(-1440700589)
        var mapViewValue = composer.rememberedValue()
        val empty = ComposerEmpty.EMPTY
        // There are no keys, so the MapView is created once for this call site and kept while the
        // call stays in the composition.
        if (mapViewValue === empty) {
            mapViewValue = MapViewFactory.createMapView(context)
            composer.updateRememberedValue(mapViewValue)
        }
        val view = mapViewValue as MapView
        composer.end(false)
        // Binds the remembered view to the current lifecycle owner; see bindMapLifecycle below.
        bindMapLifecycle(view, composer, 0)
        composer.startReplaceGroup(-1440698112)
        var mapStateValue = composer.rememberedValue()
        val structural = RuntimeToken.STRUCTURAL_EQUALITY
        if (mapStateValue === empty) {
            // Holds the MapLibreMap once one is available. It is null until then and is read below
            // as the key of the style and camera effects.
            mapStateValue = Effects.mutableStateOf(null, structural)
            composer.updateRememberedValue(mapStateValue)
        }
        val mapState = mapStateValue as ComposeState
        composer.end(false)
        composer.startReplaceGroup(-1440696038)
        var styleStateValue = composer.rememberedValue()
        if (styleStateValue === empty) {
            // Holds the loaded Style. While it is null, the overlay below stays visible.
            styleStateValue = Effects.mutableStateOf(null, structural)
            composer.updateRememberedValue(styleStateValue)
        }
        val styleState = styleStateValue as ComposeState
        composer.end(false)
        composer.startReplaceGroup(-1440694157)
        var flagValue = composer.rememberedValue()
        if (flagValue === empty) {
            // This holder and the two string holders after it are plain single-slot arrays, not
            // states. The updater can write the flag and keys across calls without causing
            // recomposition.
            flagValue = booleanArrayOf(false)
            composer.updateRememberedValue(flagValue)
        }
        val selectionFlag = flagValue as BooleanArray
        composer.end(false)
        composer.startReplaceGroup(-1440692428)
        var lastKeyValue = composer.rememberedValue()
        if (lastKeyValue === empty) {
            lastKeyValue = arrayOfNulls<String>(1)
            composer.updateRememberedValue(lastKeyValue)
        }
        val lastKey = lastKeyValue as Array<String?>
        composer.end(false)
        composer.startReplaceGroup(-1440690636)
        var selectedValue = composer.rememberedValue()
        if (selectedValue === empty) {
            val holder = arrayOfNulls<String>(1)
            composer.updateRememberedValue(holder)
            selectedValue = holder
        }
        val selectedPOIforMarkerClick = selectedValue as Array<String?>
        composer.end(false)
        composer.startReplaceGroup(-1440687069)
        // The setup is rebuilt when the view or context instance changes. It is also rebuilt when
        // the slot for onFail (536870912), start (256), onMoved (131072) or onAtm (16384) holds
        // its changed value. Items, filter and camera are not keys.
        val viewOrFailChanged = composer.changedInstance(view) or ((dirty and 0x70000000) == 536870912)
        val changedStart = dirty and 0x380
        val invalidSetup = viewOrFailChanged or (changedStart == 256) or ((dirty and 0x70000) == 131072) or
                composer.changedInstance(context) or ((dirty and 0xe000) == 16384)
        var setupValue = composer.rememberedValue()
        if (invalidSetup || setupValue === empty) {
            // MapCallback receives mapState, which is the key source for the style and camera
            // effects below.
            setupValue = MapCallback(view, onFail, start, onMoved, context, onAtm, mapState)
            composer.updateRememberedValue(setupValue)
        }
        val setup = setupValue as ComposeFunction1
        composer.end(false)
        // The disposable effect takes the view as its key.
        Effects.disposableEffect(view, setup, composer)
        // Reading mapState here makes the map value a key of the style loader effect, so a change
        // from null to a map relaunches it.
        val map = mapState.getValue() as MapLibreMap?
        composer.startReplaceGroup(-1440640916)
        val contextChanged = composer.changedInstance(context)
        var styleLoaderValue = composer.rememberedValue()
        if (contextChanged || styleLoaderValue === empty) {
            // Rebuilt only when the context instance changes. It gets both states, so it can read
            // the map and fill in the style.
            styleLoaderValue = collectFlowsForArray(context, mapState, styleState, null)
            composer.updateRememberedValue(styleLoaderValue)
        }
        val styleLoader = styleLoaderValue as ComposeFunction2
        composer.end(false)
        Effects.launchedEffect(composer, styleLoader, map)
        val cameraMap = mapState.getValue() as MapLibreMap?
        composer.startReplaceGroup(-1440633897)
        val cameraChanged = composer.changedInstance(camera)
        var cameraValue = composer.rememberedValue()
        if (cameraChanged || cameraValue === empty) {
            // Collects camera updates against the map held in mapState. It is rebuilt when a
            // different camera instance arrives.
            cameraValue = MapFlowCollector(camera, mapState, null)
            composer.updateRememberedValue(cameraValue)
        }
        val cameraCollector = cameraValue as ComposeFunction2
        composer.end(false)
        // Keyed on both camera and map, so either a new camera source or a newly set map restarts
        // collection.
        Effects.launchedEffectTwoKeys(camera, cameraMap, cameraCollector, composer)

        // Outer box holding the map view.
        val boxModifier = ModifierSupport.fillSize(modifier)
        val measurePolicy = BoxPolicies.measurePolicy(Alignments.TOP_START, false)
        val keyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap()
        val materialized = ModifierMaterializer.materialize(composer, boxModifier)
        val createNode = NodeSetters.CONSTRUCTOR
        // Reuses the existing box node on recomposition and creates one only while inserting.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(createNode)
        } else {
            composer.useNode()
        }
        val setMeasurePolicy = NodeSetters.SET_MEASURE_POLICY
        Effects.updateNode(composer, setMeasurePolicy, measurePolicy)
        val setLocalMap = NodeSetters.SET_LOCAL_MAP
        Effects.updateNode(composer, setLocalMap, localMap)
        val setCompositeKey = NodeSetters.SET_COMPOSITE_KEY
        // The composite key hash is written only on insert, or when it differs from the value
        // stored for this node.
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            CommonSupport.setCompositeKeyHash(keyHash, composer, keyHash, setCompositeKey)
        }
        val setModifier = NodeSetters.SET_MODIFIER
        Effects.updateNode(composer, setModifier, materialized)
        val boxScope = androidx.compose.foundation.layout.a_2.a
        composer.startReplaceGroup(636993659)
        val viewChanged = composer.changedInstance(view)
        var factoryValue = composer.rememberedValue()
        if (viewChanged || factoryValue === empty) {
            // Kind 0 of ViewFactory wraps the remembered view; MapSheet uses kind 1.
            factoryValue = ViewFactory(view, 0)
            composer.updateRememberedValue(factoryValue)
        }
        val factory = factoryValue as ComposeFunction1
        composer.end(false)
        val mapModifier = boxScope.b()
        composer.startReplaceGroup(636996559)
        // The updater is rebuilt when the slot of filter (32), bottomInset (8388608), onSelect
        // (67108864) or start (256) shows a change. It is also rebuilt when items, context or a
        // holder array is a different instance. Camera, onAtm and modifier are not keys.
        val invalidUpdate = ((dirty and 0x70) == 32) or
                (((dirty and 0x1c00000) == 8388608) or composer.changedInstance(items) or composer.changedInstance(lastKey)) or
                ((dirty and 0xe000000) == 67108864) or composer.changedInstance(selectedPOIforMarkerClick) or
                composer.changedInstance(context) or composer.changedInstance(selectionFlag) or (changedStart == 256)
        var updateValue = composer.rememberedValue()
        if (invalidUpdate || updateValue === empty) {
            // Every rebuilt updater gets the same holder arrays, so values stored through one
            // instance stay visible to the next.
            val updater = MapUpdater(
                bottomInset,
                items,
                lastKey,
                filter,
                selectedPOIforMarkerClick,
                context,
                selectionFlag,
                start,
                mapState,
                styleState,
                onSelect
            )
            composer.updateRememberedValue(updater)
            updateValue = updater
        }
        val update = updateValue as ComposeFunction1
        composer.end(false)
        androidx.compose.ui.viewinterop.a_2.a(factory, mapModifier, update, composer, 0)
        composer.startReplaceGroup(637030735)
        // Until a style is loaded, cover the map with a message box.
        if ((styleState.getValue() as Style?) == null) {
            val overlayModifier = androidx.compose.foundation.a_2.b(
                boxScope.b(),
                ColorSupport.color(-789258),
                ColorSupport.RECTANGLE
            )
            // Centres the message inside the overlay box.
            val overlayPolicy = BoxPolicies.measurePolicy(Alignments.CENTER, false)
            val overlayKeyHash = composer.compoundKeyHash
            val overlayLocalMap = composer.currentCompositionLocalMap()
            val overlayMaterialized = ModifierMaterializer.materialize(composer, overlayModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(createNode)
            } else {
                composer.useNode()
            }
            Effects.updateNode(composer, setMeasurePolicy, overlayPolicy)
            Effects.updateNode(composer, setLocalMap, overlayLocalMap)
            if (composer.inserting || composer.rememberedValue() != overlayKeyHash) {
                CommonSupport.setCompositeKeyHash(overlayKeyHash, composer, overlayKeyHash, setCompositeKey)
            }
            Effects.updateNode(composer, setModifier, overlayMaterialized)
            // Reads the message from a string resource with an empty argument array.
            val message = TextResources.localizedString(2131558516, arrayOf<ValuePair>(), composer)
            val fontSize = UiSupport.sp(13)
            TextComposables.text(
                message,
                null,
                Palette.MESSAGE_COLOR,
                fontSize,
                null,
                null,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                3072,
                0,
                131058
            )
            composer.end(true)
        }
        // The first end closes the replace group around the overlay, and the second end(true)
        // closes the outer box node opened above.
        composer.end(false)
        composer.end(true)
    }
    // A non-null scope means this call can be restarted. The block captures every argument and the
    // original changed flags, so a re-run starts from the same inputs.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateBlock = MapScreenRestart(
            items,
            filter,
            start,
            camera,
            onAtm,
            onMoved,
            modifier,
            bottomInset,
            onSelect,
            onFail,
            changed
        )
    }
}


/**
 * Shares the MapView, lifecycle binding, two states and setup effect pattern of MapScreen. It
 * places the map at latitude, longitude and zoom, passes onReady and the tap holder to its setup,
 * and has no camera flow or loading overlay.
 */
public fun MapSheet(
    latitude: Double,
    longitude: Double,
    modifier: UiModifier?,
    zoom: Double,
    items: List<*>?,
    filter: MapFilter?,
    bottomInset: Int,
    onTap: ComposeFunction0?,
    onReady: ComposeFunction0?,
    composer: ComposeComposer,
    changed: Int
): Unit {
    composer.startRestartGroup(454286980)
    var dirty: Int
    // Uses the same 3-bit slots, as changed/unchanged pairs: latitude 4/2, longitude 32/16,
    // modifier 256/128, zoom 2048/1024, items 16384/8192, filter 131072/65536, bottomInset
    // 1048576/524288, onTap 8388608/4194304 and onReady 67108864/33554432.
    if ((changed and 6) == 0) {
        dirty = (if (composer.changedDouble(latitude)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changedDouble(longitude)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.changed(modifier)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedDouble(zoom)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.changedInstance(items)) 16384 else 8192)
    }
    if ((0x30000 and changed) == 0) {
        dirty = dirty or (if (composer.changed(filter)) 131072 else 65536)
    }
    if ((changed and 0x180000) == 0) {
        dirty = dirty or (if (composer.changedInt(bottomInset)) 1048576 else 524288)
    }
    if ((changed and 0xc00000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onTap)) 8388608 else 4194304)
    }
    if ((changed and 0x6000000) == 0) {
        dirty = dirty or (if (composer.changedInstance(onReady)) 67108864 else 33554432)
    }
    // With nine slots the mask stops at bit 25. It matches only when every slot reads unchanged
    // and bit 0 is clear.
    if ((dirty and 0x2492493) == 38347922 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        val context = composer.consume(AndroidCompositionLocals_androidKt.b) as Context
        composer.startReplaceGroup(2034853528)
        var mapViewValue = composer.rememberedValue()
        val empty = ComposerEmpty.EMPTY
        if (mapViewValue === empty) {
            mapViewValue = MapViewFactory.createMapView(context)
            composer.updateRememberedValue(mapViewValue)
        }
        val view = mapViewValue as MapView
        composer.end(false)
        bindMapLifecycle(view, composer, 0)
        composer.startReplaceGroup(2034856005)
        var mapStateValue = composer.rememberedValue()
        val structural = RuntimeToken.STRUCTURAL_EQUALITY
        if (mapStateValue === empty) {
            mapStateValue = Effects.mutableStateOf(null, structural)
            composer.updateRememberedValue(mapStateValue)
        }
        val mapState = mapStateValue as ComposeState
        composer.end(false)
        composer.startReplaceGroup(2034858079)
        var styleStateValue = composer.rememberedValue()
        if (styleStateValue === empty) {
            styleStateValue = Effects.mutableStateOf(null, structural)
            composer.updateRememberedValue(styleStateValue)
        }
        val styleState = styleStateValue as ComposeState
        composer.end(false)
        composer.startReplaceGroup(2034859871)
        var tapHolderValue = composer.rememberedValue()
        if (tapHolderValue === empty) {
            // Single-slot holder that is passed to the setup by reference.
            tapHolderValue = arrayOfNulls<ComposeFunction0>(1)
            composer.updateRememberedValue(tapHolderValue)
        }
        val latestOnTap = tapHolderValue as Array<ComposeFunction0?>
        composer.end(false)
        // Always hold the newest callback so the remembered setup never calls a stale one.
        latestOnTap[0] = onTap
        composer.startReplaceGroup(2034863219)
        val viewChanged = composer.changedInstance(view)
        val changedLatitude = dirty and 0xe
        val changedLongitude = dirty and 0x70
        val changedZoom = dirty and 0x1c00
        // The setup is rebuilt when zoom (2048), onReady (67108864), latitude (4) or longitude
        // (32) changes, or when the view or holder instance differs. onTap is not a key because it
        // reaches the setup through the holder.
        val invalidSetup = (changedZoom == 2048) or
                (viewChanged or ((0xe000000 and dirty) == 67108864) or (changedLatitude == 4) or (changedLongitude == 32)) or
                composer.changedInstance(latestOnTap)
        var setupValue = composer.rememberedValue()
        if (invalidSetup || setupValue === empty) {
            val setupCallback = SheetMapSetup(view, onReady, latitude, longitude, zoom, latestOnTap, mapState)
            composer.updateRememberedValue(setupCallback)
            setupValue = setupCallback
        }
        val setup = setupValue as ComposeFunction1
        composer.end(false)
        Effects.disposableEffect(view, setup, composer)
        val map = mapState.getValue() as MapLibreMap?
        composer.startReplaceGroup(2034878942)
        // The style loader also takes items here, so a different items instance rebuilds the
        // loader.
        val invalidStyle = composer.changedInstance(context) or composer.changedInstance(items)
        var styleLoaderValue = composer.rememberedValue()
        if (invalidStyle || styleLoaderValue === empty) {
            val loader = SheetStyleLoader(context, mapState, items, styleState, null)
            composer.updateRememberedValue(loader)
            styleLoaderValue = loader
        }
        val styleLoader = styleLoaderValue as ComposeFunction2
        composer.end(false)
        Effects.launchedEffect(composer, styleLoader, map)
        composer.startReplaceGroup(2034885025)
        val factoryViewChanged = composer.changedInstance(view)
        var factoryValue = composer.rememberedValue()
        if (factoryViewChanged || factoryValue === empty) {
            factoryValue = ViewFactory(view, 1)
            composer.updateRememberedValue(factoryValue)
        }
        val factory = factoryValue as ComposeFunction1
        composer.end(false)
        val sheetModifier = ModifierSupport.fillSize(modifier)
        composer.startReplaceGroup(2034887428)
        // The updater is rebuilt on changes to bottomInset (1048576), latitude, longitude, zoom or
        // filter (131072), or when a different items instance arrives. Modifier, onTap and onReady
        // are not keys.
        val invalidUpdate = ((dirty and 0x380000) == 1048576) or (changedLatitude == 4) or (changedLongitude == 32) or
                (changedZoom == 2048) or composer.changedInstance(items) or ((dirty and 0x70000) == 131072)
        var updateValue = composer.rememberedValue()
        if (invalidUpdate || updateValue === empty) {
            val updater = SheetMapUpdater(bottomInset, latitude, longitude, zoom, items, filter, mapState, styleState)
            composer.updateRememberedValue(updater)
            updateValue = updater
        }
        val update = updateValue as ComposeFunction1
        composer.end(false)
        androidx.compose.ui.viewinterop.a_2.a(factory, sheetModifier, update, composer, 0)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.updateBlock = MapSheetRestart(
            latitude,
            longitude,
            modifier,
            zoom,
            items,
            filter,
            bottomInset,
            onTap,
            onReady,
            changed
        )
    }
}


/**
 * Ties a MapView to the current lifecycle owner through a disposable effect keyed on both. A new
 * owner or a new view disposes the old binding and creates a fresh one.
 */
public fun bindMapLifecycle(view: MapView?, composer: ComposeComposer, changed: Int): Unit {
    composer.startRestartGroup(859857111)
    // There is one slot: 4 when the view changed, 2 if not. Masking with 3 yields 2, which allows
    // a skip, only when bit 0 of changed is clear and the view is unchanged.
    if ((((if (composer.changedInstance(view)) 4 else 2) or changed) and 3) == 2 && composer.isSkipping()) {
        composer.skipToGroupEnd()
    } else {
        val lifecycleOwner = composer.consume(LifecycleLocals.LOCAL_OWNER) as androidx.lifecycle.v_2
        composer.startReplaceGroup(-708253637)
        val invalid = composer.changedInstance(view) or composer.changedInstance(lifecycleOwner)
        var effectValue = composer.rememberedValue()
        if (invalid || effectValue === ComposerEmpty.EMPTY) {
            // LifecycleBinding is rebuilt when the view or the owner instance changes.
            effectValue = LifecycleBinding(lifecycleOwner, 3, view)
            composer.updateRememberedValue(effectValue)
        }
        val effect = effectValue as ComposeFunction1
        composer.end(false)
        Effects.disposableEffectTwoKeys(lifecycleOwner, view, effect, composer)
    }
    val scope = composer.endRestartGroup()
    if (scope != null) {
        // The restart block re-runs this function with the same view and flags.
        scope.updateBlock = RestartAction(changed, 0, view)
    }
}
