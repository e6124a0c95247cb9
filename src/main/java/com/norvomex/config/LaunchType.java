/*
 * Ways each player in a match can be launched.
 */
package com.norvomex.config;

public enum LaunchType {
    Human,
    AI,
    IDE
}
