/*
 * Holds the application context in a static field so code that is not a Spring bean, such as the
 * metadata loader, can fetch beans by name.
 */
package com.drarenor.app.module.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

/**
 * Static access to the running application context; the bean is given the context by Spring.
 */
public class SpringContextUtils implements ApplicationContextAware {
	/**
	 * Shared by all callers and null until setApplicationContext runs, so any static getter called
	 * before then throws NullPointerException.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static boolean containsBean(String name) {
		return context.containsBean(name);
	}

	public static Environment getEnvironment() {
		return context.getEnvironment();
	}
}
