/*
 * One network slot from the game's config: its id, its name and an optional size in design pixels
 * with a scaling mode.
 */
package com.mellador.unionsdk.model;

/**
 * One ad slot of a network, as listed in the config. The size fields are read from the first csj
 * feed slot when the config has no feedConfig.
 */
public class PosInfo {
    public String posId;
    public String posName;
    public int mode;
    public int width;
    public int height;
    public int designResolutionWidth;
    public int designResolutionHeight;
}
