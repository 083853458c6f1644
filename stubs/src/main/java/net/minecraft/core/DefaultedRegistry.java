// Stand-in for Minecraft's registry with a default: an unknown id gives the first value registered.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        return value;
    }

    public T m_7745_(ResourceLocation id) {
        return byId.getOrDefault(id, byId.values().iterator().next());
    }
}
