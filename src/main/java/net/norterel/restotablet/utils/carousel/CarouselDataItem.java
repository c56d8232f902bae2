package net.norterel.restotablet.utils.carousel;

/**
 * One carousel entry: the id returned on selection, the caption, and the path of the image file
 * shown for it.
 */
public class CarouselDataItem {

	private final int id;
	private final String name;
	private final String path;
	private final long date;

	public CarouselDataItem(int id, String name, String path, long date) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getDate() {
		return date;
	}
}
