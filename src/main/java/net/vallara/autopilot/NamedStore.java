package net.vallara.autopilot;

/**
 * The Store of one namespace (a topic id).
 */
public interface NamedStore extends Store {
}
