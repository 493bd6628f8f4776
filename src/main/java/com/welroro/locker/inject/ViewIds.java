/*
 * Holds the view ids an OnClick annotation binds to; it can only annotate other annotation types.
 */
package com.welroro.locker.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ViewIds {

	int[] ids();
	
}
