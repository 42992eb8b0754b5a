// Stand-in for the Facebook SDK's CallbackManager: routes activity results, by request code, to
// the handlers Facebook flows registered on it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    // What Factory.create() returns; flows such as LoginManager register their handlers here.
    final class Registry implements CallbackManager {

        private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

        public void register(int requestCode, BiConsumer<Integer, Intent> handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.accept(resultCode, data);
            return true;
        }
    }
}
