/*
 * Singleton that returns one string, produced by the inherited CipherBase.decode, for index 0. Any
 * other index throws inside the try, and that exception is swallowed. An exception from decode is
 * swallowed in the same way. In both cases the method returns the empty string it started with, so
 * callers never see an exception.
 */
package app.crypto3;

import app.crypto2.CipherBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ObfuscatedStrings extends CipherBase {
    public static final ObfuscatedStrings INSTANCE = new ObfuscatedStrings();
    private static final Logger LOGGER = LoggerFactory.getLogger(ObfuscatedStrings.class);

    private ObfuscatedStrings() {}

    public final String getString(int index) {
        String s = "";
        try {
            // Only index 0 is defined; any other index or a failure yields an empty string
            if (index != 0) {
                throw new IllegalArgumentException();
            }
            s = CipherBase.decode("11F46B02E8CD64DE35987B0446FE891F807472EB0D9E8650645765B2657B7BAE442CC38126140D3251D7E71B41F4C6D673220F2977E6D76EE0");
        } catch (Exception ignored) {}
        return s;
    }
}
