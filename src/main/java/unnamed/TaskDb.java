package unnamed;

public class TaskDb
extends GameObject
{
	public static String getTaskText(int taskId)
	{
		return lookup(String.valueOf(taskId), 2);
	}

	public static String getTaskName(int taskId)
	{
		return lookup(String.valueOf(taskId), 1);
	}

	/**
	 * Rows are keyed by the task id as decimal text. getTaskName reads column 1, which the
	 * callers show as the item's name (lists, the NpcPropObtain cue); getTaskText reads column 2,
	 * shown as its detail text.
	 */
	public static String lookup(String key, int col)
	{
		return TableReader.lookupCell("/gamedb/task.db", key, col);
	}
}
