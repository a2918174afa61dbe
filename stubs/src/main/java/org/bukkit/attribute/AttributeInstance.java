// Stand-in for the Bukkit API (1.21.1): an attribute's base value (a class where the real API has an interface).
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }

    public void setBaseValue(double value) { baseValue = value; }
}
