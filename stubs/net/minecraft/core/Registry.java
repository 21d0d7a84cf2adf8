// Stand-in for the host's net.minecraft.core.Registry: only what the mod calls, enough to compile and run it.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Values by id. Ids are kept by their text form. A registry made with a default id answers
 * {@link #get} for an unknown id with that default, as the item and block registries do; use
 * {@link #containsKey} to tell.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String defaultId;
    private final Map<String, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, String defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Adds a value under {@code namespace:path}, and returns it. */
    public <V extends T> V register(String namespace, String path, V value) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        @SuppressWarnings("unchecked")
        ResourceKey<Registry<T>> self = (ResourceKey<Registry<T>>) key;
        byId.put(id.toString(), new Holder.Reference<>(ResourceKey.create(self, id), value));
        ids.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The value with that id; the default (or null) when there is none. */
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id.toString());
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    /** The id of a registered value, or null. */
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id.toString());
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(byId.get(key.location().toString()));
    }

    public Set<ResourceLocation> keySet() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byId.values()) out.add(ref.key().location());
        return out;
    }
}
