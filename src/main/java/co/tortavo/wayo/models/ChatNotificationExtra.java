/*
 * A chat push keeps every PPNotification field and adds the moment it was opened.
 */
package co.tortavo.wayo.models;

import java.sql.Timestamp;

/**
 * A chat push as a whole: the notification's fields, nested extra included, stamped with the time
 * the app opened it.
 */
public class ChatNotificationExtra extends PPNotification {
    /**
     * Left null until the opening time is set.
     */
    public Timestamp openedAt;
}
