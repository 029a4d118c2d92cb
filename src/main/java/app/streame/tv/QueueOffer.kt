/*
 * Carries an IMDb id and name, with optional season and episode numbers.
 */
package app.streame.tv

internal data class QueueOffer(val imdbId: String, val name: String, val season: Int?, val episode: Int?)
