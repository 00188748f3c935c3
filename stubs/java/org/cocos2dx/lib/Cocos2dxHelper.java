// Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt): end() only marks the engine as ended.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static boolean ended = false;

    public static void end() {
        ended = true;
    }
}
