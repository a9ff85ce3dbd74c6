/*
 * A featured game: title, price ("0" is free), logo (loaded once from logoUrl) and download url.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameEntry {
	public String title;
	public String price;
	public Image logo;
	public String logoUrl;
	public String downloadUrl;
}
