/*
 * Fields are package-private with no getters, so outside com.selnedor.lib.model the values are
 * seen only through toString.
 */
package com.selnedor.lib.model;

/**
 * An ad unit id with its kind ("Banner", "Intern", "Native").
 */
public class AdmobId {
    String type;
    String id;
    String description;

    public AdmobId(String type, String id, String description) {
        this.type = type;
        this.id = id;
        this.description = description;
    }

    @Override
    public String toString() {
        // Quotes each string, giving for example AdmobId{type='Banner', id='x', description='y'}.
        return "AdmobId{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
