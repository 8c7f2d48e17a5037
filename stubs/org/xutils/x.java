/* Stand-in for xUtils 3's x: task().post runs the runnable on a background thread. */
package org.xutils;

public class x {
	private static final TaskController TASK = new TaskController();

	public static TaskController task() {
		return TASK;
	}

	public static class TaskController {
		public void post(Runnable runnable) {
			new Thread(runnable).start();
		}
	}
}
