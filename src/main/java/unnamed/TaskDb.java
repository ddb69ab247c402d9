package unnamed;

public class TaskDb
extends GameObject
{
	public static String getTaskName(int taskId)
	{
		return lookup(String.valueOf(taskId), 2);
	}

	public static String getTaskDescription(int taskId)
	{
		return lookup(String.valueOf(taskId), 1);
	}

	/**
	 * Rows are keyed by the task id as decimal text. Column 2 holds the name and column 1 the
	 * description.
	 */
	public static String lookup(String key, int col)
	{
		return TableReader.lookupCell("/gamedb/task.db", key, col);
	}
}
