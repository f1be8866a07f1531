// Update checker stand-in.
package trademanager.updatechecker;

public enum UpdateCheckSource {
    SPIGET
}
