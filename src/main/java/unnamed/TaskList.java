/*
 * Keeps the task list in a Vector that starts with task 0. Scripts add, remove and describe tasks
 * through handle. putTask replaces any entry with the same id in place instead of appending a
 * second one. removeTask refuses id 0, and resetTasks brings the list back to a fresh task 0
 * alone.
 */
package unnamed;

import java.util.Vector;

/**
 * The list of tasks, keyed by task id.
 */
public class TaskList
        implements CommandHandler
{
    Vector tasks = new Vector();

    public TaskList()
    {
    }

    {
        Task firstTask = new Task();
        firstTask.setTaskId(0);
        firstTask.setName("诛仙");
        putTask(firstTask);
    }

    /**
     * Linear scan by id keeps the old position on replace: with ids [0, 5], putting id 5 swaps
     * index 1 and the size stays 2.
     */
    public void putTask(Task task) {
        boolean found = false;

        for (int i = 0; i < tasks.size(); i++) {
            Task t = (Task) tasks.elementAt(i);

            if (t.getTaskId() == task.getTaskId()) {
                tasks.setElementAt(task, i);
                found = true;
                break;
            }
        }

        if (!found) {
            tasks.addElement(task);
        }
    }

    /**
     * Returns the first task whose id matches, or null when none does.
     */
    public Task findTask(int taskId) {
        Task taskTarget = null;

        for (int i = 0; i < tasks.size(); i++) {
            Task t = (Task) tasks.elementAt(i);

            if (t.getTaskId() == taskId) {
                taskTarget = t;
                break;
            }
        }

        return taskTarget;
    }

    public Task[] getTasks() {
        // The array is freshly filled on each call, so resizing it leaves the Vector untouched,
        // though the Task objects are shared.
        Task[] tasks = new Task[this.tasks.size()];
        this.tasks.copyInto(tasks);
        return tasks;
    }

    public void removeTask(int id) {
        // Id 0 is ignored so the default task stays; an id not in the list changes nothing.
        if (id == 0) {
            return;
        }

        System.out.println("   " + id);

        for (int i = 0; i < tasks.size(); i++) {
            Task t = (Task) tasks.elementAt(i);

            if (t.getTaskId() == id) {
                tasks.removeElementAt(i);
                break;
            }
        }
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public void resetTasks() {
        // A new Task object is used, so any description set on the old task 0 is lost.
        Task defaultTask = new Task();
        defaultTask.setTaskId(0);
        defaultTask.setName("诛仙");
        tasks.removeAllElements();
        putTask(defaultTask);
    }

    @Override
    public void handle(ScriptCall request, String commandName) {
        if (commandName.equals("addTask")) {
            // Arguments are read name first, then id; the script must pass them in that order.
            String taskName = request.readString();
            int taskId = request.readInt();
            Task task = new Task();
            task.setTaskId(taskId);
            task.setName(taskName);
            putTask(task);
        } else if (commandName.equals("delectTask")) {
            removeTask(request.readInt());
        } else if (commandName.equals("setIsFinish")) {
        } else if (commandName.equals("setTaskNeed")) {
        } else if (commandName.equals("setInfo")) {
        } else if (commandName.equals("setTaskAim")) {
        }
        //设置任务的说明
        else if (commandName.equals("setExplain")) {
            // Only an existing task is updated, and the handler returns at the first match; an
            // unknown id is silently ignored.
            String description = request.readString();
            int taskId = request.readInt();
            for (int i = 0; i < this.getTaskCount(); i++) {
                Task task1 = (this.getTasks())[i];
                if (task1.getTaskId() == taskId) {
                    task1.setDescription(description);
                    return;
                }
            }
        }
    }
}
