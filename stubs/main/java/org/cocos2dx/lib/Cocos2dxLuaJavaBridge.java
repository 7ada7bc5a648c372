// Stand-in for the cocos2d-x engine's Lua bridge: no Lua runs here; each call is printed and kept for a reader.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxLuaJavaBridge {

    /** Every call as "FUNCTION VALUE", oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(luaFunctionName + " " + value);
        System.out.println("lua: " + luaFunctionName + " " + value);
        // Always 0 here; the engine runs the Lua global and returns its integer result.
        return 0;
    }
}
