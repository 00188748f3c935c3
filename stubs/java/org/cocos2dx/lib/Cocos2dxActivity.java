// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): a plain Activity whose GL thread is the caller's.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    /**
     * Runs the task before returning, on the caller's thread; Cocos2d-x instead queues it for its
     * GL thread.
     */
    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
