// Stand-in for the Eclipse/CDT host API: DSF sequence whose steps are its @Execute methods, in the order getExecutionOrder names.
package org.eclipse.cdt.dsf.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectionSequence extends Sequence {

	public static final String GROUP_TOP_LEVEL = "GROUP_TOP_LEVEL";

	/** Marks a public method taking a RequestMonitor as a step. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Execute {
	}

	private Step[] fReflectionSteps;

	public ReflectionSequence(DsfExecutor executor, RequestMonitorWithProgress rm, String taskName,
			String rollbackTaskName) {
		super(executor, rm, taskName, rollbackTaskName);
	}

	/** @return the step method names of the group, in execution order, or null for no such group. */
	protected abstract String[] getExecutionOrder(String group);

	@Override
	public Step[] getSteps() {
		if (fReflectionSteps == null) {
			String[] order = getExecutionOrder(GROUP_TOP_LEVEL);
			if (order == null)
				order = new String[0];
			Step[] steps = new Step[order.length];
			for (int i = 0; i < order.length; i++)
				steps[i] = new ReflectionStep(findStepMethod(order[i]));
			fReflectionSteps = steps;
		}
		return fReflectionSteps;
	}

	private Method findStepMethod(String name) {
		try {
			Method method = getClass().getMethod(name, RequestMonitor.class);
			if (method.isAnnotationPresent(Execute.class)) {
				method.setAccessible(true);
				return method;
			}
		} catch (NoSuchMethodException e) {
			// reported below
		}
		throw new IllegalArgumentException("No public @Execute method " + name + "(RequestMonitor) in " + getClass().getName());
	}

	private class ReflectionStep extends Step {
		private final Method fMethod;

		ReflectionStep(Method method) {
			fMethod = method;
		}

		@Override
		public void execute(RequestMonitor rm) {
			try {
				fMethod.invoke(ReflectionSequence.this, rm);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
