/*
 * Lists barcode types, each carrying a display type name and a command stem. obtain turns a type
 * string from a scan broadcast into a constant, first by enum constant name and then by type name,
 * with UNKNOWN as the fallback. getTypeName gives the name shown to callers. The package-private
 * command getters join CMD_PREFIX, the stem and a suffix from SymbologyConstants to build setting
 * keys.
 */
package cn.cymevo.pda.sdk;

/**
 * 条码类型
 * <p>
 * 条码类型，用来标识或区分扫码结果所属类型
 */
public enum Symbology {

    /**
     * Ankerpleassey code symbology generic
     */
    ANKERPLEASSEY("ANKERPLEASSEY", "ankerpleassey"),
    /**
     * Aztec symbology generic
     */
    AZTEC("AZTEC", "aztec"),
    /**
     * Symbology BC412
     */
    BC412("BC412", "bc412"),
    /**
     * Code 11 symbology generic
     */
    CODE11("CODE11", "code11"),
    /**
     * Han Xin symbology generic
     */
    HANXIN("HANXIN", "hanxin"),
    /**
     * Industrial 25 symbology generic
     */
    INDUSTRIAL("Industrial", "industrial"),
    /**
     * Interleaved 2 of 5 symbology generic
     */
    INTERLEAVED("Interleaved", "int25"),
    /**
     * Matrix25 symbology generic
     */
    MATRIX25("Matrix25", "matrix25"),
    /**
     * Symbology ISBT 128
     */
    ISBT128("ISBT128", "isbt"),
    /**
     * GS1 128 symbology generic
     */
    GS1128("UCCEAN128", "gs1_128"),
    /**
     * MSI Plessey symbology generic
     */
    MSIPLESSEY("MSI Plessey", "msi"),
    /**
     * Plessey symbology generic
     */
    UKPLESSEY("UK Plessey", "uk"),

    /**
     * GS1 DataBar Limited symbology generic
     */
    GS1LIMI("GS1LIMI", "gs1limi"),
    /**
     * Micro QR Code symbology generic
     */
    MICROQR("Micro QR", "micro_qr"),

    /**
     * Several constants share a command stem, so their command getters build identical keys. For
     * example, INTERLEAVED and INT25 both use int25, and most CM60_ constants reuse the stem of
     * their plain counterpart.
     */
    CODE128("CODE128", "code128"), CODABAR("CODABAR", "codabar"), CODE39("CODE39", "code39"), CODE93("CODE93", "code93"), DATAMATRIX("DATAMATRIX", "datamatrix"), EAN13("EAN13", "ean13"), EAN8("EAN8", "ean8"), INT25("INT25", "int25"), MICROPDF417("Micro PDF417", "micropdf"), PDF417("PDF417", "pdf417"), QR("QRCODE", "qr"), UPCA("UPCA", "upca"), UPCE("UPCE", "upce"),
    UPCE1("UPCE1", "upce1_upce1"),

    CHINAPOST("China Post", "chinapost"),
    GS1DB("GS1DB", "gs1db"),
    GS1EXPA("GS1EXPA", "gs1expa"),

    CM60_CODABAR("Codabar", "codabar"), CM60_CODE128("Code 128", "code128"), CM60_CODE39("Code 39", "code39"), CM60_EAN13("EAN-13", "ean13"), CM60_EAN8("EAN-8", "ean8"), CM60_DATAMATRIX("Data Matrix", "datamatrix"), CM60_UPCA("UPC-A", "upca"),
    CM60_PDF417("PDF417", "pdf417"), CM60_QR("QR Code", "qr"), CM60_GS1DB("GS1 Databar", "gs1db"), CM60_AZTEC("Aztec", "aztec"),

    CM60_CODE11("Code 11", "code11"),
    CM60_CODE93("Code 93", "code93"),
    CM60_GS1128("UCC/EAN-128", "gs1_128"),
    CM60_HANXIN("Matrix 2 of 5", "hanxin"),
    CM60_MAXICODE("Maxicode", "maxicode"),
    CM60_INT25("UPC-A with Addon", "int25"),

    /**
     * Returned by obtain whenever no other constant matches, including for null input.
     */
    UNKNOWN("UNKNOWN", "");


    /**
     * Matched by obtain's fallback search, and returned by getTypeName except for the three
     * constants it overrides.
     */
    final String typeName;

    final String command;

    Symbology(String typeName, String command) {
        this.typeName = typeName;
        this.command = command;
    }

    public static Symbology obtain(String type) {
        Symbology symbology = null;
        try {
            // valueOf matches the exact Java constant name, such as "CM60_QR". When it throws, for
            // an unknown name or null, the loop compares typeName instead, so "QR Code" yields
            // CM60_QR.
            symbology = valueOf(type);
        } catch (Exception e) {
            e.printStackTrace();
            // The loop does not stop at the first match, so if two constants shared a typeName the
            // later one would win. PDF417 and CM60_PDF417 both use "PDF417", but valueOf already
            // resolves that string to PDF417.
            for (Symbology s : values()) {
                if (s.typeName.equals(type)) {
                    symbology = s;
                }
            }
        }

        return symbology == null ? UNKNOWN : symbology;
    }

    public String getTypeName() {
        // Three CM60_ constants report a name other than their stored typeName; for example,
        // CM60_INT25 reports "INT25".
        if (this == CM60_GS1128) {
            return "GS1 128";
        } else if (this == CM60_HANXIN) {
            return "Hanxin";
        } else if (this == CM60_INT25) {
            return "INT25";
        }

        return typeName;
    }

    String getEnableCommand() {
        // For example, CODE128 gives sym_code128_enable; the other getters swap only the suffix.
        return SymbologyConstants.CMD_PREFIX + command + SymbologyConstants.CMD_SYMBOLOGY_ENABLE;
    }

    String getCheckEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command + SymbologyConstants.CMD_SYMBOLOGY_CHECK_ENABLE;
    }

    String getCheckTransmitEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command + SymbologyConstants.CMD_SYMBOLOGY_CHECK_TRANSMIT_ENABLE;
    }

    String getMaxLengthCommand() {
        return SymbologyConstants.CMD_PREFIX + command + SymbologyConstants.CMD_SYMBOLOGY_MAX_LENGTH;
    }

    String getMinLengthCommand() {
        return SymbologyConstants.CMD_PREFIX + command + SymbologyConstants.CMD_SYMBOLOGY_MIN_LENGTH;
    }

    String getStartStopTransmitEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command + SymbologyConstants.CMD_SYMBOLOGY_START_STOP_TRANSMIT_ENABLE;
    }
}
