// Stand-in for the com.android.pc framework's @InjectBinder: calls a method of the screen on a click or an item click.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectBinder
{
	Class<?>[] listeners();

	String method();
}
