/*
 * Adds nothing to GunMidlet, so all MIDlet lifecycle behavior is inherited.
 */
package cn.valnevel.app;

public class GameMIDlet extends GunMidlet
{ 
}
