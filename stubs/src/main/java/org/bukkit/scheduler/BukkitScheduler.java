package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Paper's BukkitScheduler: delayed tasks, run when the server's tick count reaches them. */
public class BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + Math.max(1, delay), task));
    }

    /** Advances the given number of ticks, running each task in the tick it is due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task due = next(); due != null; due = next()) {
                tasks.remove(due);
                due.runnable().run();
            }
        }
    }

    private Task next() {
        return tasks.stream().filter(task -> task.tick() <= currentTick).findFirst().orElse(null);
    }

    private record Task(long tick, Runnable runnable) {
    }
}
