/*
 * Maps a lazy-list index to a content type by passing the item at that index to contentType.
 */
package app.streame.tv.ui.screens

class SettingsScreenItemsContentType(
   internal val contentType: Function1<Any?, Any?>,
   internal val items: List<*>
) : Function1<Int, Any?> {
   public override fun invoke(index: Int): Any? {
      return this.contentType.invoke(this.items.get(index));
   }
}
