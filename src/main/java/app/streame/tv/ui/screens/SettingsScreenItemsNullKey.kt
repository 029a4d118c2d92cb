package app.streame.tv.ui.screens

/**
 * Always returns null for any item, so items fall back to the lazy list's default keying.
 */
object SettingsScreenItemsNullKey : Function1<Any?, Void?> {
   public override fun invoke(item: Any?): Void? {
      return null;
   }
}
