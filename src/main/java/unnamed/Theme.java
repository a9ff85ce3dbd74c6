/*
 * Static look-and-feel constants built once at class load. They cover system fonts in several
 * sizes and styles, colour tables and spacing values. The row height depends on the screen height
 * reported by DeviceState.
 */
package unnamed;

import engine.base.DeviceState;

import javax.microedition.lcdui.Font;

public final class Theme {
   private static char measureChar = '\u6ed5';
   public static final Font tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static final Font boldSmallFont;
   public static final Font boldLargeFont;
   private static Font currentFont;
   public static final Font baseFont;
   public static final int[] gradientColors;
   public static final int[] shadeColors;
   public static byte spacing;
   public static byte padding;
   public static final byte rowHeight;

   static {
      boldSmallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      boldLargeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
      smallFont.charWidth(measureChar);
      defaultFont.charWidth(measureChar);
      defaultFont.getHeight();
      // currentFont is the default font and is read only below, to derive rowHeight.
      currentFont = defaultFont;
      baseFont = smallFont;
      int[] gradient;
      (gradient = new int[4])[0] = 1197672;
      gradient[1] = 2171169;
      gradient[2] = 9157837;
      gradient[3] = 12933246;
      gradientColors = gradient;
      int[] lightPalette;
      (lightPalette = new int[4])[0] = 14086142;
      lightPalette[1] = 13027014;
      lightPalette[2] = 14873594;
      lightPalette[3] = 16573678;
      int[] bluePalette;
      (bluePalette = new int[4])[0] = 1730198;
      bluePalette[1] = 5197647;
      bluePalette[2] = 7325942;
      bluePalette[3] = 15164039;
      int[] skyPalette;
      (skyPalette = new int[4])[0] = 7390199;
      skyPalette[1] = 9605778;
      skyPalette[2] = 12642815;
      skyPalette[3] = 16485804;
      int[] palePalette;
      (palePalette = new int[4])[0] = 12049393;
      palePalette[1] = 16692513;
      palePalette[2] = 16773577;
      palePalette[3] = 16639983;
      int[] darkPalette;
      (darkPalette = new int[4])[0] = 1657708;
      darkPalette[1] = 2368291;
      darkPalette[2] = 16309383;
      darkPalette[3] = 16035017;
      int[] shades;
      (shades = new int[4])[0] = 8535;
      shades[2] = 8535;
      shades[3] = 7929894;
      shadeColors = shades;
      int[] altShades;
      (altShades = new int[4])[0] = 10868211;
      altShades[1] = 10066329;
      altShades[2] = 8535;
      altShades[3] = 7929894;
      int[] accentPalette;
      (accentPalette = new int[4])[0] = 3113913;
      accentPalette[1] = 6447714;
      accentPalette[2] = 2396354;
      accentPalette[3] = 10168646;
      spacing = 10;
      padding = 4;
      // Screens shorter than 240 pixels get 2-pixel spacing instead of 10.
      if(DeviceState.screenHeight < 240) {
         spacing = 2;
      }

      // Example: a 16-pixel font gives 5+16+10=31 on tall screens and 23 on short ones. The value
      // is fixed once here, so later changes to spacing do not affect it.
      rowHeight = (byte)((byte)(5 + currentFont.getHeight()) + spacing);
   }
}
