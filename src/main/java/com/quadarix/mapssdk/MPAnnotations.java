package com.quadarix.mapssdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Debug annotations describing how a field is shown in state dumps (like Android's
 * ViewDebug.ExportedProperty): a bit-flag field lists the name of each flag.
 */
public @interface MPAnnotations {

    /** Shows a field in state dumps; flag fields map their bits to names. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ExportedProperty {
        FlagToString[] flagMapping() default {};

        boolean formatToHexString() default false;
    }

    /** The name shown for a flag: when (value &amp; mask) == equals. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface FlagToString {
        // With mask 0x3 and equals 0x2, the name applies when the low two bits are 10.
        int mask();

        int equals();

        String name();
    }
}
