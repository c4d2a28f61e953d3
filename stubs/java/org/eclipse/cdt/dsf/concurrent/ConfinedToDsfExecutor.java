// Stand-in for the Eclipse/CDT host API: DSF annotation naming the executor a member may only be used on.
package org.eclipse.cdt.dsf.concurrent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD })
public @interface ConfinedToDsfExecutor {
	String value();
}
