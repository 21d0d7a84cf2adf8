package com.teldatix.net;

import com.teldatix.TeldaTix;
import com.teldatix.client.ClientPanelHandler;
import com.teldatix.panel.PanelBuilder;
import com.teldatix.panel.PanelModel;
import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * All network traffic for Cis Factions, over one versioned, optional channel.
 *
 * <p>The faction menu is a <b>server-owned panel</b>: the server builds a {@link
 * PanelModel} from the player's current state and syncs it as JSON. The client
 * sends navigation requests and button actions back.</p>
 *
 * <p>Only commands starting with an allowed prefix ("/f", "/faction", "/job", …)
 * may be run from panel buttons; anything else is rejected. Allowed commands run
 * as the player, with the player's own permissions.</p>
 */
public final class CisNetwork {

    /** Protocol version of the channel. */
    public static final String VERSION = "1";

    /**
     * Gson serialises PanelModel's public fields by name. Renaming a field there changes the JSON
     * key the client reads.
     */
    private static final Gson GSON = new Gson();

    private CisNetwork() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("teldatix", path);
    }

    // ───────────────────────────── Server → client ────────────────────────────

    /** The panel contents as JSON, plus whether to open the screen. */
    public record PanelSync(boolean open, String json) implements CustomPacketPayload {
        public static final Type<PanelSync> TYPE = new Type<>(id("panel_sync"));
        /**
         * The JSON string is capped at 900000 characters by the codec, so a panel model whose JSON
         * exceeds that cannot be encoded.
         */
        public static final StreamCodec<ByteBuf, PanelSync> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, PanelSync::open,
                ByteBufCodecs.stringUtf8(900000), PanelSync::json,
                PanelSync::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ───────────────────────────── Client → server ────────────────────────────

    /** "Show me this page / this map view" (nav buttons, zoom). */
    public record PanelRequest(String page, int zoom, boolean targeting) implements CustomPacketPayload {
        public static final Type<PanelRequest> TYPE = new Type<>(id("panel_request"));
        /**
         * Decoding enforces length caps on client input: page at most 64 characters, command 512,
         * version 32.
         */
        public static final StreamCodec<ByteBuf, PanelRequest> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(64), PanelRequest::page,
                ByteBufCodecs.VAR_INT, PanelRequest::zoom,
                ByteBufCodecs.BOOL, PanelRequest::targeting,
                PanelRequest::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** A button press the model carried — execute this whitelisted command. */
    public record PanelAction(String command) implements CustomPacketPayload {
        public static final Type<PanelAction> TYPE = new Type<>(id("panel_action"));
        public static final StreamCodec<ByteBuf, PanelAction> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(512), PanelAction::command,
                PanelAction::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Tells the server that this player has the client mod. */
    public record ClientHello(String version) implements CustomPacketPayload {
        public static final Type<ClientHello> TYPE = new Type<>(id("hello"));
        public static final StreamCodec<ByteBuf, ClientHello> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(32), ClientHello::version,
                ClientHello::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ─────────────────────────────── State ────────────────────────────────────

    /** Players with the client mod, tracked from {@link ClientHello}. */
    private static final Set<UUID> panelClients = new HashSet<>();

    /** The view each client has open, so refreshes and re-opens show it again. */
    private static final Map<UUID, View> views = new HashMap<>();

    private record View(String page, int zoom, boolean targeting) {
    }

    /** Command prefixes a panel button may run. */
    private static final String[] ALLOWED = {
            "f ", "faction ", "job ", "jobsite ", "id ", "passport ", "fc ", "ac ", "teldatix "
    };

    // ──────────────────────────────── Wiring ──────────────────────────────────

    public static void register(RegisterPayloadHandlersEvent event) {
        // The channel is optional, so players without the client mod can still join. Server code
        // uses hasPanel to decide whether a client can receive panel payloads.
        PayloadRegistrar registrar = event.registrar(VERSION).optional();

        registrar.playToClient(PanelSync.TYPE, PanelSync.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> ClientPanelHandler.accept(payload)));

        // Each handler does its work inside enqueueWork, which runs on the main thread rather than
        // the network thread. That is where the plain HashSet and HashMap state below is read and
        // written.
        registrar.playToServer(PanelRequest.TYPE, PanelRequest.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer player) {
                        sendPanel(player, payload.page(), payload.zoom(), payload.targeting(), false);
                    }
                }));

        registrar.playToServer(PanelAction.TYPE, PanelAction.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer player) runAction(player, payload.command());
                }));

        registrar.playToServer(ClientHello.TYPE, ClientHello.CODEC, (payload, ctx) ->
                ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer player) {
                        panelClients.add(player.getUUID());
                    }
                }));
    }

    public static boolean hasPanel(ServerPlayer player) {
        return panelClients.contains(player.getUUID());
    }

    /**
     * Called on logout. Clearing both entries means the next session needs a fresh ClientHello and
     * starts from the default view.
     */
    public static void forget(UUID uuid) {
        panelClients.remove(uuid);
        views.remove(uuid);
    }

    // ───────────────────────────── Pushing state ──────────────────────────────

    /** Build and send the panel for this player's current state. */
    public static void sendPanel(ServerPlayer player, String page, int zoom,
                                 boolean targeting, boolean open) {
        // A null page falls back to "overview", and zoom is clamped to 1..8 (0 becomes 1, 20
        // becomes 8). The clamped view is what gets stored, so later refreshes and re-opens reuse
        // the corrected values.
        String p = page == null ? "overview" : page;
        View view = new View(p, Math.max(1, Math.min(8, zoom)), targeting);
        // The view is stored before building, so the player's latest request is remembered even if
        // this sync is the first one.
        views.put(player.getUUID(), view);
        PanelModel model = PanelBuilder.build(player, view.page, view.zoom, view.targeting);
        PacketDistributor.sendToPlayer(player, new PanelSync(open, GSON.toJson(model)));
    }

    /** Open the panel on its last view. */
    public static void openPanel(ServerPlayer player) {
        // The default view for a first open is the overview page at zoom 1, not targeting.
        View view = views.getOrDefault(player.getUUID(), new View("overview", 1, false));
        sendPanel(player, view.page, view.zoom, view.targeting, true);
    }

    /** Re-send the panel in place (after a state-changing action). */
    public static void refresh(ServerPlayer player) {
        // A view exists only after sendPanel has run for this player, so a player who never opened
        // the panel gets no unsolicited sync.
        View view = views.get(player.getUUID());
        if (view == null) return;
        sendPanel(player, view.page, view.zoom, view.targeting, false);
    }

    // ─────────────────────────── Button actions ───────────────────────────────

    private static void runAction(ServerPlayer player, String rawCommand) {
        // Only one leading slash is stripped, so "/f claim" becomes "f claim", but "//f claim"
        // still starts with "/" and fails the prefix check.
        String command = rawCommand.startsWith("/") ? rawCommand.substring(1) : rawCommand;
        if (!allowed(command)) {
            TeldaTix.LOG.debug("Rejected panel command from {}: {}", player.getGameProfile().getName(), command);
            return;
        }
        // Real commands, real permission checks, real messages — then refresh.
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        refresh(player);
    }

    /**
     * The check runs on a lower-cased, trimmed copy, but the command that runs keeps its original
     * case. Every prefix ends in a space, so "fly" is rejected while "F Claim" passes. A bare "f"
     * passes through the equals branch.
     */
    private static boolean allowed(String command) {
        String lower = command.toLowerCase(Locale.ROOT).trim();
        for (String prefix : ALLOWED) {
            if (lower.startsWith(prefix) || lower.equals(prefix.trim())) return true;
        }
        return false;
    }
}
