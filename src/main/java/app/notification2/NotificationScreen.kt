package app.notification2

/**
 * Both push handlers implement this: display details plus how to open the screen.
 */
interface NotificationScreen : NotificationDisplayInfo, NotificationHandler {
}
