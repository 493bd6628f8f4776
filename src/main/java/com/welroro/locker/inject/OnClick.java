/*
 * Runtime marker for click wiring: on a method its ids name the views to bind, and on a view field
 * the owner becomes that view's listener.
 */
package com.welroro.locker.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface OnClick {

	ViewIds ids() default @ViewIds(ids = 0);
	
}
