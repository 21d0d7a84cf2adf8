// Stand-in for the host's net.minecraft.core.RegistryAccess: the registries a server reads, by registry key.
package net.minecraft.core;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The stand-in has one set of registries; a server's {@code registryAccess()} returns {@link #BUILTIN}. */
public final class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    private RegistryAccess() {
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        String id = key.location().toString();
        for (Registry<?> registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK,
                BuiltInRegistries.BANNER_PATTERN)) {
            if (registry.key().location().toString().equals(id)) return (Registry<E>) registry;
        }
        throw new IllegalStateException("Missing registry: " + id);
    }
}
