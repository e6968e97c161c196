/*
 * A Robolectric shadow whose createMap and createArray return JavaOnlyMap and JavaOnlyArray, so
 * maps a module emits can be read back in tests with getString. It replaces Arguments only in
 * tests whose Robolectric configuration lists it.
 */
package co.tortavo.wayo;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, on the test side: React Native's native maps cannot load on a JVM, so the maps
 * that modules send to JavaScript are plain Java ones.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
