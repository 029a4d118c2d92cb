package app.streame.tv.ui.screens

/**
 * Always returns null for any item, so all device rows share one content type.
 */
object SettingsScreenItemsNullContentType : Function1<Any?, Void?> {
   /**
    * Void? admits only null, so null is the one possible result.
    */
   public override fun invoke(item: Any?): Void? {
      return null
   }
}
