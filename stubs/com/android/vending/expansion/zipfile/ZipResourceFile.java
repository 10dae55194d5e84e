// Small working replacement for the Play APK Expansion Zip Library
// (com.android.vending.expansion.zipfile.ZipResourceFile): reads entries of an expansion (OBB) zip file, as
// streams, and as file descriptors into the zip for entries stored without compression.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Only one zip is read here, while the library's ZipResourceFile can also add a patch zip whose
 * entries override those of the main one.
 */
public class ZipResourceFile {
    private final File file;
    private final ZipFile zip;

    public ZipResourceFile(String zipFileName) throws IOException {
        file = new File(zipFileName);
        zip = new ZipFile(file);
    }

    /** A stream of the entry's contents, or null when the zip has no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry == null ? null : zip.getInputStream(entry);
    }

    /** A descriptor of the entry's bytes inside the zip file; null when absent or compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry == null || entry.isDirectory() || entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            long offset = dataOffset(assetPath);
            if (offset < 0) {
                return null;
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, offset, entry.getSize());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Where the named entry's data starts: found through the central directory and the entry's local header. */
    private long dataOffset(String name) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            int tailSize = (int) Math.min(raf.length(), ZipEntry.ENDHDR + 0xffff);
            byte[] tail = new byte[tailSize];
            raf.seek(raf.length() - tailSize);
            raf.readFully(tail);
            ByteBuffer t = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int end = tailSize - ZipEntry.ENDHDR;
            while (end >= 0 && t.getInt(end) != ZipEntry.ENDSIG) {
                end--;
            }
            if (end < 0) {
                throw new IOException("no end of central directory in " + file);
            }
            int count = t.getShort(end + ZipEntry.ENDTOT) & 0xffff;
            byte[] dir = new byte[t.getInt(end + ZipEntry.ENDSIZ)];
            raf.seek(t.getInt(end + ZipEntry.ENDOFF) & 0xffffffffL);
            raf.readFully(dir);
            ByteBuffer d = ByteBuffer.wrap(dir).order(ByteOrder.LITTLE_ENDIAN);
            int p = 0;
            for (int i = 0; i < count; i++) {
                int nameLength = d.getShort(p + ZipEntry.CENNAM) & 0xffff;
                String entryName = new String(dir, p + ZipEntry.CENHDR, nameLength, StandardCharsets.UTF_8);
                if (entryName.equals(name)) {
                    long header = d.getInt(p + ZipEntry.CENOFF) & 0xffffffffL;
                    byte[] local = new byte[ZipEntry.LOCHDR];
                    raf.seek(header);
                    raf.readFully(local);
                    ByteBuffer l = ByteBuffer.wrap(local).order(ByteOrder.LITTLE_ENDIAN);
                    return header + ZipEntry.LOCHDR + (l.getShort(ZipEntry.LOCNAM) & 0xffff) + (l.getShort(ZipEntry.LOCEXT) & 0xffff);
                }
                p += ZipEntry.CENHDR + nameLength + (d.getShort(p + ZipEntry.CENEXT) & 0xffff) + (d.getShort(p + ZipEntry.CENCOM) & 0xffff);
            }
            return -1;
        }
    }
}
