package model;

/**
 * Global settings of the config; the config JSON carries none yet.
 */
public class GlobalSettings {
}
