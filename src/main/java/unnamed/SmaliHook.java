package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Indirect calls used by the screens and the download service: a file's length, and a method
 * found by reflection.
 */
public class SmaliHook {

	/** The file's length in bytes, 0 when it does not exist. */
	public static long length(File file) {
		return file.length();
	}

	/** Invokes method on receiver with args and returns its result. */
	public static Object invokeHook(Method method, Object receiver, Object[] args)
			throws IllegalAccessException, InvocationTargetException {
		return method.invoke(receiver, args);
	}
}
