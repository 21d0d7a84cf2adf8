// Stand-in for the host's net.minecraft.sounds.SoundEvent: a named sound; sounds play nowhere here.
package net.minecraft.sounds;

public final class SoundEvent {
    private final String id;

    SoundEvent(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
