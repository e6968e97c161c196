/*
 * Turns React Native bridge maps and arrays into org.json objects. The two overloads call each
 * other: a map value that is itself a map or array recurses into the matching overload, and array
 * elements do the same. One call therefore copies a nested structure of any depth. Each value's
 * ReadableType picks the getter, so every entry keeps its kind.
 */
package co.tortavo.wayo.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPReactUtils {

    /**
     * Copies every key of the map, nested maps and arrays included. Numbers come as doubles, the
     * one number type of JavaScript.
     */
    public static JSONObject reactToJSON(ReadableMap readableMap) throws JSONException {
        JSONObject json = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        // Each key is visited once, in the iterator's order; JSONObject does not keep that order.
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    // JSONObject.NULL rather than Java null, because putting null removes the key;
                    // this way the key stays present with a null value.
                    json.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    // For example, {"page": 2} becomes {"page": 2.0}; put throws JSONException for
                    // NaN or infinite values, hence the throws clause.
                    json.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    json.put(key, readableMap.getString(key));
                    break;
                case Map:
                    json.put(key, reactToJSON(readableMap.getMap(key)));
                    break;
                case Array:
                    // Goes to the array overload, whose elements may recurse back into this one.
                    json.put(key, reactToJSON(readableMap.getArray(key)));
                    break;
            }
        }
        return json;
    }

    public static JSONArray reactToJSON(ReadableArray readableArray) throws JSONException {
        JSONArray json = new JSONArray();
        // Index order is kept, so element i of the input is element i of the result.
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    // JSONObject.NULL marks a JSON null element, the same marker the map side
                    // uses.
                    json.put(JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // JSONArray.put also throws on NaN or infinite values, just as the map side
                    // does.
                    json.put(readableArray.getDouble(i));
                    break;
                case String:
                    json.put(readableArray.getString(i));
                    break;
                case Map:
                    json.put(reactToJSON(readableArray.getMap(i)));
                    break;
                case Array:
                    // A nested array recurses into this same overload.
                    json.put(reactToJSON(readableArray.getArray(i)));
                    break;
            }
        }
        return json;
    }
}
