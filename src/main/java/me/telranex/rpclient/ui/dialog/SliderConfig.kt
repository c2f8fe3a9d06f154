package me.telranex.rpclient.ui.dialog

/**
 * Slider config describing range, step, and tick labels.
 * [minLabel] / [maxLabel] are optional.
 */
data class SliderConfig(
    val range: ClosedFloatingPointRange<Float>,
    val step: Float = 0.05f,
    val minLabel: String? = null,
    val maxLabel: String? = null,
)
