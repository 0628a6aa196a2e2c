package com.bralevo;

import com.bralevo.module.DialCall;
import com.bralevo.module.Push;

/**
 * Holds the outside modules: the VoIP dial SDK and the push service.
 */
public class ModuleManager {
    private static ModuleManager instance;
    private final DialCall dialCall = new DialCall();
    private final Push push = new Push();

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public DialCall getDialCall() {
        return dialCall;
    }

    public Push getPush() {
        return push;
    }
}
