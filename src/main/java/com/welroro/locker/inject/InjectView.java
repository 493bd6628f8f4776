/*
 * Runtime field annotation naming the view id whose found view ViewInjector assigns to the field.
 */
package com.welroro.locker.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InjectView {

	int id();
	
}
