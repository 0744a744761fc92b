package com.beldetia.common.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type that belongs to the library's public API.
 */
@Documented
@Target(ElementType.TYPE)
public @interface PublicAPI {
}
