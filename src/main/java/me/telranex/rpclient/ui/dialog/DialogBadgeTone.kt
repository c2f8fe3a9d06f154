/*
 * Lists the tones a dialog badge can take.
 */
package me.telranex.rpclient.ui.dialog

enum class DialogBadgeTone {
    Primary,
    Danger,
    Warning,
    Secondary,
    Neutral,
}
