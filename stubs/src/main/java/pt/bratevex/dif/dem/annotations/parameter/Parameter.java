// Stand-in for the host framework (stubs/): a stage field bound from the request parameter of the same name (lower case).

package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {
	/** Comma list: "required", "maxsize=N". Checked only when linkToForm is the submitted form. */
	String constraints() default "";

	String defaultValue() default "";

	String linkToForm() default "";
}
