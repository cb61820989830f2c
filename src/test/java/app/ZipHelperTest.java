/*
 * Round-trips a folder through ZipHelper. zipDirectory packs a short text file and a 20000-byte
 * binary file into backup.zip, and unzip restores them into a fresh folder, where each file is
 * compared byte for byte with what was written.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsAFolderAndUnzipsItToEqualContents() throws Exception {
        File src = tmp.newFolder("images");
        byte[] a = "first file".getBytes("UTF-8");
        byte[] b = new byte[20000];
        // The cast wraps every 256 values, so the bytes cycle through every byte value; index 300,
        // for example, holds (byte) 300, which is 44.
        for (int i = 0; i < b.length; i++) b[i] = (byte) i;
        Files.write(new File(src, "a.txt").toPath(), a);
        Files.write(new File(src, "b.jpg").toPath(), b);

        File out = tmp.newFolder("out");
        String zip = ZipHelper.zipDirectory(src.getPath(), out.getPath(), "backup.zip", true);
        // zipDirectory returns the path of the zip it wrote: the output folder plus the given
        // name.
        assertEquals(new File(out, "backup.zip").getPath(), zip);

        File target = tmp.newFolder("restored");
        // unzip reports success with true, and the files are expected at the top of the target
        // rather than under an images folder.
        assertTrue(ZipHelper.unzip(zip, target.getPath()));
        assertArrayEquals(a, Files.readAllBytes(new File(target, "a.txt").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(target, "b.jpg").toPath()));
    }
}
