// Stand-in for the host's net.neoforged.neoforge.client.event.ClientTickEvent: fired once a client tick.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    protected ClientTickEvent() {}

    /** Fired after the client has ticked. */
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
