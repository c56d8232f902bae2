package app.receipt

/**
 * Layout of a printed receipt. Widths, heights and margins are printer dots, line lengths are
 * characters per line for the small, medium and big fonts, font sizes are points, and
 * stepMultiplier turns one printStep unit into paper feed.
 */
data class ReceiptSettings(
    val receiptWidth: Int = 384,
    val fontSizeSmall: Float = 18f,
    val fontSizeMedium: Float = 22f,
    val fontSizeLarge: Float = 30f,
    val lengthLineSmall: Int = 48,
    val lengthLineMedium: Int = 42,
    val lengthLineBig: Int = 32,
    val marginTop: Int = 0,
    val marginBottom: Int = 0,
    val marginLeft: Int = 0,
    val marginRight: Int = 0,
    val stepMultiplier: Int = 30,
    val qrCodeWidth: Int = 200,
    val qrCodeHeight: Int = 200,
    val barCodeWidth: Int = 300,
    val barCodeHeight: Int = 70,
)
