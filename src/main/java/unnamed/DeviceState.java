/*
 * Mutable holder for battery, charging, orientation, processor, memory and storage values, with no
 * logic.
 */
package unnamed;

public final class DeviceState {
    public int batteryLevel;
    public boolean charging;
    public int orientation;

    public int processorCount;

    public long totalMemory;
    public long availableMemory;
    public long totalStorage;
    public long availableStorage;
}
