package com.google.common.logging;

import com.google.vr.sdk.deps.av;
import com.google.vr.sdk.deps.ci;
import com.google.vr.sdk.deps.cp;
import com.google.vr.sdk.deps.i;

public final class VrBaseOuterClass {

    public interface VrBaseOrBuilder extends ci {
    }

    public static final class VrBase extends av<VrBase, VrBase.Builder> implements VrBaseOrBuilder {
        private static final VrBase DEFAULT_INSTANCE = new VrBase();
        private static volatile cp<VrBase> PARSER;

        static {
            av.registerDefaultInstance(VrBase.class, DEFAULT_INSTANCE);
        }

        private VrBase() {
        }

        @Override // com.google.vr.sdk.deps.av
        public final Object dynamicMethod(av.d method, Object arg1, Object arg2) {
            switch (method.ordinal()) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2:
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0000", (Object[]) null);
                case 3:
                    return new VrBase();
                case 4:
                    return new Builder();
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    cp<VrBase> parser = PARSER;
                    if (parser == null) {
                        synchronized (VrBase.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new i<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static final class HeadMount extends av<HeadMount, HeadMount.Builder> implements HeadMountOrBuilder {
            private static final HeadMount DEFAULT_INSTANCE = new HeadMount();
            private static volatile cp<HeadMount> PARSER;
            private int bitField0_;
            private String vendor_ = "";
            private String model_ = "";

            static {
                av.registerDefaultInstance(HeadMount.class, DEFAULT_INSTANCE);
            }

            private HeadMount() {
            }

            public static cp<HeadMount> parser() {
                return DEFAULT_INSTANCE.getParserForType();
            }

            @Override // com.google.vr.sdk.deps.av
            public final Object dynamicMethod(av.d method, Object arg1, Object arg2) {
                switch (method.ordinal()) {
                    case 0:
                        return (byte) 1;
                    case 1:
                        return null;
                    case 2:
                        Object[] fieldNames = {"bitField0_", "vendor_", "model_"};
                        return newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\0\0\u0001\b\0\u0002\b\u0001", fieldNames);
                    case 3:
                        return new HeadMount();
                    case 4:
                        return new Builder();
                    case 5:
                        return DEFAULT_INSTANCE;
                    case 6:
                        cp<HeadMount> parser = PARSER;
                        if (parser == null) {
                            synchronized (HeadMount.class) {
                                parser = PARSER;
                                if (parser == null) {
                                    parser = new i<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        return parser;
                    default:
                        throw new UnsupportedOperationException();
                }
            }

            public static final class Builder extends av.a_2<HeadMount, Builder> implements HeadMountOrBuilder {
                private Builder() {
                    super(HeadMount.DEFAULT_INSTANCE);
                }
            }
        }

        public static final class Builder extends av.a_2<VrBase, Builder> implements VrBaseOrBuilder {
            private Builder() {
                super(VrBase.DEFAULT_INSTANCE);
            }
        }

        public interface HeadMountOrBuilder extends ci {
        }
    }
}
