// Stand-in for the Minecraft server's API (Bukkit), written for this project: only what jalvabex.Main calls.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	long tick;
	// Each task with the tick it next runs at and its period.
	Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();

	public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
		// Delay 0 never runs; Bukkit's runs next tick.
		tasks.put(task, new long[] { tick + delay, period });
	}

	public void tick() {
		tick++;
		for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
			if (task.getValue()[0] == tick) {
				task.getValue()[0] += task.getValue()[1];
				task.getKey().run();
			}
		}
	}
}
