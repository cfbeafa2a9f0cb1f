import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The game's classes loaded anew, where a resource arrives one byte a read, as a phone's stream may give it,
 * and a read fails once the given number of reads is spent.
 */
class ShortReads extends ClassLoader {
    private final int reads;

    ShortReads(int reads) {
        super(ShortReads.class.getClassLoader());
        this.reads = reads;
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Packaged classes come from the parent, so this loader and the tests share one copy.
        if (name.indexOf('.') >= 0) {
            return super.loadClass(name, resolve);           // the phone's classes stay shared
        }
        synchronized (getClassLoadingLock(name)) {
            // Defining the same name twice would throw a LinkageError.
            Class<?> c = findLoadedClass(name);
            if (c != null) {
                return c;
            }
            try {
                // Defined here, so the game's classes ask this loader for their resources.
                byte[] b = Files.readAllBytes(Paths.get(getParent().getResource(name + ".class").toURI()));
                return defineClass(name, b, 0, b.length);
            } catch (Exception e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }

    public InputStream getResourceAsStream(String name) {
        InputStream in = getParent().getResourceAsStream(name);
        return in == null ? null : new FilterInputStream(in) {
            // Each stream gets its own budget of reads.
            int left = reads;

            public int read(byte[] b, int off, int len) throws IOException {
                // With reads = n, read number n+1 fails.
                if (left-- <= 0) {
                    throw new IOException("read error");
                }
                // At most one byte per read catches code that expects the buffer to be filled.
                return super.read(b, off, Math.min(len, 1));
            }
        };
    }
}
