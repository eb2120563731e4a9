/*
 * Hands out the added ad units in turn, going back to the first after the last; both methods are
 * synchronized, and nextAdUnit returns null while no unit has been added.
 */
package com.aldanor.abeocoder;

import java.util.Vector;

public class AdProvider {

    private Vector<AdUnit> units = new Vector<AdUnit>();
    private int index = 0;

    public synchronized void addAdUnit(AdUnit adUnit) {
        units.add(adUnit);
    }

    public synchronized AdUnit nextAdUnit() {
        AdUnit result = null;
        if (!units.isEmpty()) {
            if (index > units.size() - 1) {
                index = 0;
            }
            result = units.get(index++);
        }
        return result;
    }
}
