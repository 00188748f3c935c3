// Robolectric shadow standing in for the Cocos2d-x engine's native side of JniCall (the engine is not rebuilt):
// it keeps what the game would have received, where a test can read it; reset() empties it.
package com.dorsatec.game.mj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniCall.class)
public class ShadowJniCall {
    // 回调id -> 回调值
    public static final Map<Integer, String> callbacks = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
    public static final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
    public static final List<Integer> musicStates = Collections.synchronizedList(new ArrayList<Integer>());

    @Implementation
    protected static void optCallback(String cb, int id) {
        callbacks.put(id, cb);
    }

    @Implementation
    protected static void sendbuf(byte[] data, int len) {
        sent.add(Arrays.copyOf(data, len));
    }

    @Implementation
    protected static void musicState(int state) {
        musicStates.add(state);
    }

    public static void reset() {
        callbacks.clear();
        sent.clear();
        musicStates.clear();
    }
}
