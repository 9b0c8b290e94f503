package de.ixlavan.sophia.model;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the mapper that builds instances of a model class (read by ModelProxy at run time).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataMapper {
    /**
     * RUNTIME retention keeps this readable by reflection.
     */
    Class<? extends Mapper> value();
}
