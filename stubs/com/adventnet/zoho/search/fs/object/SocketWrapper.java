/*
 * Stand-in for the distributed file system's socket to a data node. This machine is the only data
 * node (see fs.handler.LocalDFS) and it runs requests in process: a request names a handler class
 * and a method key (the hashCode of the method name followed by its parameter class names, as
 * SearchGridUtil.getMethodKey makes it); the handler class is made with its constructor taking
 * the request's BlockInfo (else its no-argument one) and the public method with that key is called
 * with the request's arguments (a change sent as one JSON text to a method taking a JSONObject and
 * a Map gets that JSON object and an empty map), within the socket's read timeout
 * (java.net.SocketTimeoutException after it). A handler class that is not on the class path is
 * answered with an FSException.
 */
package com.adventnet.zoho.search.fs.object;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.LocalDFS;

public class SocketWrapper {

	private static final Logger LOGGER = Logger.getLogger(SocketWrapper.class.getName());

	private static final ExecutorService REQUESTS = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "DataNodeRequest");
		thread.setDaemon(true);
		return thread;
	});

	private String dataNode;

	private int soTimeout;

	public void connect(String dataNode, int timeout) throws IOException {
		if (!LocalDFS.isLocalDataNode(dataNode)) {
			throw new ConnectException("No data node at " + dataNode + "; the only data node is " + LocalDFS.getDataNodeAddress());
		}
		this.dataNode = dataNode;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public void isNodeAvailable() throws IOException {
		checkConnected();
		if (!Files.isWritable(LocalDFS.getDataDir().toPath())) {
			throw new IOException("The data folder " + LocalDFS.getDataDir() + " of data node " + dataNode + " is not writable");
		}
	}

	public SocketAddress getRemoteSocketAddress() throws FSException {
		try {
			InetAddress address = InetAddress.getByName(LocalDFS.getDataNodeHost());
			return new InetSocketAddress(InetAddress.getByAddress(address.getAddress()), LocalDFS.getDataNodePort());
		} catch (IOException e) {
			throw new FSException("Unable to resolve " + LocalDFS.getDataNodeHost(), e);
		}
	}

	public Object getIndexResponse(Boolean isAuthenticationEnabled, BlockInfo blockInfo, String dataNode, int oprType, int methodKey, String implClassName,
			Object[] args) throws Exception {
		return call(blockInfo, methodKey, implClassName, args);
	}

	public Object getSearchResponse(boolean isAuthenticationEnabled, BlockInfo blockInfo, int oprType, int methodKey, String implClassName, Serializable arg)
			throws Exception {
		Object[] args = arg instanceof Object[] ? (Object[]) arg : new Object[]{arg};
		return call(blockInfo, methodKey, implClassName, args);
	}

	public void close() throws IOException {
		dataNode = null;
	}

	private Object call(BlockInfo blockInfo, int methodKey, String implClassName, Object[] args) throws Exception {
		checkConnected();
		Class<?> handlerClass;
		try {
			handlerClass = Class.forName(implClassName, true, SocketWrapper.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new FSException("Data node " + dataNode + " has no handler " + implClassName, e);
		}
		Method method = null;
		for (Method candidate : handlerClass.getMethods()) {
			if (getMethodKey(candidate) == methodKey && (candidate.getParameterCount() == args.length
					|| (args.length == 1 && Arrays.equals(candidate.getParameterTypes(), new Class<?>[]{JSONObject.class, Map.class})))) {
				method = candidate;
			}
		}
		if (method == null) {
			throw new FSException("Handler " + implClassName + " has no method with key " + methodKey + " taking " + args.length + " arguments");
		}
		Method target = method;
		Object[] targetArgs = method.getParameterCount() == args.length ? args : new Object[]{new JSONObject(String.valueOf(args[0])), new HashMap<>()};
		Object handler = newHandler(handlerClass, blockInfo);
		LOGGER.log(Level.FINE, "Data node {0} runs {1}.{2} for block {3}", new Object[]{dataNode, implClassName, target.getName(), blockInfo == null ? null : blockInfo.getBlockId()});
		Future<Object> reply = REQUESTS.submit(() -> target.invoke(handler, targetArgs));
		try {
			return soTimeout > 0 ? reply.get(soTimeout, TimeUnit.MILLISECONDS) : reply.get();
		} catch (TimeoutException e) {
			reply.cancel(true);
			throw new SocketTimeoutException("Data node " + dataNode + " did not answer in " + soTimeout + " ms");
		} catch (ExecutionException e) {
			Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw new FSException("Handler " + implClassName + " failed", cause);
		}
	}

	private static Object newHandler(Class<?> handlerClass, BlockInfo blockInfo) throws Exception {
		try {
			return handlerClass.getConstructor(BlockInfo.class).newInstance(blockInfo);
		} catch (NoSuchMethodException e) {
			return handlerClass.getDeclaredConstructor().newInstance();
		}
	}

	private void checkConnected() throws IOException {
		if (dataNode == null) {
			throw new IOException("The socket is not connected");
		}
	}

	private static int getMethodKey(Method method) {
		StringBuilder key = new StringBuilder(method.getName());
		for (Class<?> type : method.getParameterTypes()) {
			key.append(type.getName());
		}
		return key.toString().hashCode();
	}
}
