/*
 * Decodes a non-interlaced PNG read from a URL into default-model ARGB ints on a background
 * thread, and streams each finished row to the registered AWT image consumers. The first
 * addConsumer or startProduction call starts the thread. fetch then checks the signature, reads
 * IHDR and loops over chunks, inflating IDAT data through acceptData, which fills pix and pushes
 * each completed row. A consumer that joins late is replayed the rows already decoded and, once
 * decoding ends, the completion status. pix, lines and the consumer list are shared with callers
 * and guarded by locking the producer.
 */
package tools;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

public final class PngImageProducer implements ImageProducer, Runnable {
	/**
	 * Registered consumers; broadcasts iterate over a clone from consumers(), so a consumer may be
	 * added or removed during a broadcast.
	 */
	Vector theConsumers = new Vector();
	URL url;
	/**
	 * fetching is set once the decoder thread is started, fetched once decoding ends either way,
	 * and error when any exception escaped the decode.
	 */
	boolean fetching, fetched, error;
	private static final ColorModel cm = ColorModel.getRGBdefault();
	int w, h;
	int[] pix;
	/**
	 * TRNS_KEY_0 and TRNS_KEY_2 lie outside any grey or 24-bit RGB sample, so they never match;
	 * TRNS_COLOR_2 is the pixel written on a match, white RGB with zero alpha.
	 */
	static final int TRNS_KEY_0 = 0x100, TRNS_COLOR_2 = 0xffffff, TRNS_KEY_2 = 0x1000000;
	int colorType, bitDepth;
	/**
	 * Taken from the colorType bits: 1 palette, 2 colour, 4 alpha; for example, type 6 sets
	 * colorUsed and alphaUsed.
	 */
	boolean paletUsed, colorUsed, alphaUsed;
	int[] palette;
	boolean trnsPresent = false;
	/**
	 * Grey level or packed 0xRRGGBB value that decodes as transparent; palette images put alpha
	 * into palette entries instead.
	 */
	int trnsColor;
	private static final byte[] pngSignature = {
		(byte)0x89, (byte)0x50, (byte)0x4e, (byte)0x47,
		(byte)0x0d, (byte)0x0a, (byte)0x1a, (byte)0x0a };
	/**
	 * Decoder cursor: iw is the column in the current row, or -1 when the next byte is a row's
	 * filter byte; ib counts samples of a partly built pixel; ip is the next index in pix; lines
	 * counts rows already sent.
	 */
	int iw = -1, ib, ip, lines;

