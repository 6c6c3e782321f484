/*
 * Stand-in for the application framework's bean registry. Bean names map to implementation
 * classes in registry files under the server home (the setting search.beans.files, a comma list,
 * by default conf/beans.properties; a later file overrides an earlier one). Each lookup creates a
 * new instance, so that no two callers share a bean's fields; a class with a public constructor
 * taking the dataspace name gets it, any other is created with its no-argument constructor. A
 * bean of another dataspace than searchdb runs each call of its interfaces in its dataspace
 * (RelationalAPI's current dataspace), as the framework does. Each call of a bean's interfaces
 * also runs in a transaction of the JDBC transaction manager when the thread has none (begun
 * before, committed on return, rolled back on an exception). Beans named "...-NT" or "..._NT"
 * (non-transactional) never join the thread's transaction: a transaction of the thread is
 * suspended around each of their calls and resumed after, so that the call runs as it does
 * without one (each Persistence call committed on its own connection). java.util.Properties,
 * reflection and java.lang.reflect.Proxy do the work.
 */
package com.adventnet.mfw.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.internal.JdbcTransactionManager;
import com.adventnet.zoho.search.util.ServerUtil;
import com.zoho.conf.Configuration;

public class BeanUtil {

	private static final Logger LOGGER = Logger.getLogger(BeanUtil.class.getName());

	private static final String DEFAULT_DATASPACE = "searchdb";

	private static final Properties REGISTRY = new Properties();

	static {
		for (String name : Configuration.getString("search.beans.files", "conf/beans.properties").split(",")) {
			File file = new File(ServerUtil.getServerHomeURL(), name.trim());
			try (InputStream in = new FileInputStream(file)) {
				REGISTRY.load(in);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to read the bean registry {0}", new Object[]{file});
			}
		}
	}

	private BeanUtil() {
	}

	public static Object lookup(String beanName) throws Exception {
		return lookup(beanName, DEFAULT_DATASPACE);
	}

	public static Object lookup(String beanName, Object dataSpace) throws Exception {
		String space = dataSpace == null ? DEFAULT_DATASPACE : dataSpace.toString();
		return inDataSpace(create(beanName, space), space, !beanName.endsWith("-NT") && !beanName.endsWith("_NT"));
	}

	private static Object inDataSpace(Object bean, String dataSpace, boolean transactional) {
		Set<Class<?>> interfaces = new LinkedHashSet<>();
		for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
			interfaces.addAll(Arrays.asList(type.getInterfaces()));
		}
		if (interfaces.isEmpty()) {
			return bean;
		}
		return Proxy.newProxyInstance(bean.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), (proxy, method, args) -> {
			String previous = DEFAULT_DATASPACE.equals(dataSpace) ? null : RelationalAPI.setCurrentDataSpace(dataSpace);
			TransactionManager transactionManager = JdbcTransactionManager.getInstance();
			Transaction suspended = transactional ? null : transactionManager.suspend();
			boolean begun = transactional && transactionManager.getTransaction() == null;
			try {
				if (begun) {
					transactionManager.begin();
				}
				Object result = method.invoke(bean, args);
				if (begun) {
					transactionManager.commit();
				}
				return result;
			} catch (InvocationTargetException e) {
				if (begun) {
					transactionManager.rollback();
				}
				throw e.getCause();
			} finally {
				if (suspended != null) {
					transactionManager.resume(suspended);
				}
				if (!DEFAULT_DATASPACE.equals(dataSpace)) {
					RelationalAPI.setCurrentDataSpace(previous);
				}
			}
		});
	}

	private static Object create(String beanName, String dataSpace) throws Exception {
		String className = REGISTRY.getProperty(beanName);
		if (className == null) {
			throw new Exception("No bean named " + beanName + " in the bean registry");
		}
		LOGGER.log(Level.FINE, "Creating bean {0} of {1} for dataspace {2}", new Object[]{beanName, className, dataSpace});
		Class<?> beanClass = Class.forName(className.trim());
		for (Constructor<?> constructor : beanClass.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length == 1 && types[0] == String.class) {
				return constructor.newInstance(dataSpace);
			}
		}
		return beanClass.getConstructor().newInstance();
	}
}
