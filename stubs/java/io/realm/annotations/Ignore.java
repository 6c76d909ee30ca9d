/*
 * Stand-in for Realm's @Ignore model annotation (Realm's library is not served). The field rules it
 * marks are written out in the model's RealmProxy, which this stand-in runs as it is.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
