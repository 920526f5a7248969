/*
 * Serves both as a plan's network entry and as that entry bound to one slot, with counters and
 * timestamps for the slot's shows and failures.
 */
package com.mellador.unionsdk.model;

/**
 * A network entry of a plan (type 1 gdt, 2 csj, 3 mtg) and, once bound to a position's slot, the
 * slot's show state.
 */
public class Platform {
    public int type;
    public String name;
    public String posId;
    public String posName;
    public String sort;
    public int sortInt;
    public int hierarchy;
    public int idx;
    public long repellingTime;
    public int limit;
    public long impression_time_limit;
    public boolean defaultStrategy;
    public boolean lastShowFail;
    public int failCount;
    public int adShowCount;
    public long lastTime;
    public long countAdShowTime;

    /**
     * A network's default slot, loaded before it is shown.
     */
    public Platform(int type, String posId, String posName) {
        // Every field but type, slot and defaultStrategy stays zero, null or false, so such a slot
        // has no sort, limit or repelling time.
        this.type = type;
        this.posId = posId;
        this.posName = posName;
        this.defaultStrategy = true;
    }

    /**
     * Binds a plan entry to a position's slot.
     */
    public Platform(Platform plan, String posId, String posName) {
        // Copies only the plan's settings. failCount, lastShowFail, adShowCount and the times
        // start at zero, and defaultStrategy stays false.
        this.type = plan.type;
        this.name = plan.name;
        this.hierarchy = plan.hierarchy;
        this.idx = plan.idx;
        this.sort = plan.sort;
        this.repellingTime = plan.repellingTime;
        this.limit = plan.limit;
        this.impression_time_limit = plan.impression_time_limit;
        this.posId = posId;
        this.posName = posName;
    }

    /**
     * Adds the numeric sort value. A csj entry with sort "1,3" becomes two slots with sortInt 1
     * and 3, as ConfigLoadTest expects.
     */
    public Platform(Platform plan, String posId, String posName, int sortInt) {
        this(plan, posId, posName);
        this.sortInt = sortInt;
    }
}
