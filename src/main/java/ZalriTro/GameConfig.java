package ZalriTro;

// =================================================================
// GameConfig — Configuration flags and Bluetooth settings (static fields).
// =================================================================
final class GameConfig {

    // --- Debug / logging flags ---
    public static boolean debugMode          = false;
    public static boolean trace              = false;

    // =========================================================================
    // Bluetooth server / client settings
    // =========================================================================
    public static boolean autoConnect = false;
    

    /**
     * These 32 hex digits are read as a full 128-bit UUID by BtServer when its class loads.
     */
    public static String serviceUuidHex = "1DFB1A44007742EFADFD19F6239A2521"; // Service UUID (L2CAP server listens on this)
    
    public static String serverName = "TWMJ4 BT Online"; // Service name in L2CAP URL
    /**
     * This is appended right after the UUID in the L2CAP URL, so it must begin with ';'.
     */
    public static String connectionParams = ";ReceiveMTU=512;TransmitMTU=512";
}
