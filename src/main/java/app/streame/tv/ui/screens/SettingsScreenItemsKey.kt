/*
 * Maps a lazy-list index to the result of key for the item at that index.
 */
package app.streame.tv.ui.screens

class SettingsScreenItemsKey(internal val key: Function1<Any?, Any?>, internal val items: List<*>) :
   Function1<Int, Any?> {
   public override fun invoke(index: Int): Any? {
      return this.key.invoke(this.items.get(index));
   }
}
