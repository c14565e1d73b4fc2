/*
 * Lists the application's images, each constant carrying the width and height in pixels that
 * ImagesProvider uses to size the image it creates for it. Names are matched exactly as written
 * through getValueOfSafely, which turns an unknown or null name into null rather than an
 * exception.
 */
package rs.cynelin.expedit.images;

/**
 * Images of the application with the size in which they are shown. Print templates refer to them by name as
 * {@code image://NAME}.
 */
public enum EExpeditImage {
    /**
     * Small 16 by 16 icons; most names end with the size, but NET_OFFLINE, NET_ONLINE and
     * SERVICES_BACK do not.
     */
    FLAG_GB_16(16, 16),
    FLAG_SK_16(16, 16),
    ICON_APPLOGO_16(16, 16),
    ICON_ARROW_DOWN_16(16, 16),
    ICON_ARROW_UP_16(16, 16),
    ICON_BARCODE_16(16, 16),
    ICON_BLOCKED_16(16, 16),
    ICON_CENTERMAP_16(16, 16),
    ICON_CHECKED_16(16, 16),
    ICON_CLIENT_16(16, 16),
    ICON_CONTRACT_16(16, 16),
    ICON_DEFAULT_16(16, 16),
    ICON_ERROR_16(16, 16),
    ICON_IMPORT_16(16, 16),
    ICON_LINK_WORLD_16(16, 16),
    ICON_MAPPOINT_16(16, 16),
    ICON_MINUS_16(16, 16),
    ICON_NOIMAGE_16(16, 16),
    ICON_NOPROXY_16(16, 16),
    ICON_NOTPRINTED_16(16, 16),
    ICON_OPENFILE_16(16, 16),
    ICON_PICKUP_16(16, 16),
    ICON_PRINTER_16(16, 16),
    ICON_PROXY_16(16, 16),
    ICON_SEARCH_16(16, 16),
    ICON_SENT_16(16, 16),
    ICON_SHIPPED_16(16, 16),
    ICON_TRUCK_16(16, 16),
    ICON_UNCHECKED_16(16, 16),
    ICON_WARNING_16(16, 16),
    NET_OFFLINE(16, 16),
    NET_ONLINE(16, 16),
    SERVICES_BACK(16, 16),

    /**
     * 32 by 32 variants; ICON_IMPORT_32 is a separate constant from ICON_IMPORT_16, so each size
     * is cached as its own image.
     */
    ICON_EXPORT_32(32, 32),
    ICON_IMPORT_32(32, 32),
    ICON_REFRESH_32(32, 32),

    // wizard page banners
    ICON_BARCODE_SCAN_WIZARD_HEADER(75, 66),
    ICON_EMAIL_WIZARD_HEADER(75, 66),
    ICON_RETURN_SHIPMENT_WIZARD_HEADER(75, 66),
    ICON_SUPPORT_CALL_WIZARD_HEADER(75, 66),
    ICON_TRUCK_YELLOW_WIZARD_HEADER(75, 66),

    /**
     * Twice as wide as it is tall: 128 by 64 pixels.
     */
    LOGO_LICENSEE_DEMO(128, 64),

    // sticker formats: shown in the view toolbars, their drop-down menu and the options combo
    STICKER_A4_1234(20, 20),
    STICKER_A4_2143(20, 20),
    STICKER_A4_3412(20, 20),
    STICKER_A4_4321(20, 20),
    STICKER_A5_12(20, 20),
    STICKER_A5_21(20, 20),
    STICKER_A6(20, 20),
    STICKER_MOBILE(20, 20),

    // view toolbars
    TOOLBAR_ADMIN_CLIENT_BLOCK_20(20, 20),
    TOOLBAR_ADMIN_CLIENT_CONFIRM_20(20, 20),
    TOOLBAR_ADMIN_CLIENT_UNBLOCK_20(20, 20),
    TOOLBAR_ICON_ADD(20, 20),
    TOOLBAR_ICON_DELETE(20, 20),
    TOOLBAR_ICON_DUPLICATE(20, 20),
    TOOLBAR_ICON_EMAIL(20, 20),
    TOOLBAR_ICON_EOBD(20, 20),
    TOOLBAR_ICON_EXPORT_DATA(20, 20),
    TOOLBAR_ICON_EXPORT_TO_EXCEL(20, 20),
    TOOLBAR_ICON_HOME(20, 20),
    TOOLBAR_ICON_IMPORT_AUTOFIX(20, 20),
    TOOLBAR_ICON_IMPORT_COLUMN_CONNECTION(20, 20),
    TOOLBAR_ICON_IMPORT_DATA(20, 20),
    TOOLBAR_ICON_IMPORT_EDIT(20, 20),
    TOOLBAR_ICON_MERGE(20, 20),
    TOOLBAR_ICON_NEW(20, 20),
    TOOLBAR_ICON_PRINT(20, 20),
    TOOLBAR_ICON_PRINT_ALL(20, 20),
    TOOLBAR_ICON_PROCESS_ACCEPT(20, 20),
    TOOLBAR_ICON_REFRESH(20, 20),
    TOOLBAR_ICON_RESET(20, 20),
    TOOLBAR_ICON_SAVE(20, 20),
    TOOLBAR_ICON_SAVE_CLIENT(20, 20),
    TOOLBAR_ICON_SELECT_ALL(20, 20),
    TOOLBAR_ICON_SELECT_NONE(20, 20),
    TOOLBAR_ICON_SELECT_NOT_PRINTED(20, 20),
    TOOLBAR_ICON_SHIPMENT(20, 20),
    TOOLBAR_ICON_UNDO(20, 20);

    /**
     * Package-private, so ImagesProvider in the same package reads them directly to build 1-bit
     * image data of this size.
     */
    final int m_width;
    final int m_height;

    private EExpeditImage(final int width, final int height) {
        m_width = width;
        m_height = height;
    }

    /** @return the image of that name, or {@code null} for an unknown name */
    public static EExpeditImage getValueOfSafely(final String name) {
        // valueOf throws IllegalArgumentException for a name that matches no constant exactly,
        // including a difference only in case, and NullPointerException for null.
        try {
            return EExpeditImage.valueOf(name);
        } catch (final Exception e) {
            // Both failures end here, so callers must check for null instead of catching an
            // exception.
            return null;
        }
    }
}
