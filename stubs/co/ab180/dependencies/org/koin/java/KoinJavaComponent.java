// Stand-in for the Airbridge SDK's shaded Koin: hands on to the real Koin.
package co.ab180.dependencies.org.koin.java;

import kotlin.Lazy;

public final class KoinJavaComponent {

    public static <T> Lazy<T> inject(Class<T> clazz) {
        return org.koin.java.KoinJavaComponent.inject(clazz);
    }
}
