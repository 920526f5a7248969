package standin;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in control, not part of any network's SDK: the position ids that each ad network's
 * stand-in refuses. A load for a refused id answers the network's error callback, and a show the
 * show-failure callback where the network has one. Runs and tests fill and clear these sets.
 */
public final class Refusals {
    public static final Set<String> csj = new HashSet<>();
    public static final Set<String> gdt = new HashSet<>();
    public static final Set<String> mtg = new HashSet<>();

    public static void clear() {
        csj.clear();
        gdt.clear();
        mtg.clear();
    }
}
