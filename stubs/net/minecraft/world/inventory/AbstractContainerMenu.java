// Stand-in for the host's net.minecraft.world.inventory.AbstractContainerMenu: an open menu that takes clicks.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    /** A click on a slot; this stand-in moves no items unless a menu does so itself. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Sends changed slots to the viewer; there is no client to send to here. */
    public void broadcastChanges() {
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
    }
}
