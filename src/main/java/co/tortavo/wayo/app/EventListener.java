/*
 * Holds one registration: a subscriber id and its event type.
 */
package co.tortavo.wayo.app;

public class EventListener {
    String _id;
    String type;
}
