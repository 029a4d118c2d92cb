/*
 * Suspending MainActivity extension that only calls flushPendingProgress and returns Unit.
 */
package app.streame.tv

suspend fun MainActivity.flushOfflineProgress() {
    flushPendingProgress()
    return Unit
}
