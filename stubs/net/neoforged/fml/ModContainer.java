// Stand-in for the host's net.neoforged.fml.ModContainer: only what the mod calls, enough to compile and run it.
package net.neoforged.fml;

/** The loader's handle on one loaded mod. */
public class ModContainer {
}
