// Stand-in for the B4J runtime library: finds a module's subs by name and raises its events.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BA {
	public Class<?> module;
	public Throwable lastException;
	private final Map<String, Method> subs = new HashMap<>();

	public abstract static class ResumableSub {
		public int state;
		public int catchState;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public void loadHtSubs(Class<?> module) {
		this.module = module;
		for (Method m : module.getDeclaredMethods())
			if (m.getName().startsWith("_")) subs.put(m.getName().substring(1).toLowerCase(), m);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissed, Object... params) {
		Method sub = subs.get(event.toLowerCase());
		if (sub == null) {
			if (throwErrorIfMissed) throw new RuntimeException("Sub not found: " + event);
			return null;
		}
		try {
			return sub.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static String NumberToString(int value) {
		return Integer.toString(value);
	}

	public static void printException(Throwable e, boolean fullTrace) {
		e.printStackTrace();
	}
}
