/*
 * An immutable pair of a permission name and its weight. JSONConverter builds it from the weights
 * object, and WeightsManager passes it to the store.
 */
package com.telnolin.android.internal.privacycontrol;

/**
 * One entry of the privacy database: a permission's short name (e.g. "READ_CONTACTS") and its
 * weight.
 */
public final class WeightedPermission {

    public final String name;
    public final double weight;

    public WeightedPermission(String name, double weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public double getWeight() {
        return weight;
    }
}
