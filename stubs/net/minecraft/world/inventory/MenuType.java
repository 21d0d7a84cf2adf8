// Stand-in for the host's net.minecraft.world.inventory.MenuType: the kinds of menu the mod opens.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("minecraft:generic_9x6");

    private final String id;

    private MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
