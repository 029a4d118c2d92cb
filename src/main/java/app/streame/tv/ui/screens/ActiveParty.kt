/*
 * Plain value holding a party's id, code and an optional now-playing string.
 */
package app.streame.tv.ui.screens

data class ActiveParty(val partyId: String, val code: String, val nowPlaying: String?)
