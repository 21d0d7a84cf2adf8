// Stand-in for the host's net.minecraft.sounds.SoundSource: only what the mod calls, enough to compile and run it.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
