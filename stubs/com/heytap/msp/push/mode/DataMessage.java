// Stand-in for the OPPO (Heytap) push SDK's data message (not served on Maven Central): the fields
// that the app reads, filled by the SDK through the setters.
package com.heytap.msp.push.mode;

public class DataMessage {
    private String title;
    private String content;
    private String description;
    private String dataExtra;
    private int notifyID;
    private int messageType;
    private int msgCommand;
    private String taskID;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataExtra() {
        return dataExtra;
    }

    public void setDataExtra(String dataExtra) {
        this.dataExtra = dataExtra;
    }

    public int getNotifyID() {
        return notifyID;
    }

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMsgCommand() {
        return msgCommand;
    }

    public void setMsgCommand(int msgCommand) {
        this.msgCommand = msgCommand;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }
}
