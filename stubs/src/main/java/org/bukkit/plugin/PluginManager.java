// Stand-in for the Bukkit API: loads plug-ins, holds their listeners and commands and calls events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, Plugin> commands = new ConcurrentHashMap<String, Plugin>();

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	/**
	 * The plugin argument is ignored, unlike Bukkit, which ties the listener to that plug-in.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	// Loads the jar (or class folder) whose plugin.yml names the main class, then enables the plug-in.
	public Plugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		Plugin plugin = Class.forName((String) description.get("main"), true, loader).asSubclass(Plugin.class)
				.newInstance();
		plugin.logger = Logger.getLogger(name);
		plugins.add(plugin);
		Object declared = description.get("commands");
		if (declared instanceof Map) {
			for (Object command : ((Map<?, ?>) declared).keySet()) commands.put(command.toString().toLowerCase(), plugin);
		}
		plugin.getLogger().info("Enabling " + name + " v" + description.get("version"));
		// Enables at once, unlike Bukkit, where loadPlugin only loads and enablePlugin enables.
		plugin.onEnable();
		return plugin;
	}

	public Plugin getCommandOwner(String command) {
		return commands.get(command.toLowerCase());
	}

	/**
	 * Handlers run in reflection order with no priorities, unlike Bukkit's EventPriority ordering.
	 */
	public void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterTypes().length != 1
						|| !method.getParameterTypes()[0].isInstance(event)) continue;
				try {
					method.invoke(listener, event);
				} catch (Exception e) {
					Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
							+ listener.getClass().getName(), e);
				}
			}
		}
	}
}
