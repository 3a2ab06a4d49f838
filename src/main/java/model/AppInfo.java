package model;

/**
 * An app entry of the config; the config JSON carries none yet.
 */
public class AppInfo {
}
