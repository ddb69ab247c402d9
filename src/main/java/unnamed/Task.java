package unnamed;

public class Task {

    /**
     * 0 诛仙
     */
    private int taskId;

    /**
     * These defaults stay until the setters are called.
     */
    private String name = "名称";

    private String description = "任务说明";

    public void setName(String name) {
        this.name = name;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Despite the parameter name, this sets the task id.
     */
    public void setTaskId(int itemType) {
        this.taskId = itemType;
    }

    public void setDescription(String itemName) {
        this.description = itemName;
    }

    public String getDescription() {
        return description;
    }

}
