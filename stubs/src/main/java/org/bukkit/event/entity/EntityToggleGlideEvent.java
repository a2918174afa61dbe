// Stand-in for the Bukkit API (1.21.1).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    /**
     * Drops isGliding, unlike Bukkit's event.
     */
    public EntityToggleGlideEvent(LivingEntity who, boolean isGliding) { super(who); }
}
