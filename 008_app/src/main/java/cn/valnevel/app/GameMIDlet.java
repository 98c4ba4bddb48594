/*
 * Sets the shared Cpublic display settings: full screen, a 240 by 320 area and two soft key codes.
 */
package cn.valnevel.app;

import common.Cpublic;

public class GameMIDlet extends iApp
{
    public GameMIDlet()
    {
        Cpublic.fullScreen = true;
        Cpublic.screenWidth = 240;
        Cpublic.screenHeight = 320;
        Cpublic.softKeys = new int[]
                {
                    -6, -7
                };
    }
}
