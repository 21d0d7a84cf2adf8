// Stand-in for the host's net.minecraft.sounds.SoundEvents: only the sounds the mod plays, which do nothing.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(new SoundEvent("minecraft:block.note_block.pling"));
    public static final Holder<SoundEvent> RAID_HORN = Holder.direct(new SoundEvent("minecraft:event.raid.horn"));

    private SoundEvents() {
    }
}
