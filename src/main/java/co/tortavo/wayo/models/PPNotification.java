/*
 * Shared base of push payloads, which ChatNotificationExtra extends with an opening time.
 */
package co.tortavo.wayo.models;

/**
 * A push notification payload as the app receives it. extra holds the nested payload as a JSON
 * string, parsed on its own into PPNotificationExtra.
 */
public class PPNotification {
    public String type;
    public String eventType;
    public String linkUrl;
    /**
     * Kept as raw text, not an object, until parsed on its own.
     */
    public String extra;
}
