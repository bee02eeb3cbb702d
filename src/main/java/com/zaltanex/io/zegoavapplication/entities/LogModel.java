/*
 * Holds a user id, a URL and a copy of log lines for upload. Only the lines can be read back, and
 * getLogs returns the held list itself, so edits through it change the model.
 */
package com.zaltanex.io.zegoavapplication.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//上传日志模型
public class LogModel implements Serializable {
    private String uid;
    private String url;
    private List<String> logs;

    /**
     * The lines are copied, so clearing the caller's list afterwards leaves this model intact.
     */
    public LogModel(String uid, String url, List<String> logs) {
        this.uid = uid;
        this.url = url;
        this.logs = new ArrayList<>(logs);
    }

    public List<String> getLogs() {
        return logs;
    }
}
