/*
 * Holds one task's numeric id, name and description; the name and description start as fixed
 * default text until their setters replace them.
 */
package unnamed;

public class Task {

    /**
     * 0 诛仙
     */
    private int taskId;

    private String name = "名称";

    private String description = "任务说明";

    public void setName(String name) {
        this.name = name;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
