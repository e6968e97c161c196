/*
 * Carries the same three routing fields as the outer notification.
 */
package co.tortavo.wayo.models;

/**
 * The nested payload of a PPNotification, the part handed to JavaScript.
 */
public class PPNotificationExtra {
    public String type;
    public String eventType;
    public String linkUrl;
}
