/*
 * Builds small PNG files byte by byte, writes them to temporary files and decodes them through
 * PngImageProducer and the AWT toolkit, checking the ARGB pixels that come back. chunk and png
 * assemble the file, pixels grabs the decoded image with a PixelGrabber, and b turns int literals
 * into bytes so values above 127 can be written plainly. The tests cover truecolour, palette and
 * grey images at several depths, transparency from a tRNS chunk, a row with a non-zero filter
 * byte, consumers that detach while completing, and the bright filter.
 */
package tools;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;

public class PngImageProducerTest
{
  /**
   * Writes one chunk as PNG lays it out: data length, four-letter type, data, then a CRC-32 taken
   * over the type and data but not the length.
   */
  static void chunk(DataOutputStream out, String type, byte[] data) throws Exception
  {
    CRC32 crc = new CRC32();
    crc.update(type.getBytes("ISO-8859-1"));
    crc.update(data);
    out.writeInt(data.length);
    out.writeBytes(type);
    out.write(data);
    out.writeInt((int) crc.getValue());
  }

  // A PNG of the given size and type from its rows (filter byte included) and extra chunks
  static PngImageProducer png(int w, int h, int depth, int type, byte[] rows, Object... chunks) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
    // Width and height are four-byte big-endian numbers with only the low byte set, so w and h
    // must stay below 256; the last three bytes select deflate compression, the standard filter
    // method and no interlace.
    chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, (byte) depth, (byte) type, 0, 0, 0 });
    for (int i = 0; i < chunks.length; i += 2) chunk(out, (String) chunks[i], (byte[]) chunks[i + 1]);
    Deflater deflater = new Deflater();
    deflater.setInput(rows);
    deflater.finish();
    // The compressed rows must fit in 1000 bytes; deflate returns how many it wrote and copyOf
    // trims the buffer to that length.
    byte[] z = new byte[1000];
    chunk(out, "IDAT", java.util.Arrays.copyOf(z, deflater.deflate(z)));
    chunk(out, "IEND", new byte[0]);
    File file = File.createTempFile("image", ".png");
    Files.write(file.toPath(), bytes.toByteArray());
    return new PngImageProducer(file.toURI().toURL());
  }

  static int[] pixels(ImageProducer producer, int w, int h) throws Exception
  {
    Image image = Toolkit.getDefaultToolkit().createImage(producer);
    int[] pix = new int[w * h];
    PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, pix, 0, w);
    assertTrue(grabber.grabPixels(5000));
    // A grab can finish although decoding failed, so the error and abort bits are checked as well.
    assertEquals(0, grabber.getStatus() & (java.awt.image.ImageObserver.ERROR | java.awt.image.ImageObserver.ABORT));
    return pix;
  }

  static byte[] b(int... values)
  {
    byte[] a = new byte[values.length];
    // The cast keeps the low eight bits, so 255 becomes the byte -1, which PNG reads back as 255.
    for (int i = 0; i < a.length; i++) a[i] = (byte) values[i];
    return a;
  }

  @Test
  public void truecolourPaletteAndGreyImagesDecodeToArgb() throws Exception
  {
    // Each row starts with filter byte 0; the first row gives red and green, the second blue and
    // 10, 20, 30, which is 0x0a141e with full alpha.
    int[] rgb = pixels(png(2, 2, 8, 2, b(0, 255, 0, 0, 0, 255, 0, 0, 0, 0, 255, 10, 20, 30)), 2, 2);
    assertArrayEquals(new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xff0a141e }, rgb);

    // Depth 2: four samples a byte; palette entry 1 is half transparent
    int[] indexed = pixels(png(3, 1, 2, 3, b(0, 0b00011000),
      "PLTE", b(0, 0, 0, 255, 255, 255, 9, 9, 9), "tRNS", b(255, 128)), 3, 1);
    // The row byte 0b00011000 splits into indices 0, 1, 2 and an unused padding sample; entry 1
    // takes alpha 128 from tRNS, hence 0x80ffffff.
    assertArrayEquals(new int[] { 0xff000000, 0x80ffffff, 0xff090909 }, indexed);

    // At depth 1 the bits 1, 0, 1, 0 map to white, black, white, black.
    int[] grey = pixels(png(4, 1, 1, 0, b(0, 0b10100000)), 4, 1);
    assertArrayEquals(new int[] { 0xffffffff, 0xff000000, 0xffffffff, 0xff000000 }, grey);

    // Without a tRNS chunk white stays opaque
    assertArrayEquals(new int[] { 0xffffffff }, pixels(png(1, 1, 8, 2, b(0, 255, 255, 255)), 1, 1));
    assertArrayEquals(new int[] { 0xffffffff }, pixels(png(1, 1, 8, 0, b(0, 255)), 1, 1));
  }

  @Test
  public void consumersThatRemoveThemselvesOnCompletionAllComplete() throws Exception
  {
    PngImageProducer producer = png(1, 1, 8, 0, b(0, 7));
    boolean[] complete = new boolean[2];
    // Both consumers are added while the test holds the producer's monitor, and each calls
    // removeConsumer from inside imageComplete; the test expects one removal not to keep the other
    // consumer from completing.
    synchronized (producer)
    {
      for (int i = 0; i < 2; i++)
      {
        int n = i;
        producer.addConsumer(new java.awt.image.ImageConsumer()
        {
          public void setDimensions(int width, int height) {}
          public void setProperties(java.util.Hashtable props) {}
          public void setColorModel(java.awt.image.ColorModel model) {}
          public void setHints(int hints) {}
          public void setPixels(int x, int y, int w, int h, java.awt.image.ColorModel model, byte[] pixels, int off, int scan) {}
          public void setPixels(int x, int y, int w, int h, java.awt.image.ColorModel model, int[] pixels, int off, int scan) {}
          public void imageComplete(int status)
          {
            producer.removeConsumer(this);
            complete[n] = true;
          }
        });
      }
    }
    Pages.waitFor("both consumers complete", () -> complete[0] && complete[1]);
  }

  @Test
  public void aFilteredRowIsAnError() throws Exception
  {
    // Filter byte 1 begins the row; the test expects decoding to end with an error or abort status
    // rather than pixels.
    Image image = Toolkit.getDefaultToolkit().createImage(png(1, 1, 8, 2, b(1, 1, 2, 3)));
    PixelGrabber grabber = new PixelGrabber(image, 0, 0, 1, 1, new int[1], 0, 1);
    grabber.grabPixels(5000);
    assertNotEquals(0, grabber.getStatus() & (java.awt.image.ImageObserver.ERROR | java.awt.image.ImageObserver.ABORT));
  }

  @Test
  public void theBrightVariantGrowsEachChannelByHalfKeepingAlpha() throws Exception
  {
    // Colour type 6 carries red, green, blue and alpha for each pixel.
    PngImageProducer producer = png(2, 1, 8, 6, b(0, 100, 200, 0, 128, 10, 20, 30, 255));
    int[] bright = pixels(new FilteredImageSource(producer, new ImageFilterBright()), 2, 1);
    // Channels grow by half: 100 becomes 150 (0x96) and 200 would be 300, so it is held at 255;
    // alpha 128 stays 0x80, and 10, 20, 30 become 15, 30, 45.
    assertArrayEquals(new int[] { 0x8096ff00, 0xff0f1e2d }, bright);
  }
}
