// Stand-in for Jade's IWailaPlugin, written for this build from the mod's calls; not the real mod.
package snownee.jade.api;

/** A Jade plugin; the host calls {@link #registerClient} with its client registration. */
public interface IWailaPlugin {
    /** Registers client-side providers; a plugin without any leaves it as is. */
    default void registerClient(IWailaClientRegistration registration) {
    }
}
