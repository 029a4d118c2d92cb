/*
 * Serializable release record with version code and name, APK URL and optional release notes.
 */
package app.streame.tv.api

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfo(val versionCode: Int, val versionName: String, val apkUrl: String, val releaseNotes: String? = null)
