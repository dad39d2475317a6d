package com.mivelor.gps;

/**
 * An empty class with no members.
 */
public class application {
}
