// Stand-in for the Airbridge SDK (see Airbridge.kt): the exception the reflection helper c throws.
package co.ab180.airbridge.internal.m.b;

public class a extends Exception {

    public a(Throwable cause) {
        super(cause);
    }

    public a(String message) {
        super(message);
    }
}
