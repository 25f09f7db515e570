// Stand-in for the host framework (stubs/): a service open only to users of one of these groups.

package pt.bratevex.dif.dem.annotations.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AccessControl {
	String[] groups() default {};
}
