/*
 * Draws map marker bitmaps (status pins, a location dot, text label pills and faded pins) and
 * stores each in one shared cache keyed by its inputs, so repeated requests reuse the same
 * drawable. A pin is one path, a circle joined with a tail, drawn three times as shadow, white rim
 * and status-coloured inset, with a white vector glyph at half the head size on top. Cache keys
 * leave out screen density and typeface, so each bitmap keeps whatever the context of its first
 * request gave it.
 */
package app.map2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.graphics.vector.toPath
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.createBitmap
import online.alvovio.cashkaha.R

object MapIcons {
    /**
     * Keys are "p:status:highlighted" for pins (faded ones keep the _f suffix in status), "me" for
     * the location dot, and "l:label:color" for labels.
     */
    val iconCache = HashMap<String, BitmapDrawable>()
    var cachedTypeface: Typeface? = null

    fun dpToPx(dp: Float, ctx: Context) =
        dp * ctx.resources.displayMetrics.density

    fun statusColor(status: String) = when (status) {
        "cash" -> 0xFF16A34A.toInt()
        "down" -> 0xFF5B6478.toInt()
        "no_cash" -> 0xFFE5484D.toInt()
        else -> 0xFF9AA0A6.toInt()
    }

    /**
     * Resolves the font once and stores the result, even the DEFAULT_BOLD fallback used when the
     * context is restricted or the lookup fails, so later calls skip the lookup while the field
     * stays set.
     */
    fun loadTypeface(ctx: Context): Typeface =
        cachedTypeface ?: (runCatching {
            if (!ctx.isRestricted)
                ResourcesCompat.getFont(ctx, R.font.inter_semibold)
            else null
        }.getOrNull()
            ?: Typeface.DEFAULT_BOLD).also { cachedTypeface = it }

