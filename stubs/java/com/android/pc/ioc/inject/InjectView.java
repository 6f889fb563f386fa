// Stand-in for the com.android.pc framework's @InjectView: a field filled with the view whose id has its name.
package com.android.pc.ioc.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView
{
	InjectBinder[] binders() default {};
}
