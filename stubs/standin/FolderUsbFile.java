package standin;

import com.github.mjdev.libaums.fs.AbstractUsbFile;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Stand-in for a USB drive (a device, which can't be had here): a libaums UsbFile whose root is a
 * folder, doing real file I/O there. A run or test mounts it as the drive's insertion would, by
 * setting the application's m_UDiskRoot to new FolderUsbFile(folder); DlgUPanSavePress then
 * copies through libaums' own API (AbstractUsbFile.search, createDirectory, createFile,
 * UsbFileOutputStream). Only what that copy needs is implemented; the rest is unsupported.
 */
public class FolderUsbFile extends AbstractUsbFile {
    private final File file;
    private final FolderUsbFile parent;

    public FolderUsbFile(File folder) {
        this(folder, null);
    }

    private FolderUsbFile(File file, FolderUsbFile parent) {
        this.file = file;
        this.parent = parent;
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public UsbFile getParent() {
        return parent;
    }

    @Override
    public boolean isRoot() {
        return parent == null;
    }

    @Override
    public UsbFile[] listFiles() throws IOException {
        String[] names = list();
        UsbFile[] files = new UsbFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new FolderUsbFile(new File(file, names[i]), this);
        }
        return files;
    }

    @Override
    public String[] list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("not a directory: " + file);
        }
        return names;
    }

    @Override
    public UsbFile createDirectory(String name) throws IOException {
        File dir = new File(file, name);
        if (!dir.mkdir()) {
            throw new IOException("cannot create " + dir);
        }
        return new FolderUsbFile(dir, this);
    }

    @Override
    public UsbFile createFile(String name) throws IOException {
        File f = new File(file, name);
        if (!f.createNewFile()) {
            throw new IOException("cannot create " + f);
        }
        return new FolderUsbFile(f, this);
    }

    @Override
    public void write(long offset, ByteBuffer source) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            while (source.hasRemaining()) {
                offset += raf.getChannel().write(source, offset);
            }
        }
    }

    @Override
    public void setLength(long length) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }

    @Override
    public long getLength() {
        return file.length();
    }

    /**
     * Empty here, unlike libaums, whose flush writes the file's directory entry back to the drive.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /**
     * Throws here, unlike libaums, which reads from the offset; setName, moveTo and delete also
     * throw instead of acting.
     */
    @Override
    public void read(long offset, ByteBuffer destination) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setName(String newName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Here this and lastAccessed give the file's modification time, unlike libaums, which keeps
     * each time separately in the directory entry.
     */
    @Override
    public long createdAt() {
        return file.lastModified();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public long lastAccessed() {
        return file.lastModified();
    }

    @Override
    public void moveTo(UsbFile destination) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException();
    }
}
