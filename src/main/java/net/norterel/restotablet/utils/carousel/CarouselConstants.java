package net.norterel.restotablet.utils.carousel;

/**
 * Caption text sizes (sp) for carousel cells and the carousel screen.
 */
public final class CarouselConstants {

	public static final int textSizeSmall = 12;
	public static final int textSizeMedium = 16;
	public static final int textSizeBig = 20;

	private CarouselConstants() {
	}
}
