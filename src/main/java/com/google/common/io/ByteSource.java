/*
 * Abstract byte source whose nested subclasses only override toString. ConcatenatedByteSource and
 * EmptyByteSource return fixed text, while the other three throw, since throw null raises a
 * NullPointerException. EmptyByteSource overrides the method it inherits from ByteArrayByteSource,
 * so its toString never reaches the throwing version.
 */
package com.google.common.io;

import com.google.common.annotations.GwtIncompatible;

@GwtIncompatible
@ElementTypesAreNonnullByDefault
public abstract class ByteSource {

    public abstract class AsCharSource extends CharSource {
        @Override
        public final String toString() {
            throw null;
        }
    }

    public static class ByteArrayByteSource extends ByteSource {
        @Override
        public String toString() {
            // Builds the base16 encoder before throwing.
            BaseEncoding.base16().getClass();
            throw null;
        }
    }

    public final class SlicedByteSource extends ByteSource {
        @Override
        public final String toString() {
            throw null;
        }
    }

    public static final class ConcatenatedByteSource extends ByteSource {
        @Override
        public final String toString() {
            return "ByteSource.concat(null)";
        }
    }

    public static final class EmptyByteSource extends ByteArrayByteSource {
        @Override
        public final String toString() {
            return "ByteSource.empty()";
        }
    }
}
