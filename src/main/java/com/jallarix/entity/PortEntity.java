package com.jallarix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One place of the province picker: a province whose docklist holds its cities (a city's
 * docklist is null). The list of provinces is stored serialized in the private file local1.text.
 */
public class PortEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String allName;
    private List<PortEntity> docklist;

    public PortEntity(String id, String name, String allName, List<PortEntity> docklist) {
        this.id = id;
        this.name = name;
        this.allName = allName;
        this.docklist = docklist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAllName() {
        return allName;
    }

    public List<PortEntity> getDocklist() {
        return docklist;
    }
}
