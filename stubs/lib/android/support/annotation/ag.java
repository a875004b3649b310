/*
 * Stand-in for android.support.annotation.ag, an annotation under a shortened (obfuscated) name
 * that ChapQjDialog puts on a constructor parameter; no library of the build has it. It carries
 * no behaviour: javac only needs the type to exist.
 */
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface ag {
}
