// Stand-in server: an item stack dropped into a world.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandinItemEntity extends StandinEntity implements Item {
    private volatile ItemStack stack;

    StandinItemEntity(StandinServer server, Location location, ItemStack stack) {
        super(server, EntityType.ITEM, UUID.randomUUID(), location);
        this.stack = stack.clone();
    }

    @Override
    public String consoleName() {
        return "item-" + getEntityId();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }
}
