/*
 * Holds one device's identifier, display name and lastSeen value.
 */
package app.streame.tv.ui.screens

internal data class TvDevice(val deviceId: String, val name: String, val lastSeen: Long)