	public PngImageProducer(URL url) { this.url = url; }
	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
	}
	public void addConsumer(ImageConsumer ic) {
		synchronized(this) {
			// The thread starts on the first call, even when ic is null.
			if (!fetching) { (new Thread(this)).start(); fetching = true; }
			if (ic == null) return;
			if (theConsumers.contains(ic)) return;
			theConsumers.addElement(ic);
			ic.setColorModel(cm);
			ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
					| ImageConsumer.SINGLEFRAME
					| ImageConsumer.SINGLEPASS);
			// pix is allocated only after IHDR is read, so dimensions are known here; rows 0 to
			// lines-1 are replayed under the same lock as the row pushes in acceptData, so no row
			// is missed or sent twice.
			if (pix != null) {
				ic.setDimensions(w, h);
				for (int i=0; i < lines; i++)
					ic.setPixels(0, i, w, 1, cm, pix, i * w, w);
			}
			if (fetched)
				ic.imageComplete(error?ImageConsumer.IMAGEERROR:ImageConsumer.STATICIMAGEDONE);
		}
	}
	public boolean isConsumer(ImageConsumer ic) {
		return theConsumers.contains(ic);
	}
	public void removeConsumer(ImageConsumer ic) {
		theConsumers.removeElement(ic);
	}
	public void requestTopDownLeftRightResend(ImageConsumer ic) {}
	/**
	 * A copy of the consumers to enumerate, as one may remove itself when its image is complete,
	 * or be removed by another thread.
	 */
	private Enumeration consumers() {
		return ((Vector)theConsumers.clone()).elements();
	}
	public void run() { fetch(); }
	private void fetch() {
		DataInputStream in = null;
		try { in = new DataInputStream(new BufferedInputStream(url.openStream()));
			readSig(in);
			readHdr(in);
			readDat(in);
		} catch (Exception e) { System.out.println(e.toString() + " " + url.toString()); error = true;
		} finally { 
			try { 
				if (in != null) in.close();
			} catch (Exception e) {}
		}
		// Completion is set and broadcast under the lock, so each consumer gets imageComplete
		// either here or from addConsumer, never both.
		synchronized(this) {
			fetched = true;
			for (Enumeration e = consumers(); e.hasMoreElements(); )
				((ImageConsumer)e.nextElement()).imageComplete(error?ImageConsumer.IMAGEERROR:ImageConsumer.STATICIMAGEDONE);
		}
	}
	private void readSig(DataInputStream in) throws Exception {
		byte[] sig = new byte[8]; in.readFully(sig);
		for (int i=0; i < 8; i++)
			if (pngSignature[i] != sig[i])
				throw new Exception("Bad png signature");
	}
	private void readHdr(DataInputStream in) throws Exception {
		int chunkLen = in.readInt();
		byte[] type = new byte[4]; in.readFully(type);
		if (!(new String(type)).equals("IHDR"))
			throw new Exception("png IHDR chunk expected");
		if (chunkLen != 13)
			throw new Exception("Bad png IHDR chunk length");
		byte[] data = new byte[13]; in.readFully(data);
		int storedCRC = in.readInt();
		CRC32 crc = new CRC32(); crc.update(type); crc.update(data);
		// getValue is an unsigned long and readInt is signed, so the CRC is cast to int before
		// comparing.
		if (storedCRC != (int)crc.getValue())
			throw new Exception("CRC error");
		w = ((data[0] & 0xff) << 24) + ((data[1] & 0xff) << 16)
			+ ((data[2] & 0xff) << 8) + ((data[3] & 0xff) << 0);
		h = ((data[4] & 0xff) << 24) + ((data[5] & 0xff) << 16)
			+ ((data[6] & 0xff) << 8) + ((data[7] & 0xff) << 0);
		if (w <= 0 || h <= 0) throw new Exception("Bad image size");
		// Guards the w * h allocation; 65536 x 65536 is 2^32, which would overflow an int.
		if ((long)w * h > Integer.MAX_VALUE) throw new Exception("Bad image size");
		bitDepth = data[8];
		colorType = data[9];
		paletUsed = (colorType & 0x01) != 0;
		colorUsed = (colorType & 0x02) != 0;
		alphaUsed = (colorType & 0x04) != 0;
		if (!(    colorType == 0 && (bitDepth ==  1 || bitDepth ==  2 || bitDepth == 4
                                     || bitDepth ==  8 || bitDepth == 16)
                || colorType == 2 && (bitDepth ==  8 || bitDepth == 16)
                || colorType == 3 && (bitDepth ==  1 || bitDepth ==  2 || bitDepth == 4
                                     || bitDepth ==  8)
                || colorType == 4 && (bitDepth ==  8 || bitDepth == 16)
                || colorType == 6 && (bitDepth ==  8 || bitDepth == 16)
                ))
			throw new Exception("Unsupported png color type and bit depth combination");
		// Valid 16-bit combinations pass the check above but are rejected here.
		if (data[8] == 16)
			throw new Exception("Unsupported png bit depth " + data[8]);
		if (data[10] != 0)
			throw new Exception("Unsupported png compression method " + data[10]);
		if (data[11] != 0)
			throw new Exception("Unsupported png filter method " + data[11]);
		if (data[12] != 0)
			throw new Exception("Unsupported png interlace method " + data[12]);
		// pix is set under the lock because addConsumer reads it; consumers that are already
		// registered get their dimensions here.
		synchronized(this) {
			pix = new int[w * h];
			for (Enumeration e = consumers(); e.hasMoreElements(); )
				((ImageConsumer)e.nextElement()).setDimensions(w, h);
		}
	}
	private void readDat(DataInputStream in) throws Exception {
		int chunkLen;
		byte[] type, chunkData;
		int storedCRC;
		CRC32 crc = new CRC32();
		Inflater inf = new Inflater();
		byte[] inflaterBuff = new byte[8192];
		int inflaterCount;
		String chunkType;
		loop:
		do {
			// Each chunk is a length, a 4-byte type, the data and a CRC over type and data; types
			// not handled below are only CRC-checked and skipped.
			chunkLen = in.readInt();
			if (chunkLen < 0) throw new Exception("Bad png chunk length");
			type = new byte[4]; in.readFully(type);
			chunkData = new byte[chunkLen]; in.readFully(chunkData);
			storedCRC = in.readInt();
			crc.reset(); crc.update(type);
			for (int i=0; i < chunkLen; i++) crc.update(chunkData[i]);
			if (storedCRC != (int)crc.getValue()) throw new Exception("CRC error");
			chunkType = new String(type);
			if (chunkType.equals("PLTE")) {
				int n = chunkLen / 3;
				// A palette may hold at most 2^bitDepth entries; at bitDepth 4 that is 16 entries,
				// or 48 bytes.
				if (n * 3 != chunkLen || n > (1 << bitDepth))
					throw new Exception("invalid PLTE chunk length");
				palette = new int[n];
				for (int i=0, j=0; i < n; i++) {
					int r = chunkData[j++] & 0xff;
					int g = chunkData[j++] & 0xff;
					int b = chunkData[j++] & 0xff;
					// Entries start opaque; a later tRNS chunk lowers alpha.
					palette[i] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			if (chunkType.equals("tRNS")) {
				trnsPresent = true;
				switch (colorType) {
				case 0:
					if (chunkLen != 2)
						throw new Exception("invalid tRNS chunk length");
					// Only the low byte of the two-byte grey value is kept.
					trnsColor = chunkData[1] & 0xff;
					break;
				case 2:
					if (chunkLen != 6)
						throw new Exception("invalid tRNS chunk length");
					// The low byte of each two-byte component is packed as 0xRRGGBB, the same form
					// acceptData builds for an RGB pixel.
					trnsColor = (chunkData[1] & 0xff) << 16
						| (chunkData[3] & 0xff) << 8
						| (chunkData[5] & 0xff);
					break;
				case 3:
					if (palette == null)
						throw new Exception("PLTE chunk must present");
					if (chunkLen > palette.length)
						throw new Exception("invalid tRNS chunk length");
					// The alpha byte replaces the top byte of the first chunkLen entries; the rest
					// stay opaque.
					for (int i=0; i < chunkLen; i++) {
						palette[i] &= 0xffffff;
						palette[i] += (chunkData[i]&0xff) << 24;
					}
					break;
				}
			}
			if (chunkType.equals("IDAT")) {
				if (paletUsed && palette == null) throw new Exception("PLTE chunk must present");
				// With no tRNS, a sentinel key is chosen that no sample can equal: past 8 bits for
				// grey, past 24 bits for an accumulated RGB pixel.
				if (colorType == 0 && !trnsPresent) { trnsPresent = true; trnsColor = TRNS_KEY_0; }
				if (colorType == 2 && !trnsPresent) { trnsPresent = true; trnsColor = TRNS_KEY_2; }
				// A new IDAT chunk is accepted only once the inflater has used up all earlier
				// input; output is drained until inflate yields nothing.
				if (inf.needsInput()) {
					inf.setInput(chunkData);
					while ((inflaterCount = inf.inflate(inflaterBuff)) != 0)
						acceptData(inflaterBuff, inflaterCount);
				} else
					throw new Exception("Extra png IDAT chunk");
			}
			if (chunkType.equals("IEND")) {
				// IEND is accepted only after the zlib stream has finished, and it ends decoding.
				if (inf.finished()) {
					inf.end();
					break loop;
				}
				else
					throw new Exception("Unexpected png IEND chunk");
			}
		} while (true);
	}
	private void acceptData(byte[] b, int cnt) throws Exception {
		// At iw == -1 the byte is a row's filter byte: past h rows it is an error, only filter 0
		// is accepted, and it moves iw to 0.
		for (int j=0; j < cnt; j++) {
			byte f = b[j];
			if (iw != -1) {
				// Each byte holds 8/bitDepth samples, taken from the top bits first; for bitDepth
				// 2 and byte 0xB4, 0xB4 << 2 = 0x2D0, which gives sample 2 and leaves 0xD0 for the
				// next pass.
				for (int k=0, n=8/bitDepth; k < n; k++) {
					int sample = ((b[j] & 0xff) << bitDepth);
					// keep the remaining packed samples in the high bits for the next pass
					b[j] = (byte)sample;
					sample >>>= 8;
					switch (colorType) {
					case 0: if (trnsPresent && sample == trnsColor)
							pix[ip] = TRNS_COLOR_2;
						else {
							// Scales to 0..255; at bitDepth 2 the factor is 255/3 = 85, so sample
							// 2 becomes 170.
							int color = sample * (0xff/((1<<bitDepth) - 1));
							pix[ip] = 0xff000000 | (color << 16)
								| (color << 8) | (color << 0);
						}
						ip++;
						break;
					// pix starts at zero, so three shifts build 0xRRGGBB; subtracting 0x1000000
					// then gives 0xFFRRGGBB, for example 0x123456 becomes 0xFF123456.
					case 2: pix[ip] <<= 8;
						pix[ip] += sample;
						if (ib++ == 2 ) {
							if (trnsPresent && pix[ip] == trnsColor)
								pix[ip] = TRNS_COLOR_2;
							else
								pix[ip] -= 0x1000000;
							ip++;
							ib = 0;
						}
						break;
					case 3: pix[ip++] = palette[sample];
						break;
					// The grey sample sets RGB with zero alpha, and the second sample adds alpha.
					case 4:
						int color = sample * (0xff/((1<<bitDepth) - 1));
						if (ib++ < 1)
							pix[ip] = (color << 16)
								| (color << 8) | (color << 0);
						else {
							pix[ip] += (color << 24);
							ip++; ib = 0;
						}
						break;
					// The first three samples build 0x00RRGGBB, and the fourth is added as alpha.
					case 6: if (ib++ < 3) {
							pix[ip] <<= 8;
							pix[ip] += sample;
						} else {
							pix[ip] += (sample << 24);
							ip++; ib = 0;
						}
						break;
					}
					// A row ends only with no partly built pixel and w columns done; iw resets so
					// the next byte is read as a filter byte.
					if (ib == 0 && ++iw == w) {
						iw = -1;
						synchronized(this) {
							for (Enumeration e = consumers(); e.hasMoreElements(); ) {
								ImageConsumer ic = (ImageConsumer)e.nextElement();
								ic.setPixels(0, lines, w, 1, cm, pix, lines * w, w);
							}
							lines++;
						}
						// the rest of the byte is row padding
						break;
					}
				}
			} else
				if (lines >= h)
					throw new Exception("Extra png image data");
				else if (f == 0x00)
					iw++;
				else
					throw new Exception("Unsupported png filter type");
		}
	}
	/**
	 * Sends row y of pix to one consumer.
	 */
	private void setLine(int y, ImageConsumer ic) {
		ic.setPixels(0, y, w, 1, cm, pix, y * w, w);
	}
}
