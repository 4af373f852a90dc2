/* Stand-in for xUtils3 (org.xutils), written from this app's calls: @Event. */
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method (private is fine) that x.view().inject sets as the listener of type {@link #type} on
 * the views with these ids. Its parameters are those of the listener's callback, e.g.
 * {@code (View)} for a click, {@code (CompoundButton, boolean)}, {@code (RadioGroup, int)},
 * {@code (AdapterView<?>, View, int, long)}. Ids with no view in the root are skipped.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {

    int[] value();

    /** The listener interface; the view's setter is "set" + its simple name. */
    Class<?> type() default View.OnClickListener.class;
}
