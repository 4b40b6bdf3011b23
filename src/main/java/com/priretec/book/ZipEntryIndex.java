/*
 * Finds a named entry in a zip stream and positions the stream at that entry's local header,
 * building an index of local headers lazily as it goes. seekToEntry first searches the headers
 * already in entries. On a miss it resumes scanning from the last indexed header, appending each
 * file entry with its byte offset until the name matches, a non-file header appears or a read
 * fails. The stream is rewound before scanning and again before the final seek, so a non-file
 * stream must support reset to the zip's start. entries grows across calls, and getEntry reads it
 * by position.
 */
package com.priretec.book;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import util.CommonUtils;
import app.util.Logger;
import app.util.FileUtils;
import app.util.ZipHeader;

// zipエントリーのヘッダーを保持する。zipエントリーの座標セットを所有する。
public final class ZipEntryIndex {
	public ArrayList entries;

	/**
	 * Returns null for an index at or past the current size of entries, which may be smaller than
	 * the zip's entry count while the index is still partial.
	 */
	public TocEntry getEntry(final int index) {
		return index < entries.size() ? (TocEntry) entries.get(index) : null;
	}

	// stream指定がFileInputStreamの場合、FileChannelで位置移動する。
	// それ以外の場合reset、skipで位置移動する。
	// file-localheader signature,  4 bytes  (0x04034b50)
	public void seekToEntry(final InputStream is, final String entryName) throws IOException {

		// A FileInputStream is repositioned through its channel, which takes absolute positions;
		// any other stream falls back to reset, which only lands at the zip's start if the caller
		// marked it there.
		final boolean isFileStream = is instanceof FileInputStream;
		if (isFileStream) {
			((FileInputStream) is).getChannel().position(0L);

		} else {
			is.reset();
		}

		// Stays -1 until an entry matches; still -1 after both searches means not found.
		int index = -1;

		// lazy indexing
		final int numOfEntries = entries.size();

		// Check if it is already indexed.
		if (entryName != null && !entryName.isEmpty()) {
			// When the requested name has no extension, stored names are compared with theirs
			// stripped, so "chapter1" matches "chapter1.html"; with an extension, names must match
			// whole, ignoring case.
			final boolean hasExtension = FileUtils.hasExtension(entryName);
			for (int i = 0; i < entries.size(); i++) {
				String name = ((ZipHeader) entries.get(i)).fileName;
				if (!hasExtension) {
					// compare the names without their extensions
					if (name == null) {
						name = "";
					} else {
						name = new File(name).getPath();
						final int lastIndexOf = name.lastIndexOf('.');
						// The dot must be past position 0, so a name such as ".cfg" is kept whole
						// instead of becoming empty.
						if (lastIndexOf > 0) {
							name = name.substring(0, lastIndexOf);
						}
					}
				}
				if (name.compareToIgnoreCase(entryName) == 0) {
					index = i;
					break;
				}
			}
		}

		// If not found in the index, continue building the index after the last indexed entry.
		if (index == -1) {
			// Byte offset of the next local header from the start of the zip; it stays 0 when
			// nothing is indexed yet.
			int offset = 0;
			if (!entries.isEmpty()) {
				// Scanning resumes at the last indexed entry's local header instead of at byte 0; that
				// entry is taken out, as the scan reads it again.
				offset = ((ZipHeader) entries.remove(numOfEntries - 1)).byteOffset;
				// The stream was rewound above, so skipping by offset lands on that header's
				// signature.
				CommonUtils.skip(is, offset);
			}

			final boolean hasExtension = FileUtils.hasExtension(entryName);
			// Only a non-empty name lets the scan stop on a match; a null or empty name just
			// extends the index until the scan ends.
			final boolean searchIfNotFound = (entryName != null && !entryName.isEmpty());
			// Checked after each non-matching file entry with a post-decrement from 2000, so the
			// FileNotFoundException comes on the 2001st entry of one pass.
			int count = 2000; // upper bound of the entries indexed in one pass

			BUILDING_INDEX :
								while (true) {
									// A header whose read fails keeps these defaults and is never
									// added.
									final ZipHeader zipHeader = new ZipHeader();
									zipHeader.entryType = 1; // undefined
									zipHeader.generalPurposeFlags = 0;
									zipHeader.fileName = "";
									zipHeader.byteOffset = 0;
									final byte[] signatureBuf = new byte[4];
									try {
										// A short read, including end of stream, becomes an
										// IOException that the catch below turns into the end of
										// the scan.
										if (4 != is.read(signatureBuf)) {
											throw new IOException("couldn't read 4 bytes sing");
										}
										zipHeader.signature = ZipHeader.read32BitInt(signatureBuf, 0);

										// 先頭はPKで始まる。
										if (signatureBuf[0] != 0x50 || signatureBuf[1] != 0x4b) {
											throw new IOException("sing doesn't begin with PK");
										}

										// (p=ZIP_Central_Directory_File_Header_signature)
										if (signatureBuf[2] == 0x01 && signatureBuf[3] == 0x02) {
											// The fixed part after the signature gives the name,
											// extra and comment lengths at offsets 24, 26 and 28;
											// type 4 then ends the scan at the type check below.
											final byte[] buf = new byte[42];
											if (42 != is.read(buf)) {
												throw new IOException("couldn't read 26+16 bytes central dir header");
											}
											zipHeader.compressedSize = 0;
											zipHeader.uncompressedSize = 0;
											zipHeader.filenameLength = ZipHeader.read16BitInt(buf, 24);
											zipHeader.extraLength = ZipHeader.read16BitInt(buf, 26);
											zipHeader.commentLength = ZipHeader.read16BitInt(buf, 28);
											zipHeader.entryType = 4; // central directory

										} else if (signatureBuf[2] == 0x03 && signatureBuf[3] == 0x04) {
											// (p=ZIP_Local_File_Header_signature)
											zipHeader.read(is);
											zipHeader.entryType = 2; // file entry

										} else if (signatureBuf[2] == 0x05 && signatureBuf[3] == 0x06) {
											// (p=ZIP_End_of_Central_Directory_Record_signature)
											//0x06054b50
											final byte[] buf = new byte[18];
											if (18 != is.read(buf)) {
												throw new IOException("couldn't read 18 bytes end cent dir header");
											}
											zipHeader.commentLength = ZipHeader.read16BitInt(buf, 16);
											zipHeader.entryType = 5; // end of central directory record

										} else {
											// not zip format
											throw new IOException("undefined sing type");
										}

										// Rejects headers with no name or negative sizes; the
										// catch below treats this like a read failure.
										if (zipHeader.filenameLength <= 0 || zipHeader.compressedSize < 0 || zipHeader.uncompressedSize < 0
												|| zipHeader.commentLength < 0) {
											throw new IOException("zip header is invalid.\n" + zipHeader);
										}

										final byte[] filenameBuf = new byte[zipHeader.filenameLength];
										if (zipHeader.filenameLength != is.read(filenameBuf)) {
											throw new IOException();
										}
										zipHeader.fileName = new String(filenameBuf);

										// Bit 3 means the sizes follow the data, so the data is
										// scanned byte by byte for the descriptor signature
										// instead of being skipped by compressedSize.
										final boolean hasDataDescriptor = (zipHeader.generalPurposeFlags & 8) != 0;
										if (hasDataDescriptor) {
											// find data descriptor signature

											final byte[] buf = new byte[] { 0x50, 0x4B, 0x07, 0x08 };
											// Counts how many signature bytes have matched in a
											// row. A mismatch restarts at one on a 'P', else at zero.
											int afloat = 0;
											// For input P K P K 07 08 the count goes 1, 2; the
											// second P mismatches and restarts at 1, then 2, 3 and
											// 4 end the loop.
											do {
												final int read = is.read();
												if (read == -1) {
													throw new IOException("couldn't read zip data descriptor.");
												}

												if (((byte) read) == buf[afloat]) {
													afloat++;
												} else {
													afloat = ((byte) read) == buf[0] ? 1 : 0;
												}
											} while (afloat != 4);

											// data descriptor, 12 bytes
											final byte[] ddBuf = new byte[12];
											if (12 != is.read(ddBuf)) {
												throw new IOException("couldn't read 12 bytes header");
											}
											// The 12 bytes after the descriptor signature hold the
											// CRC at 0 and the sizes at 4 and 8.
											zipHeader.compressedSize = ZipHeader.read32BitInt(ddBuf, 4);
											zipHeader.uncompressedSize = ZipHeader.read32BitInt(ddBuf, 8);
										} else {
											// skip file data, extra and comment
											CommonUtils.skip(is, zipHeader.compressedSize + zipHeader.extraLength + zipHeader.commentLength);
										}
									} catch (final IOException e) {
										e.printStackTrace();
										Logger.logMessage(CommonUtils.class.getSimpleName(), "zipHeader couldn't read InputStream");
										// An IOException here only ends the scan; whether it is an
										// error is decided by index after the loop.
										break;
									}

									// A central directory or end record means the local headers
									// are done, so the scan stops.
									if (zipHeader.entryType != 2) {
										if (searchIfNotFound) {
											Logger.logMessage(CommonUtils.class.getSimpleName(), "ZipSignatureType is not FILE_ENTRY");
										}
										break;
									} else {
										entries.add(zipHeader);

										// This is the offset of this header's signature, taken
										// before offset moves on.
										zipHeader.byteOffset = offset;

										// The 30 byte fixed local header plus name, data, extra
										// and comment, plus 16 when a descriptor follows. A 10
										// byte name with 100 bytes of data and nothing else moves
										// offset on by 140.
										offset += 30 + zipHeader.filenameLength + zipHeader.compressedSize + zipHeader.extraLength + zipHeader.commentLength
												+ (((zipHeader.generalPurposeFlags & 8) != 0) ? 16 : 0);

										if (searchIfNotFound) {
											String name = zipHeader.fileName;
											if (!hasExtension) {
												// compare the names without their extensions
												if (name == null) {
													name = "";
												} else {
													name = new File(name).getPath();
													final int lastIndexOf = name.lastIndexOf('.');
													if (lastIndexOf > 0) {
														name = name.substring(0, lastIndexOf);
													}
												}
											}
											if (name.compareToIgnoreCase(entryName) == 0) {
												// The match is the entry just appended.
												index = entries.size() - 1;
												break BUILDING_INDEX;
											}
										}
										if (count-- == 0) {
											Logger.logAt(Log.ERROR, this, "break the loop because count is 0.");
											throw new FileNotFoundException(entryName);
										}
									}
								}
		}
		// A missing named entry is an error that lists the indexed entries; with no name the call
		// returns with the stream wherever the scan stopped.
		if (index == -1) {
			if (entryName != null && !entryName.isEmpty()) {
				Logger.logAt(Log.ERROR, this, "not found the entry:" + entryName);
				throw new FileNotFoundException("entryName:" + entryName + " entries in zip:" + entries);
			} else {
				// silent error
				return;
			}
		}

		// index is found.

		/// Seeks the input stream to the found entry.
		if (isFileStream) {
			((FileInputStream) is).getChannel().position(((ZipHeader) entries.get(index)).byteOffset);
		} else {
			// The scan moved the stream past the target, so it is rewound again before skipping.
			is.reset();
			CommonUtils.skip(is, ((ZipHeader) entries.get(index)).byteOffset);
		}
	}
}
