/*
 * A named ad plan, with its platforms as one flat list and, separately, grouped into tiers.
 */
package com.mellador.unionsdk.model;

import java.util.List;

/**
 * An ad plan from the config server. planType 1 orders platforms by their sort values, planType 2
 * by repelling time and limits; with multiHierarchy 1 the plan's tiers are used per position.
 */
public class Plan {
    public int id;
    public String name;
    public int planType;
    public String comment;
    public int multiHierarchy;
    public List<Platform> platforms;
    public List<List<Platform>> hierarchies;
}
