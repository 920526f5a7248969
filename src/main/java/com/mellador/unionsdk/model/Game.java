/*
 * Holds the per-game ad layout from the config server: whether positions share one plan, and for
 * each position its slots, resolved tiers and failure count.
 */
package com.mellador.unionsdk.model;

import java.util.List;

/**
 * A game's config from the config server: multiPos 0 uses the plan planId for every ad, multiPos
 * 1 gives each position its own plan and slots.
 */
public class Game {
    public int multiPos;
    public int planId;
    public List<PosInfo> posInfo;

    public static class PosInfo {
        public long id;
        public int posType;
        public String posName;
        public String posTypeStr;
        public int planId;
        public String planStr;
        public List<PosIdInfo> posIds;
        /**
         * Tiers of Platform entries already bound to this position's slots. ConfigLoadTest shows
         * that a tier with no matching slot is left out.
         */
        public List<List<Platform>> hierarchies;
        public int planType;
        public int failCount;

        /**
         * The position's slot for the plan entries whose idx matches.
         */
        public static class PosIdInfo {
            public int idx;
            public String posId;
            public String posName;
        }
    }
}
