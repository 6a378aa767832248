/*
 * Rewrites Java class files in place so that the support-library names listed in MAP become their
 * AndroidX names. main walks each directory argument and hands every .class file's bytes to
 * rewrite, writing back only when rewrite returns non-null. rewrite re-encodes only the constant
 * pool: each Utf8 entry goes through map, and all other entries and the rest of the file are
 * copied byte for byte, so only names and string text can change.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Points the support-library names in unpacked library classes at their AndroidX classes, as the
 * Android build's Jetifier does (SmartRefreshLayout 2.x is compiled against the support library).
 * Usage: java build/Jetify.java DIR...  (rewrites the .class files under each DIR in place)
 */
public class Jetify {
    /**
     * Entries apply in order, so a class must come before the package prefix that holds it:
     * "android/support/v4/view/ViewPager" matches first and becomes
     * androidx/viewpager/widget/ViewPager, not androidx/core/view/ViewPager.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
    };

    public static void main(String[] args) throws IOException {
        for (String dir : args) {
            // Arguments that are not directories are skipped without a message.
            if (!Files.isDirectory(Paths.get(dir))) continue;
            try (var files = Files.walk(Paths.get(dir))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    byte[] out = rewrite(Files.readAllBytes(p));
                    // A class with no mapped name stays untouched on disk.
                    if (out != null) Files.write(p, out);
                }
            }
        }
    }

    /** The class with its constant pool's names mapped, or null when nothing changed. */
    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // These are the magic number, then the minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool holds count - 1 slots, numbered from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the two-byte length and modified UTF-8 of
                    // class-file strings, so a mapped name is written with its new length.
                    String s = in.readUTF(), t = map(s);
                    changed |= !t.equals(s);
                    out.writeUTF(t);
                    break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                case 15: copy(in, out, 3); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                // Long and double constants take two pool slots, so i skips the next index.
                case 5: case 6: copy(in, out, 8); i++; break;
                // The size of an unknown entry can't be known, so the run stops here and files
                // rewritten before it stay as they are.
                default: throw new IOException("constant tag " + tag);
            }
        }
        // Fields, methods and attributes refer to the pool only by index, so they are copied
        // verbatim.
        in.transferTo(out);
        return changed ? bytes.toByteArray() : null;
    }

    static String map(String s) {
        for (String[] m : MAP) {
            s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        }
        return s;
    }

    static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] buf = new byte[n];
        in.readFully(buf);
        out.write(buf);
    }
}
