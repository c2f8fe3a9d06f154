package me.telranex.rpclient.feature.imagecrop.presentation

/**
 * The corner radius in percent of the side, for the on-screen mask and the saved image alike.
 */
enum class CropMaskShape(val cornerPercent: Int) { Squircle(28), Circle(50) }
