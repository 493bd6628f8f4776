/*
 * Runtime, inheritable class annotation naming the layout resource that ViewInjector sets as
 * content or inflates.
 */
package com.welroro.locker.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ContentView {

	int layout();
	
}
