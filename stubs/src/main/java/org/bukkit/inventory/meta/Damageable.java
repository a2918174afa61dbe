// Stand-in for the Bukkit API (1.21.1): the meta of an item that wears (a class where the real API has
// an interface). As on the server, every item's meta is one.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
    private int damage;

    public boolean hasDamage() { return damage > 0; }

    public int getDamage() { return damage; }

    public void setDamage(int damage) { this.damage = damage; }
}