    fun createPinIcon(ctx: Context, status: String, highlighted: Boolean): BitmapDrawable {
        val key = "p:$status:$highlighted"
        return iconCache.getOrPut(key) {
            // Size is the head diameter, 42 dp when highlighted and 33 dp otherwise. Pad leaves
            // room for the shadow on every side.
            val size = dpToPx(if (highlighted) 42f else 33f, ctx)
            val pad = dpToPx(5f, ctx)
            val bitmapSize = size + pad * 2
            // At density 1, size 33 and pad 5 give a 43 px wide bitmap and 33*1.32+10 = 53.56,
            // truncated to 53 px tall, which holds the tail tip at 5+33*1.3 = 47.9.
            val bitmap = createBitmap(bitmapSize.toInt(), (size * 1.32f + pad * 2).toInt())
            val canvas = Canvas(bitmap)
            val cx = bitmapSize / 2f
            val cy = pad + size / 2f
            val r = size / 2f
            val apex = pad + size * 1.3f

            val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The shadow layer draws the blur, and this semi-transparent fill is the body
                // beneath it.
                color = 0x40000000
                setShadowLayer(dpToPx(4f, ctx), 0f, dpToPx(2f, ctx), 0x45102544)
            }
            // Layers go shadow, then white outline, then the status colour inset by 2.6 dp. Each
            // covers the one before, and the smaller holeR also raises the coloured tip so white
            // shows around it.
            canvas.drawPath(createPinPath(cx, cy, apex, r, r), shadowPaint)
            canvas.drawPath(createPinPath(cx, cy, apex, r, r), Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt()
            })
            canvas.drawPath(createPinPath(cx, cy, apex, r, r - dpToPx(2.6f, ctx)), Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = statusColor(status)
            })

            val iconPath = Path()
            // Unknown statuses get the default glyph, just as statusColor gives them grey.
            val src = when {
                status == "cash" -> PinIcons.cashIcon
                status == "no_cash" -> PinIcons.noCashIcon
                status == "down" -> PinIcons.downIcon
                else -> PinIcons.defaultIcon
            }
            addShapePath(iconPath, src.root)
            // The glyph is scaled by viewport width to half the head diameter and centred on the
            // head. For example, a 66 px head and a viewport 24 wide give scale 33/24 = 1.375.
            val targetSize = size * 0.5f
            val scale = targetSize / src.viewportWidth
            val matrix = Matrix().apply {
                setScale(scale, scale)
                postTranslate(cx - targetSize / 2f, cy - targetSize / 2f)
            }
            iconPath.transform(matrix)
            canvas.drawPath(iconPath, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt()
            })

            BitmapDrawable(ctx.resources, bitmap)
        }
    }

    // A smaller holeR lifts the tail tip so inset layers stay inside the outer outline.
    fun createPinPath(cx: Float, cy: Float, bottomY: Float, r: Float, holeR: Float): Path {
        // The head is a circle of radius holeR. The tail is a wedge of two quadratic curves
        // starting 0.62 holeR either side of centre.
        val pin = Path().apply { addCircle(cx, cy, holeR, Path.Direction.CW) }
        val tail = Path().apply {
            moveTo(cx - holeR * 0.62f, cy + holeR * 0.7f)
            // The tip reaches bottomY when holeR equals r and rises 1.3 px for each px of inset.
            // For example, r 16.5 and holeR 13.9 lift it by 3.38.
            quadTo(cx - holeR * 0.2f, cy + holeR * 1.25f, cx, bottomY - (r - holeR) * 1.3f)
            quadTo(cx + holeR * 0.2f, cy + holeR * 1.25f, cx + holeR * 0.62f, cy + holeR * 0.7f)
            close()
        }
        // The union makes one outline, so the semi-transparent shadow fill is not painted twice
        // where circle and tail overlap.
        pin.op(tail, Path.Op.UNION)
        return pin
    }

    fun createLocationMarker(ctx: Context): BitmapDrawable =
        iconCache.getOrPut("me") {
            // A 26 dp square holds a white 10 dp-radius circle with a shadow under a blue 7 dp
            // dot, both centred.
            val size = dpToPx(26f, ctx)
            val bitmap = createBitmap(size.toInt(), size.toInt())
            val canvas = Canvas(bitmap)
            val cx = size / 2f
            val r = dpToPx(10f, ctx)
            canvas.drawCircle(cx, cx, r, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt()
                setShadowLayer(dpToPx(3f, ctx), 0f, dpToPx(1f, ctx), 0x40000000)
            })
            canvas.drawCircle(cx, cx, dpToPx(7f, ctx), Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF2563EB.toInt()
            })
            BitmapDrawable(ctx.resources, bitmap)
        }

    fun createLabelMarker(dotColor: Int, ctx: Context, label: String): BitmapDrawable {
        val key = "l:$label:$dotColor"
        return iconCache.getOrPut(key) {
            val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF0F2544.toInt()
                textSize = dpToPx(14f, ctx)
                typeface = loadTypeface(ctx)
            }
            val textWidth = textPaint.measureText(label)
            val hPad = dpToPx(12f, ctx)
            val dotR = dpToPx(8f, ctx)
            val gap = dpToPx(7f, ctx)
            val pillH = dpToPx(32f, ctx)
            val outerPad = dpToPx(6f, ctx)
            // The dot takes dotR of width because dotR works as its diameter (it is drawn with
            // radius dotR/2). Both pill paddings, the gap, the text and the shadow margin on each
            // side are added as well.
            val width = hPad * 2 + dotR + gap + textWidth + outerPad * 2
            // Adds 50 dp of empty space below the pill.
            val height = pillH + outerPad * 2 + dpToPx(50f, ctx)
            val bitmap = createBitmap(width.toInt(), height.toInt())
            val canvas = Canvas(bitmap)
            val pill = RectF(outerPad, outerPad, width - outerPad, pillH + outerPad)
            val cornerRadius = pillH / 2f
            canvas.drawRoundRect(pill, cornerRadius, cornerRadius, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFFFFFFFF.toInt()
                setShadowLayer(dpToPx(5f, ctx), 0f, dpToPx(2f, ctx), 0x33102544)
            })
            canvas.drawCircle(
                pill.left + hPad + dotR / 2f, pill.centerY(),
                dotR / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = dotColor
                },
            )
            canvas.drawText(
                label, pill.left + hPad + dotR + gap, pill.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f,
                textPaint,
            )
            BitmapDrawable(ctx.resources, bitmap)
        }
    }

    // A "_f" suffix selects a faded copy of the plain pin.
    fun createStatusIcon(ctx: Context, status: String, highlighted: Boolean): BitmapDrawable =
        if (status.endsWith("_f"))
            /**
             * The key keeps the _f suffix, so faded pins never collide with the plain pins stored
             * in the same key space.
             */
            iconCache.getOrPut("p:$status:$highlighted") {
                // Builds or reuses the plain pin first, then copies it at alpha 115 of 255, about
                // 45% opacity.
                val src = createPinIcon(ctx, status.removeSuffix("_f"), highlighted).bitmap
                val bitmap = createBitmap(src.width, src.height)
                val canvas = Canvas(bitmap)
                canvas.drawBitmap(src, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    alpha = 115
                })
                BitmapDrawable(ctx.resources, bitmap)
            } else
            createPinIcon(ctx, status, highlighted)

    fun addShapePath(path: Path, vector: VectorGroup) {
        // Recurses through groups and appends every path outline into one Path in tree order,
        // without applying group transforms.
        vector.forEach { node ->
            when (node) {
                is VectorGroup -> addShapePath(path, node)
                is VectorPath -> path.addPath(node.pathData.toPath().asAndroidPath())
            }
        }
    }
}
