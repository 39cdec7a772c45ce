/*
 * Both fields are public and non-final, so holders may change them after construction.
 */
package com.selnedor.lib.model;

/**
 * Parameters of a background task: the kind of work and a flag for it.
 */
public class TaskMessage {
    public int type;
    public boolean flag;

    public TaskMessage(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }
}
