package jp.zenvanex.omotenashi.unity;

public final class R {
    private R() {
    }
}
