// Stand-in for the host's net.neoforged.neoforge.network.handling.IPayloadContext: the receiving side of one payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {

    /** On the server the sender, on the client the local player. */
    Player player();

    /** Runs the task on the game thread; in process that is the caller's thread, so at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
