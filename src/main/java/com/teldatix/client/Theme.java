package com.teldatix.client;

import com.teldatix.TeldaTix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The panel's colour themes, plus the player's own display settings: the theme in use, the 3D map
 * and its relief. The settings live in {@code config/teldatix-client.json} on this computer, never
 * on the server.
 */
public final class Theme {

    public static final List<Theme> ALL = List.of(
            new Theme("Slate", 0xFF4FA3D1, 0xFF1B1D22),
            new Theme("Forest", 0xFF5DAA5D, 0xFF18201A),
            new Theme("Ember", 0xFFD9822B, 0xFF221A16),
            new Theme("Royal", 0xFFB07FD8, 0xFF1D1825));

    /** Relief steps in order; the scale is how many pixels one block of height lifts a tile. */
    private static final String[] RELIEF_NAMES = {"Low", "Normal", "High"};
    private static final float[] RELIEF_SCALES = {0.5F, 1.0F, 2.0F};

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Settings settings = new Settings();
    /** Null until load() runs; until then changes are kept but not written. */
    private static Path file;

    public final String name;
    public final int border;
    public final int badge;
    public final int chipBg;
    public final int contentBg;
    public final int divider;
    public final int navBg;
    public final int navHover;
    public final int navSelected;
    public final int panelBg;
    public final int text;
    public final int textBright;
    public final int textDim;
    public final int titleBg;

    /** Every colour is worked out from one accent and one dark base, so themes stay consistent. */
    private Theme(String name, int accent, int base) {
        this.name = name;
        this.border = accent;
        this.badge = IsoMap.blend(accent, 0xFFFFFFFF, 0.25F);
        this.chipBg = IsoMap.blend(base, 0xFFFFFFFF, 0.08F);
        this.contentBg = IsoMap.darken(base, 0.2F);
        this.divider = IsoMap.blend(base, 0xFFFFFFFF, 0.15F);
        this.navBg = IsoMap.blend(base, 0xFFFFFFFF, 0.03F);
        this.navHover = IsoMap.blend(base, accent, 0.15F);
        this.navSelected = IsoMap.blend(base, accent, 0.3F);
        this.panelBg = base;
        this.text = 0xFFD8D8D8;
        this.textBright = 0xFFFFFFFF;
        this.textDim = 0xFF8C8C8C;
        this.titleBg = IsoMap.blend(base, accent, 0.2F);
    }

    /** What the settings file holds. Keys missing from the file keep these defaults. */
    private static final class Settings {
        String theme = "Slate";
        boolean map3d = true;
        int relief = 1;
    }

    public static Theme current() {
        return ALL.get(currentIndex());
    }

    /** Themes are saved by name; an unknown name falls back to the first theme. */
    public static int currentIndex() {
        for (int i = 0; i < ALL.size(); i++) {
            if (ALL.get(i).name.equals(settings.theme)) return i;
        }
        return 0;
    }

    /** An index outside ALL changes nothing. */
    public static void select(int index) {
        if (index < 0 || index >= ALL.size()) return;
        settings.theme = ALL.get(index).name;
        save();
    }

    public static boolean map3d() {
        return settings.map3d;
    }

    public static void toggleMap3d() {
        settings.map3d = !settings.map3d;
        save();
    }

    private static int relief() {
        // A hand-edited value out of range wraps instead of throwing.
        return Math.floorMod(settings.relief, RELIEF_NAMES.length);
    }

    public static String reliefName() {
        return RELIEF_NAMES[relief()];
    }

    public static float reliefScale() {
        return RELIEF_SCALES[relief()];
    }

    /** Low, Normal, High, then back to Low. */
    public static void cycleRelief() {
        settings.relief = (relief() + 1) % RELIEF_NAMES.length;
        save();
    }

    /** A missing or unreadable file leaves the defaults in place. */
    public static void load() {
        file = FMLPaths.CONFIGDIR.get().resolve("teldatix-client.json");
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Settings loaded = GSON.fromJson(reader, Settings.class);
            if (loaded != null) settings = loaded;
        } catch (Exception e) {
            TeldaTix.LOG.error("Could not read {}, using the default panel settings", file, e);
        }
    }

    private static void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(settings, writer);
            }
        } catch (IOException e) {
            TeldaTix.LOG.error("Could not write {}", file, e);
        }
    }
}
