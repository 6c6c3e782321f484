/*
 * Stand-in for the application framework's bean registry. Bean names map to implementation
 * classes in registry files under the server home (the setting search.beans.files, a comma list,
 * by default conf/beans.properties; a later file overrides an earlier one). A bean is created on
 * its first lookup for a dataspace and kept for that (name, dataspace); a class with a public
 * constructor taking the dataspace name gets it, any other is created with its no-argument
 * constructor. A bean of another dataspace than searchdb runs each call of its interfaces in its
 * dataspace (RelationalAPI's current dataspace), as the framework does. A call of a bean whose name
 * does not end in NT (the framework's non-transactional beans, such as OfflineChangeBean_NT) runs
 * in the thread's transaction, or in one of its own that it commits, or rolls back when the call
 * throws (the persistence stand-in's JdbcTransactionManager). java.util.Properties, reflection and
 * java.lang.reflect.Proxy do the work.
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
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.internal.JdbcTransactionManager;
import com.adventnet.zoho.search.util.ServerUtil;
import com.zoho.conf.Configuration;

public class BeanUtil {

	private static final Logger LOGGER = Logger.getLogger(BeanUtil.class.getName());

	private static final String DEFAULT_DATASPACE = "searchdb";

	private static final Properties REGISTRY = new Properties();

	private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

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
		String key = beanName + '\u0000' + space;
		Object bean = BEANS.get(key);
		if (bean == null) {
			Object created = inDataSpace(create(beanName, space), space, !beanName.endsWith("NT"));
			bean = BEANS.putIfAbsent(key, created);
			if (bean == null) {
				bean = created;
			}
		}
		return bean;
	}

	private static Object inDataSpace(Object bean, String dataSpace, boolean isTransactional) {
		Set<Class<?>> interfaces = new LinkedHashSet<>();
		for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
			interfaces.addAll(Arrays.asList(type.getInterfaces()));
		}
		boolean isOtherDataSpace = !DEFAULT_DATASPACE.equals(dataSpace);
		if ((!isOtherDataSpace && !isTransactional) || interfaces.isEmpty()) {
			return bean;
		}
		return Proxy.newProxyInstance(bean.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]), (proxy, method, args) -> {
			String previous = isOtherDataSpace ? RelationalAPI.setCurrentDataSpace(dataSpace) : null;
			TransactionManager transactionManager = JdbcTransactionManager.getInstance();
			boolean isOwnTransaction = isTransactional && method.getDeclaringClass() != Object.class
					&& transactionManager.getStatus() == Status.STATUS_NO_TRANSACTION;
			try {
				if (isOwnTransaction) {
					transactionManager.begin();
				}
				Object result = method.invoke(bean, args);
				if (isOwnTransaction) {
					transactionManager.commit();
				}
				return result;
			} catch (InvocationTargetException e) {
				if (isOwnTransaction && transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION) {
					transactionManager.rollback();
				}
				throw e.getCause();
			} finally {
				if (isOtherDataSpace) {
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
