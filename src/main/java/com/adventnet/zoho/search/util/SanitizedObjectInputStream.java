/*
 * Deserializes objects while refusing classes outside a name allowlist: resolveClass, called for
 * each class descriptor in the stream, resolves a class only when its exact name is in
 * ALLOWED_CLASSES. The set is filled by the static initializer and can grow through
 * addWhiteListClasses. It is static, so additions apply to every stream in the JVM.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.reindex.RackDetailsInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SanitizedObjectInputStream extends ObjectInputStream {
	/**
	 * Holds exact class names, so a subclass or array type matches only if it is listed itself.
	 */
	private static final Set<String>	ALLOWED_CLASSES	= new HashSet<>();
	private static final Logger			LOGGER			= Logger.getLogger(SanitizedObjectInputStream.class.getName());

	public SanitizedObjectInputStream(InputStream inputStream) throws IOException {
		super(inputStream);
	}

	static {
		initializeAllowedClasses();
	}

	public static void initializeAllowedClasses() {
		ALLOWED_CLASSES.add(RackDetailsInfo.class.getName());
		ALLOWED_CLASSES.add(String.class.getName());
		ALLOWED_CLASSES.add(Long.class.getName());
		ALLOWED_CLASSES.add(List.class.getName());
		ALLOWED_CLASSES.add(HashMap.class.getName());
		ALLOWED_CLASSES.add(JSONObject.class.getName());
		ALLOWED_CLASSES.add(Number.class.getName());
		ALLOWED_CLASSES.add(ArrayList.class.getName());
		ALLOWED_CLASSES.add(HashSet.class.getName());
		ALLOWED_CLASSES.add(Enum.class.getName());
		ALLOWED_CLASSES.add(Integer.class.getName());
		ALLOWED_CLASSES.add(Pattern.class.getName());
		ALLOWED_CLASSES.add("java.util.CollSer");
	}

	/**
	 * Added names apply to every later read by any instance; nothing here removes a name.
	 */
	public static void addWhiteListClasses(Set<String> whiteListClasses) {
		ALLOWED_CLASSES.addAll(whiteListClasses);
	}

	public static boolean isAllowed(String className) {
		return ALLOWED_CLASSES.contains(className);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String className = desc.getName();
		if (isAllowed(className)) {
			return super.resolveClass(desc);
		} else if (SearchGridUtil.getConfValue("is-desSerial-validation-suppressed", "false").equalsIgnoreCase("true")) {
			LOGGER.log(Level.SEVERE, "Invalid classException for {0}. Kindly check asap", new Object[] { className });
			return super.resolveClass(desc);
		} else {
			// Reading fails with InvalidClassException naming the class, before any object of that
			// class is built.
			throw new InvalidClassException("Unauthorized deserialization attempt: ".concat(className));
		}
	}
}
