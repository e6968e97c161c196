/*
 * Keeps a process-wide list of JS subscriptions, each an id paired with an event type, and emits
 * device events to them. Registering and unregistering edit the static list;
 * sendEventToEventListeners walks it and emits one event per matching subscriber through the
 * static reactContext. That context is set only when an EventManager module is constructed, so
 * construction must happen before any send.
 */
package co.tortavo.wayo.app;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class EventManager extends ReactContextBaseJavaModule {
    /**
     * Static and overwritten by each constructed instance; events go to the context of the module
     * built last.
     */
    public static ReactContext reactContext;
    /**
     * Created on first registration; null means nobody has subscribed yet.
     */
    private static ArrayList<EventListener> notificationEventListeners;
    public static final String EVENT_TYPE_DETECT_SCREENSHOT = "detectScreenshot";
    public static final String EVENT_TYPE_NOTIFICATION = "notification";
    public static final String EVENT_TYPE_OPEN_NOTIFICATION = "openNotification";
    
    public EventManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }
    
    @Override
    public String getName() {
        return "AndroidEventManager";
    }
    
    public static void registerEventListener(String eventType, String _id) {
        if (eventType == null || _id == null) {
            return;
        }
        
        if (notificationEventListeners == null) {
            notificationEventListeners = new ArrayList<>();
        }
        
        // A pair already present makes registration a no-op, so this method never adds a duplicate
        // id and type pair.
        for (int i = 0; i < notificationEventListeners.size(); i++) {
            EventListener listener = notificationEventListeners.get(i);
            
            if (listener == null || listener._id == null || listener.type == null) {
                continue;
            }
            
            if (eventType.equals(listener.type) && listener._id.equals(_id)) {
                return;
            }
        }
        
        EventListener listener = new EventListener();
        listener._id = _id;
        listener.type = eventType;
        notificationEventListeners.add(listener);
    }
    
    public static void unRegisterEventListener(String eventType, String _id) {
        if (eventType == null || _id == null) {
            return;
        }
        
        if (notificationEventListeners == null) {
            return;
        }
        
        for (int i = 0; i < notificationEventListeners.size(); i++) {
            EventListener listener = notificationEventListeners.get(i);
            
            if (listener == null || listener._id == null || listener.type == null) {
                continue;
            }
            
            // Only the first match is removed, which suffices because registration rejects
            // duplicates.
            if (eventType.equals(listener.type) && listener._id.equals(_id)) {
                notificationEventListeners.remove(listener);
                return;
            }
        }
    }
    
    public static void sendEventToEventListeners(String eventType, String eventData) {
        if (eventType == null) {
            return;
        }
        
        // Missing data is sent as an empty string, so the extra key is always present in the
        // payload.
        eventData = eventData == null ? "" : eventData;
        
        if (notificationEventListeners == null) {
            return;
        }
        
        for (int i = 0; i < notificationEventListeners.size(); i++) {
            EventListener listener = notificationEventListeners.get(i);
            
            if (listener == null || listener._id == null || listener.type == null) {
                continue;
            }
            
            // Each subscriber to the type gets its own event under the same event name, told apart
            // by the _id in the payload; two subscribers to openNotification cause two emits.
            if (eventType.equals(listener.type)) {
                // custom event type
                WritableMap args = Arguments.createMap();
                args.putString("_id", listener._id);
                args.putString("type", listener.type);
                args.putString("extra", eventData);
                
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventType, args);
            }
        }
    }
    
}
