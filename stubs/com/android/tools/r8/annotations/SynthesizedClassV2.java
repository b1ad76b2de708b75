/* Stand-in for R8's SynthesizedClassV2 annotation (build tool marker on synthesized classes, not served). */
package com.android.tools.r8.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SynthesizedClassV2 {

    int kind();

    String versionHash();
}
