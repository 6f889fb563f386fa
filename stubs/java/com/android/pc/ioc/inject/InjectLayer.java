// Stand-in for the com.android.pc framework's @InjectLayer: the screen's layout and the view it goes into.
package com.android.pc.ioc.inject;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectLayer
{
	int value();

	int parent() default View.NO_ID;
}
