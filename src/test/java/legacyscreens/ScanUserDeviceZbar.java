/*
 * Robolectric shadows replace four ZBar classes so that a camera frame decodes to whatever
 * codeInView holds. When the preview callback hands over a frame, ShadowImage keeps the bytes
 * given to setData. ShadowImageScanner.scanImage reads them through Shadow.extract and stores
 * codeInView, or null for a frame without bytes. getResults then wraps that string in a
 * ShadowSymbolSet, whose iterator wraps it in one ShadowSymbol. Each shadow empties the static
 * initializer and the constructor, so the real class bodies do not run, and scanImage must come
 * before getResults on the same scanner, since the result passes through its found field.
 */
package legacyscreens;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Iterator;

/**
 * Stands in for ZBar's native decoder (the served library's classes call a JNI library built for
 * Android, which the JVM can't load) and for the picture before the camera, which Robolectric
 * doesn't have: a camera frame that the screen's preview callback gets decodes to
 * {@link #codeInView}.
 */
public class ScanUserDeviceZbar {

    /** The code that the camera sees; null for a frame with no code. */
    public static String codeInView;

    @Implements(value = ImageScanner.class, isInAndroidSdk = false)
    public static class ShadowImageScanner {
        /**
         * Result of the latest scanImage call, read by getResults; null until the first scan.
         */
        private String found;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__() {
        }

        /**
         * Symbol settings are dropped, so any frame with bytes decodes to codeInView whatever
         * symbology is asked for.
         */
        @Implementation
        protected void setConfig(int symbol, int config, int value) {
        }

        @Implementation
        protected int scanImage(Image image) {
            ShadowImage frame = Shadow.extract(image);
            // A frame with no bytes reads as empty even when codeInView is set: with codeInView
            // "X", a frame with data returns 1 and one with null data returns 0.
            found = frame.data == null ? null : codeInView;
            return found == null ? 0 : 1;
        }

        @Implementation
        protected SymbolSet getResults() {
            // The shadowed long constructor ignores its argument, so 0 is passed, and the result
            // travels in the shadow's data field instead.
            SymbolSet results = ReflectionHelpers.callConstructor(SymbolSet.class, ClassParameter.from(long.class, 0L));
            ((ShadowSymbolSet) Shadow.extract(results)).data = found;
            return results;
        }
    }

    @Implements(value = Image.class, isInAndroidSdk = false)
    public static class ShadowImage {
        private byte[] data;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(int width, int height, String format) {
        }

        @Implementation
        protected void setData(byte[] data) {
            this.data = data;
        }
    }

    @Implements(value = SymbolSet.class, isInAndroidSdk = false)
    public static class ShadowSymbolSet {
        private String data;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(long peer) {
        }

        @Implementation
        protected int size() {
            return data == null ? 0 : 1;
        }

        @Implementation
        protected Iterator<Symbol> iterator() {
            // No result gives an empty iteration, matching a size() of 0.
            if (data == null)
                return Collections.emptyIterator();
            // Built the same way as the set, through the shadowed long constructor, then handed
            // the code through its shadow.
            Symbol symbol = ReflectionHelpers.callConstructor(Symbol.class, ClassParameter.from(long.class, 0L));
            ((ShadowSymbol) Shadow.extract(symbol)).data = data;
            return Collections.singletonList(symbol).iterator();
        }
    }

    @Implements(value = Symbol.class, isInAndroidSdk = false)
    public static class ShadowSymbol {
        private String data;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(long peer) {
        }

        @Implementation
        protected String getData() {
            return data;
        }
    }
}
