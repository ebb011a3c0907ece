/*
 * Process-wide singleton holding the Context, an optional callback and a mutable map of temporary
 * LTV params. setUp must run before getInstance, getContext or getCallbackBlock, which throw
 * IllegalStateException while the context is null. tearDown clears the context and callback so
 * setUp can be called again, but the params map keeps its entries.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class Component {
    @Nullable
    private Context mContext;
    @Nullable
    private CallbackBlock mCallbackBlock;
    @NonNull
    private final Map<String, String> mTemporaryLtvParams;

    /**
     * The nested holder is initialized on first access, and class initialization guarantees a
     * single instance.
     */
    static class Holder {
        private static final Component sInstance = new Component();

        private Holder() {
        }
    }

    private Component() {
        mTemporaryLtvParams = new HashMap<>();
    }

    public static Component getInstance() {
        if (Holder.sInstance.mContext == null) {
            throw new IllegalStateException("Component.setUp \u304c\u547c\u3070\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        }
        return Holder.sInstance;
    }

    public static boolean isInitialized() {
        return Holder.sInstance.mContext != null;
    }

    /**
     * Synchronized so concurrent calls are serialized: the first sets the context and any later
     * call throws until tearDown.
     */
    public static synchronized void setUp(@NonNull Context context) {
        if (Holder.sInstance.mContext != null) {
            throw new IllegalStateException("Component \u306f\u65e2\u306b\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u307e\u3059\u3002");
        }
        Holder.sInstance.mContext = context;
    }

    public static synchronized void tearDown() {
        Holder.sInstance.mContext = null;
        Holder.sInstance.mCallbackBlock = null;
    }

    @Nullable
    public CallbackBlock getCallbackBlock() {
        if (mContext == null) {
            throw new IllegalStateException("\u6307\u5b9a\u3057\u3066\u3044\u308b Context \u304c null \u3067\u3059\u3002");
        }
        return mCallbackBlock;
    }

    @Nullable
    public Context getContext() {
        if (mContext == null) {
            throw new IllegalStateException("\u6307\u5b9a\u3057\u3066\u3044\u308b Context \u304c null \u3067\u3059\u3002");
        }
        return mContext;
    }

    @NonNull
    public Map<String, String> getTemporaryLtvParams() {
        // Returns the live HashMap itself, so changes by callers are shared, and the map has no
        // synchronization of its own.
        return mTemporaryLtvParams;
    }

    public void setCallbackBlock(@NonNull CallbackBlock block) {
        // Writes to the singleton directly and, unlike the getters, does not check for a context.
        Holder.sInstance.mCallbackBlock = block;
    }
}
