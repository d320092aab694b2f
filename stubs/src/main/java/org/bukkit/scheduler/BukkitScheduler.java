// Stand-in for the host (Bukkit 1.12 server API): only what the plugin and the console server call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/** Tasks by ticks; they run only when the server ticks, and one scheduled during a tick runs on a later one. */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int nextId = 1;

	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(nextId, currentTick + Math.max(1, delay), period, task));
		return nextId++;
	}

	public void cancelTask(int id) {
		for (Task task : tasks) {
			if (task.id == id) {
				tasks.remove(task);
				return;
			}
		}
	}

	public void cancelAll() {
		tasks.clear();
	}

	public int countTasks() {
		return tasks.size();
	}

	/** Runs one tick: every task due now, each once; a task's exception is logged, as the host does. */
	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks)) {
			if (task.nextTick > currentTick || !tasks.contains(task)) {
				continue;
			}
			if (task.period > 0) {
				task.nextTick += task.period;
			} else {
				tasks.remove(task);
			}
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				Bukkit.getServer().getLogger().severe("Task " + task.id + " threw " + e);
				e.printStackTrace();
			}
		}
	}

	/** A period of 0 runs the task once. */
	private static class Task {
		final int id;
		long nextTick;
		final long period;
		final Runnable runnable;

		Task(int id, long nextTick, long period, Runnable runnable) {
			this.id = id;
			this.nextTick = nextTick;
			this.period = period;
			this.runnable = runnable;
		}
	}
}
