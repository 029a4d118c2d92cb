package app.streame.tv.api

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one preferences store of the app, shared by TokenStore and SettingsStore. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "streame")
