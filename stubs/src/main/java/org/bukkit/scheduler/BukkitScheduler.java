// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Tasks by ticks; they run only when the server ticks, and one scheduled during a tick runs on a later one. */
public class BukkitScheduler {
	private final List<long[]> tasks = new ArrayList<long[]>(); // id, next tick, period (0: once)
	private final List<Runnable> runnables = new ArrayList<Runnable>();
	private long currentTick;
	private int nextId = 1;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new long[] {nextId, currentTick + Math.max(1, delay), period});
		runnables.add(task);
		return nextId++;
	}

	public void cancelTask(int id) {
		for (int i = 0; i < tasks.size(); i++) {
			if (tasks.get(i)[0] == id) {
				tasks.remove(i);
				runnables.remove(i);
				return;
			}
		}
	}

	public void cancelAll() {
		tasks.clear();
		runnables.clear();
	}

	public int countTasks() {
		return tasks.size();
	}

	/** Runs one tick: every task due now, each once; a task's exception is logged, as the host does. */
	public void tick() {
		currentTick++;
		List<long[]> due = new ArrayList<long[]>();
		for (long[] task : tasks) {
			if (task[1] <= currentTick) {
				due.add(task);
			}
		}
		for (long[] task : due) {
			int index = tasks.indexOf(task);
			if (index < 0) {
				continue;
			}
			Runnable runnable = runnables.get(index);
			if (task[2] > 0) {
				task[1] += task[2];
			} else {
				tasks.remove(index);
				runnables.remove(index);
			}
			try {
				runnable.run();
			} catch (RuntimeException e) {
				Bukkit.getServer().getLogger().severe("Task " + task[0] + " threw " + e);
				e.printStackTrace();
			}
		}
	}
}
