/*
 * Public mutable fields with no constructor; AppFilter compares packageName ignoring case.
 */
package com.selnedor.lib.model;

/**
 * An installed package: its name, its label and the label of its launch activity.
 */
public class AppInfo {
    public String packageName;
    public String appName;
    public String mainName;
}
