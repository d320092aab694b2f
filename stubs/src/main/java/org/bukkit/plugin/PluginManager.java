// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Keeps the enabled plugin names and calls each registered @EventHandler method for the events fired. */
public class PluginManager {
	private final Set<String> enabled = new HashSet<String>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public boolean isPluginEnabled(String name) {
		return enabled.contains(name);
	}

	public void setEnabled(String name, boolean on) {
		if (on) {
			enabled.add(name);
		} else {
			enabled.remove(name);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
					&& Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				handlers.add(new Object[] {listener, method});
			}
		}
	}

	/** Calls every handler that takes this event; a handler's exception is logged, as the host does. */
	public <T extends Event> T callEvent(T event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					Bukkit.getServer().getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + ": " + e.getCause());
					e.getCause().printStackTrace();
				}
			}
		}
		return event;
	}
}
