/*
 * Holds no state; its constructor takes no arguments and does nothing.
 */
package com.evvolia.towerking;

/**
 * Achievement progress kept for the server. The listener only creates it; nothing is stored yet.
 */
public class AchiveProgressServerData
{
    public AchiveProgressServerData()
    {
    }
}
