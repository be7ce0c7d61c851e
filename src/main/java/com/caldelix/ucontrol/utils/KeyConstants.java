package com.caldelix.ucontrol.utils;

/**
 * Marks the classes that carry key codes of the agent's key table.
 */
public interface KeyConstants {
}
