// Stand-in for the Bukkit API (see README): only what TGLogin calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Delayed tasks, run on the console server's thread as its ticks (20 a second) pass. */
public class BukkitScheduler {
	private record Task(long tick, Runnable runnable) {
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private long tick;
	private int lastId;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable, long delay) {
		tasks.put(++lastId, new Task(tick + delay, runnable));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks() {
		tasks.clear();
	}

	public void runTicks(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Map.Entry<Integer, Task> task : new ArrayList<>(tasks.entrySet())) {
				if (task.getValue().tick() <= tick && tasks.remove(task.getKey()) != null) {
					task.getValue().runnable().run();
				}
			}
		}
	}
}
