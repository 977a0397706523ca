/*
 * Turns a JSONArray of measurement objects into chart points and shows them as a titled card with
 * a legend, a line chart and the latest value. DashboardChart parses the array with the points
 * extension and hands the result to LineChart. LineChart works out a padded value range split into
 * four whole-number grid steps. LineChartRenderer then returns the Canvas draw lambda that maps
 * each point index and value to pixels.
 */
package nl.rennenia.patient.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nl.rennenia.patient.ui.theme.renneniaMuted
import org.json.JSONArray
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

private val ChartBlueLight = Color(0xFF64B5F6)
private val ChartBlueDark = Color(0xFF1976D2)

/**
 * Entries that are not objects, or whose valueName is missing or JSON null, are dropped. A missing
 * or null second or trend value becomes null. trend_color is kept only if it starts with "#" and
 * parseColor accepts it; otherwise it is null.
 */
private fun JSONArray.points(valueName: String, secondName: String? = null, trendName: String? = null): List<ChartPoint> =
    (0 until length()).mapNotNull { i ->
        val o = optJSONObject(i) ?: return@mapNotNull null
        if (o.isNull(valueName)) return@mapNotNull null
        ChartPoint(
            o.optDouble(valueName).toFloat(),
            if (secondName == null || o.isNull(secondName)) null else o.optDouble(secondName).toFloat(),
            if (trendName == null || o.isNull(trendName)) null else o.optDouble(trendName).toFloat(),
            o.optString("trend_color").takeIf { it.startsWith("#") }?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() },
        )
    }

@Composable
fun DashboardChart(
    title: String,
    values: JSONArray,
    valueKey: String,
    secondaryValueKey: String? = null,
    trendKey: String? = null,
    primaryLabel: String,
    secondaryLabel: String? = null,
    unit: String,
) {
    val points = values.points(valueKey, secondaryValueKey, trendKey)
    SectionCard(title) {
        // An empty list shows the message and skips the legend, the chart and the last-value line,
        // which would otherwise fail on points.last().
        if (points.isEmpty()) {
            Text("Nog niet genoeg meetgegevens voor deze grafiek.", color = renneniaMuted)
            return@SectionCard
        }
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
            Legend(ChartBlueLight, primaryLabel)
            secondaryLabel?.let { Legend(ChartBlueDark, it) }
            // The trend legend depends only on trendKey being given, so it shows even when no
            // point has a trend value.
            if (trendKey != null) Legend(Color.Black, "7-daagse trend")
        }
        Spacer(Modifier.height(10.dp))
        LineChart(points, secondaryValueKey != null, trendKey != null)
        Spacer(Modifier.height(8.dp))
        val last = points.last()
        // With a second value the text is a pair. For example, value 120 and second 80 give
        // "120/80" followed by the unit.
        Text("Laatste waarde: ${last.second?.let { "${trim(last.value)}/${trim(it)}" } ?: trim(last.value)} $unit", fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun Legend(color: Color, text: String) = Row(verticalAlignment = Alignment.CenterVertically) {
    Box(Modifier.size(10.dp).background(color, RoundedCornerShape(5.dp)))
    Spacer(Modifier.width(5.dp))
    Text(text, color = renneniaMuted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LineChart(points: List<ChartPoint>, showSecond: Boolean, showTrend: Boolean) {
    // Trend values only widen the range when the trend is drawn. Second values are null whenever
    // no secondary key was given.
    val values = points.flatMap { listOf(it.value) + listOfNotNull(it.second) + if (showTrend) listOfNotNull(it.trend) else emptyList() }
    val rawMin = values.minOrNull() ?: 0f
    val rawMax = values.maxOrNull() ?: 1f
    // Pad the value range and round it out to four whole-number grid steps.
    val padding = max((rawMax - rawMin) * 0.12f, 1f)
    val minValue = floor(rawMin - padding)
    val tick = max(1f, ceil(((rawMax + padding) - minValue) / 4f))
    val maxValue = minValue + tick * 4f
    // The renderer lambda is rebuilt only when the points, the computed range or the show flags
    // change.
    val draw = remember(points, maxValue, tick, minValue, showSecond, showTrend) {
        LineChartRenderer(
            points = points,
            showSecond = showSecond,
            showTrend = showTrend,
            maxValue = maxValue,
            tick = tick,
            minValue = minValue,
        )
    }
    Canvas(
        Modifier.fillMaxWidth().height(210.dp),
        onDraw = draw,
    )
}

/**
 * The margins leave 32dp on the left for the axis labels. The plot area runs from top to bottom,
 * and y() maps minValue to bottom and maxValue to top.
 */
private fun LineChartRenderer(
    points: List<ChartPoint>,
    showSecond: Boolean,
    showTrend: Boolean,
    maxValue: Float,
    tick: Float,
    minValue: Float,
): (DrawScope.() -> Unit) = {
    val left = 32.dp.toPx()
    val right = size.width - 8.dp.toPx()
    val top = 8.dp.toPx()
    val bottom = size.height - 12.dp.toPx()
    val width = right - left
    val height = bottom - top

    val labelPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.rgb(109, 124, 136)
        textSize = 10.sp.toPx()
        textAlign = android.graphics.Paint.Align.RIGHT
    }
    repeat(5) { index ->
        val y = top + height * index / 4f
        drawLine(Color(0xFFE2E8EC), Offset(left, y), Offset(right, y), strokeWidth = 1.dp.toPx())
        // Labels run from maxValue on the top line down to minValue on the bottom one. They are
        // right-aligned 6dp left of the plot, and shifting the baseline by 0.35 of the text size
        // roughly centres each label on its grid line.
        drawContext.canvas.nativeCanvas.drawText(
            (maxValue - tick * index).roundToInt().toString(),
            left - 6.dp.toPx(),
            y + labelPaint.textSize * 0.35f,
            labelPaint,
        )
    }
    // A single point is centered horizontally.
    fun x(index: Int) = left + if (points.size == 1) width / 2f else width * index / (points.size - 1).toFloat()
    fun y(value: Float) = bottom - ((value - minValue) / (maxValue - minValue)) * height
    fun series(values: List<Float?>, color: Color, strokeWidth: Float = 1.25f) {
        // Null values are skipped, so the path joins across gaps to the next non-null point. If
        // every value is null, the path stays empty.
        val path = Path()
        var started = false
        values.forEachIndexed { index, value ->
            if (value != null) {
                if (!started) {
                    path.moveTo(x(index), y(value))
                    started = true
                } else {
                    path.lineTo(x(index), y(value))
                }
            }
        }
        drawPath(path, color, style = Stroke(width = strokeWidth.dp.toPx(), cap = StrokeCap.Round))
    }

    series(points.map { it.value }, ChartBlueLight)
    if (showSecond) series(points.map { it.second }, ChartBlueDark)
    if (showTrend) {
        // Each trend segment is drawn only when both of its ends have a trend value, so gaps stay
        // open. The segment takes the later point's colour, or black.
        for (index in 1 until points.size) {
            val trend = points[index - 1].trend ?: continue
            val next = points[index].trend ?: continue
            drawLine(
                points[index].color ?: Color.Black,
                Offset(x(index - 1), y(trend)),
                Offset(x(index), y(next)),
                strokeWidth = 3.25.dp.toPx(),
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * 72.0 gives "72" and 72.46 gives "72.5". String.format uses the default locale, so the decimal
 * separator may be a comma.
 */
private fun trim(value: Float): String = if (value % 1f == 0f) value.toInt().toString() else "%.1f".format(value)
